package com.tornerel.tax.analytics.storage.db;

/**
 * The table of reports waiting to be sent.
 */
public class PrimaryTable {
    /**
     * Used in CREATE TABLE. An existing database keeps the name it was made with.
     */
    public static String getName() {
        return "reports";
    }
}
