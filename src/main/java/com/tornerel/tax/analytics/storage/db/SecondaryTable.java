package com.tornerel.tax.analytics.storage.db;

/**
 * The table of the local event store.
 */
public class SecondaryTable {
    /**
     * Used in CREATE TABLE. An existing database keeps the name it was made with.
     */
    public static String getName() {
        return "events";
    }
}
