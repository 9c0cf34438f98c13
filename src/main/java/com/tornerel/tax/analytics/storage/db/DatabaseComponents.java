package com.tornerel.tax.analytics.storage.db;

import android.database.sqlite.SQLiteDatabase;

import com.tornerel.tax.analytics.storage.DatabaseHolder;

import java.util.List;

/**
 * The report database (helper, tableName) and the local event database (tableHelper,
 * secondaryTableName).
 */
public class DatabaseComponents {
    public DatabaseHelper helper;
    public TableHelper tableHelper;
    public String tableName;
    public String secondaryTableName;

    /**
     * Deletes the given reports; answers how many rows went.
     */
    public int deleteReports(List<DatabaseHolder.CachedReport> reports) {
        // Each report gets its own delete by id. An id already gone adds 0, so the sum can be less
        // than the list size, and an empty list gives 0. The deletes share no transaction, so a
        // failure part way keeps the earlier ones.
        SQLiteDatabase db = helper.getWritableDatabase();
        int deleted = 0;
        for (DatabaseHolder.CachedReport report : reports) {
            deleted += db.delete(tableName, DatabaseHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(report.id)});
        }
        return deleted;
    }
}
