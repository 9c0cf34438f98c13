/*
 * Inserts one row into the local event table. The given timestamp string becomes the key, the JSON
 * becomes the data, and the current time in milliseconds fills the timestamp column. It locks the
 * holder as InsertEventTask does, so the two never write at the same time through the same holder.
 */
package com.tornerel.tax.core.storage;

import android.content.ContentValues;

import com.tornerel.tax.analytics.storage.DatabaseHolder;
import com.tornerel.tax.analytics.storage.db.DatabaseComponents;
import com.tornerel.tax.analytics.storage.db.TableHelper;

/**
 * Stores one event in the local event store under its timestamp key.
 */
public class SaveEventTask implements Runnable {
    public final DatabaseHolder holder;
    public final String timestamp;
    public final String json;

    public SaveEventTask(DatabaseHolder holder, String timestamp, String json) {
        this.holder = holder;
        this.timestamp = timestamp;
        this.json = json;
    }

    @Override
    public void run() {
        synchronized (holder) {
            try {
                DatabaseComponents components = holder.components;
                ContentValues values = new ContentValues();
                // The key column gets the caller's timestamp text, while the timestamp column gets
                // the write time. A key of "1000" saved at time 1500 stores "1000" as text and
                // 1500 as a number.
                values.put(TableHelper.COLUMN_KEY, timestamp);
                values.put(TableHelper.COLUMN_DATA, json);
                values.put(TableHelper.COLUMN_TIMESTAMP, System.currentTimeMillis());
                // Unlike InsertEventTask, the returned row id is not checked, and no pending count
                // changes.
                components.tableHelper.getWritableDatabase().insert(components.secondaryTableName, null, values);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }
}
