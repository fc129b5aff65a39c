package com.lorvitia.smalllovely.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvitia.smalllovely.bean.LastMac;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tag connected last (LastMac) in a table of its own.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    /**
     * This is a database file of its own, separate from DbFactory's.
     */
    private static final String DB_NAME = "last_mac";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "last_mac_tb";
    /**
     * This stays null until init() runs.
     */
    private static DatabaseManager mDatabaseManager;

    private DatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Opens the table for the application; MyApplication calls it when it starts.
     */
    public static void init(Context context) {
        mDatabaseManager = new DatabaseManager(context);
    }

    public static DatabaseManager getInstance() {
        return mDatabaseManager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(address TEXT primary key NOT NULL);");
    }

    /**
     * With DB_VERSION 1 this never runs. Raising the version leaves the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored rows of the bean class; LastMac is the only one kept here.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getQueryAll(Class<T> beanClass) {
        List<T> rows = new ArrayList<>();
        // Any other class gives an empty list.
        if (beanClass == LastMac.class) {
            Cursor cursor = getReadableDatabase().rawQuery("select address from " + TABLE_NAME, null);
            while (cursor.moveToNext()) {
                rows.add((T) new LastMac(cursor.getString(0)));
            }
            cursor.close();
        }
        return rows;
    }

    /**
     * Keeps this tag as the one last tag.
     */
    public void save(LastMac lastMac) {
        SQLiteDatabase db = getWritableDatabase();
        // Delete followed by insert keeps at most one row. The two steps share no transaction, so
        // a failed insert leaves the table empty.
        db.delete(TABLE_NAME, null, null);
        ContentValues values = new ContentValues();
        values.put("address", lastMac.getAddress());
        db.insert(TABLE_NAME, null, values);
    }

    public void delete(LastMac lastMac) {
        // This removes only a matching row. If another tag is stored, that row stays.
        getWritableDatabase().delete(TABLE_NAME, "address=?", new String[]{lastMac.getAddress()});
    }
}
