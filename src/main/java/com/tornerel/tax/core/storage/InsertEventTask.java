/*
 * Writes one report's JSON into the report table as a new row and raises the holder's pending
 * count when the insert succeeds. Locking the holder keeps it from overlapping any other task that
 * locks the same holder.
 */
package com.tornerel.tax.core.storage;

import android.content.ContentValues;

import com.tornerel.tax.analytics.storage.DatabaseHolder;
import com.tornerel.tax.analytics.storage.db.DatabaseComponents;
import com.tornerel.tax.analytics.storage.db.DatabaseHelper;

/**
 * Stores one report for the uploader and counts it pending.
 */
public class InsertEventTask implements Runnable {
    public final DatabaseHolder holder;
    public final String json;

    public InsertEventTask(DatabaseHolder holder, String json) {
        this.holder = holder;
        this.json = json;
    }

    @Override
    public void run() {
        synchronized (holder) {
            try {
                DatabaseComponents components = holder.components;
                ContentValues values = new ContentValues();
                values.put(DatabaseHelper.COLUMN_JSON, json);
                // insert returns the new row id, or -1 on failure, so only a row that was actually
                // stored is counted as pending.
                if (components.helper.getWritableDatabase().insert(components.tableName, null, values) != -1) {
                    holder.pendingCount.incrementAndGet();
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }
}
