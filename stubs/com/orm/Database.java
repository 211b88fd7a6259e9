/*
 * Stand-in for the Sugar ORM's Database: no served version of that ORM has the API the app is
 * written against. One SQLite file; the record tables are made by SugarRecord on first use.
 */
package com.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database {
    private static final String DB_NAME = "records.db";
    private static final int DB_VERSION = 1;

    private final SQLiteOpenHelper mHelper;

    public Database(Context context) {
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            // Empty, unlike Sugar ORM's helper, which builds every record table when the file is
            // created.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase getDB() {
        return mHelper.getWritableDatabase();
    }
}
