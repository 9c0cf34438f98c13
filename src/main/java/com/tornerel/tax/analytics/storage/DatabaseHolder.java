/*
 * Groups the storage state that the write tasks share: the DatabaseComponents they write through,
 * the count of stored reports still to send, and a single-thread executor. That executor runs
 * whatever is submitted to it one task at a time, in order.
 */
package com.tornerel.tax.analytics.storage;

import com.tornerel.tax.analytics.storage.db.DatabaseComponents;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The analytics databases, the count of reports waiting to be sent, and the thread that writes.
 */
public class DatabaseHolder {
    public final DatabaseComponents components;
    /**
     * InsertEventTask raises this only after a successful insert. Being atomic, it can be read
     * without taking the holder's lock.
     */
    public AtomicInteger pendingCount = new AtomicInteger(0);
    public String tag = "DatabaseHolder";
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public DatabaseHolder() {
        components = new DatabaseComponents();
    }

    /**
     * Pairs a stored row's id with its JSON text. DatabaseComponents.deleteReports deletes rows by
     * this id.
     */
    public static class CachedReport {
        public int id;
        public String json;
    }

    public static class EventRecord {
        public String key;
        public String data;
        public long timestamp;
    }
}
