/*
 * Opens the SDK's SQLite database file at schema version 1 with the default cursor factory.
 */
package com.tellano.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database, "pt_example.db"; nothing in this program stores in it yet, so it has no tables.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "pt_example.db";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Called only when the constructor's version exceeds the one stored in the file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
