/*
 * Opens the local event database at version 1. On first creation it builds the table named by
 * SecondaryTable, with an autoincrement id, text key and data columns, and an integer timestamp
 * column, all named by the class's column constants.
 */
package com.tornerel.tax.analytics.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tornerel.tax.StringDecoder;

/**
 * The local event database.
 */
public class TableHelper extends SQLiteOpenHelper {
    // The columns the local event store reads, named by the same hidden calls.
    public static final String COLUMN_ID = StringDecoder.decrypt(new byte[]{}, new byte[]{-11, 61});
    public static final String COLUMN_KEY = StringDecoder.decrypt(new byte[]{}, new byte[]{-126, -30});
    public static final String COLUMN_DATA = StringDecoder.decrypt(new byte[]{}, new byte[]{-124, 33});
    public static final String COLUMN_TIMESTAMP = StringDecoder.decrypt(new byte[]{}, new byte[]{-65, -85});

    public TableHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SaveEventTask fills key, data and timestamp, and the id comes from AUTOINCREMENT. Its
        // inserts target DatabaseComponents.secondaryTableName, so that field must equal this
        // table name.
        db.execSQL("CREATE TABLE " + SecondaryTable.getName() + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_KEY + " TEXT, " + COLUMN_DATA + " TEXT, " + COLUMN_TIMESTAMP + " INTEGER)");
    }

    /**
     * With the version fixed at 1 and an empty body, an existing file's table is never altered.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
