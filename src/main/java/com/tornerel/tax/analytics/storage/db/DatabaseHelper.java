/*
 * Wraps a version-1 SQLiteOpenHelper for the report database. On first creation it builds the
 * table named by PrimaryTable, with an autoincrement id column and a text column for report JSON.
 * Callers reach the database through getReadableDatabase and getWritableDatabase, which open the
 * file, or create it, on first use.
 */
package com.tornerel.tax.analytics.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tornerel.tax.StringDecoder;

/**
 * The report database. It holds its SQLiteOpenHelper, whose instance getDatabaseName() would
 * clash with the static one here.
 */
public class DatabaseHelper {
    // The columns ReportUploader reads, named by the same hidden calls.
    public static final String COLUMN_ID = StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{35, -45});
    public static final String COLUMN_JSON = StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-123, 6});

    public final SQLiteOpenHelper openHelper;

    public DatabaseHelper(Context context, String name) {
        openHelper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the file is first created. Inserts and deletes target
                // DatabaseComponents.tableName, so that field must hold this same table name.
                db.execSQL("CREATE TABLE " + PrimaryTable.getName() + " (" + COLUMN_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_JSON + " TEXT)");
            }

            // An existing file keeps its table as it is; even if the version passed above rises,
            // this empty body changes nothing.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The constructor does not use this name; the file opened is whatever name the caller passes
     * in.
     */
    public static String getDatabaseName() {
        return "tax_reports.db";
    }

    public SQLiteDatabase getReadableDatabase() {
        return openHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return openHelper.getWritableDatabase();
    }
}
