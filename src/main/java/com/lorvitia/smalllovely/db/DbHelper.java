/*
 * Defines the local SQLite database and its two tables: device_tb, keyed by device address, and
 * device_lost_tb, which holds location records. onCreate builds both tables for a new database.
 * onUpgrade adds device_lost_tb to a database created at version 1. DbFactory extends this class
 * and runs its queries against these tables.
 */
package com.lorvitia.smalllovely.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvitia.smalllovely.util.LogUtil;

public class DbHelper extends SQLiteOpenHelper {
    private static String DB_NAME = "small_lovely";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the database file, and when
     * it is higher, onUpgrade runs on the next open.
     */
    private static int DB_VERSION = 2;
    private String TAG = DbHelper.class.getSimpleName();

    /**
     * Only address is declared NOT NULL and primary key; the other columns may be null, or fall
     * back to their declared defaults.
     */
    private String CREATE_TABLE_DEVICE_INFO_SQL = "CREATE TABLE device_tb(" +
            "address TEXT primary key NOT NULL," +
            "name TEXT," +
            "icon_path TEXT," +
            "state INTEGER DEFAULT 0," +
            "is_first_registe INTEGER DEFAULT 0," +
            "battery INTEGER DEFAULT 100);";

    private String CREATE_TABLE_LOST_LOCATION_SQL = "CREATE TABLE device_lost_tb(" +
            "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "name TEXT," +
            "address TEXT," +
            "location_address TEXT," +
            "latitude double," +
            "longitude double," +
            "time TEXT);";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "onCreate");
        db.execSQL(CREATE_TABLE_DEVICE_INFO_SQL);
        db.execSQL(CREATE_TABLE_LOST_LOCATION_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "onUpgrade");
        // Only the 1 to 2 step makes a change; for any other pair of versions the schema is left
        // as it is.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL(CREATE_TABLE_LOST_LOCATION_SQL);
        }
    }
}
