/*
 * Reads and writes the two tables that DbHelper creates: device_tb, with one row per device
 * address, and device_lost_tb, with location records tagged by address. Every method goes through
 * the single database handle opened in the constructor. The insert and update methods return
 * SQLiteDatabase's row id or count of changed rows. The select methods that return a Cursor leave
 * closing it to the caller, while the bean and list methods close their own cursor. The bean
 * readers look up columns by name, so they depend on the column names in DbHelper's CREATE
 * statements.
 */
package com.lorvitia.smalllovely.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvitia.smalllovely.bean.DeviceBean;
import com.lorvitia.smalllovely.bean.LostLoactionBean;

import java.util.ArrayList;

/**
 * 表操作工厂类
 */

public class DbFactory extends DbHelper {
    /**
     * These names must match the table names in DbHelper's CREATE statements; the queries below
     * concatenate them straight into SQL.
     */
    private static String TABLE_NAME = "device_tb";
    private static String TABLE_LOST_NAME = "device_lost_tb";

    /**
     * Opened once here, so building a DbFactory also runs DbHelper.onCreate or onUpgrade the first
     * time the database is opened.
     */
    private SQLiteDatabase mSqLiteDatabase;

    public DbFactory(Context context) {
        super(context);
        mSqLiteDatabase = getReadableDatabase();
    }


    /**
     * address is the primary key, so inserting an address that already exists fails and
     * SQLiteDatabase.insert returns -1. state, is_first_registe and battery take their column
     * defaults of 0, 0 and 100.
     */
    public long insert(String address, String name, String icon_path) {

        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("name", name);
        values.put("icon_path", icon_path);

        return mSqLiteDatabase.insert(TABLE_NAME, null, values);
    }

    /**
     * device_lost_tb has an autoincrement id and no unique constraint on address, so each call
     * adds a new row even for an address that is already stored.
     */
    public long insertLocation(String address, String name, double latitude, double longitude, String time, String location_address) {

        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("name", name);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("time", time);
        values.put("location_address", location_address);

        return mSqLiteDatabase.insert(TABLE_LOST_NAME, null, values);
    }
    /**
     * Changes every row stored under the address and returns how many changed; it returns 0 and
     * writes nothing when no row exists for that address.
     */
    public int updateLocation(String address, String name, double latitude, double longitude, String time, String location_address) {

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("time", time);
        values.put("location_address", location_address);

        return mSqLiteDatabase.update(TABLE_LOST_NAME, values, "address=?", new String[]{address});
    }

    /**
     * Besides the name and icon, this update also sets is_first_registe to 1. The two-argument
     * update changes only the name.
     */
    public int update(String address, String name, String icon_path) {

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("icon_path", icon_path);
        values.put("is_first_registe", 1);

        return mSqLiteDatabase.update(TABLE_NAME, values, "address=?", new String[]{address});
    }

    public int update(String address, String name) {

        ContentValues values = new ContentValues();
        values.put("name", name);

        return mSqLiteDatabase.update(TABLE_NAME, values, "address=?", new String[]{address});
    }

    /**
     * Returns 0 when the address has no row; the state is not inserted in that case.
     */
    public int update(String address, int state) {

        ContentValues values = new ContentValues();
        values.put("state", state);

        return mSqLiteDatabase.update(TABLE_NAME, values, "address=?", new String[]{address});
    }
    public int updateBattery(String address, int battery) {

        ContentValues values = new ContentValues();
        values.put("battery", battery);

        return mSqLiteDatabase.update(TABLE_NAME, values, "address=?", new String[]{address});
    }

    /**
     * Resets state to 0 on every device row; skipped when the table is empty.
     */
    public void update() {
        Cursor cursor = selectAll();
        if (cursor.getCount() > 0) {
            mSqLiteDatabase.execSQL("update " + TABLE_NAME + " set state = 0;");
        }
        cursor.close();
    }


    public int delete(String address) {
        return mSqLiteDatabase.delete(TABLE_NAME, "address=?", new String[]{address});
    }

    public int deleteLocation(String address) {
        return mSqLiteDatabase.delete(TABLE_LOST_NAME, "address=?", new String[]{address});
    }


    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor select(String address) {
        return mSqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where address = ?", new String[]{address});
    }

    public Cursor selectLostLocation(String address) {
        return mSqLiteDatabase.rawQuery("select * from " + TABLE_LOST_NAME + " where address = ?", new String[]{address});
    }
    /**
     * Returns null unless exactly one row matches; with two or more rows for the address nothing
     * is returned.
     */
    public LostLoactionBean selectLostLocationInfo(String address) {
        LostLoactionBean deviceBean = null;
        Cursor cursor = selectLostLocation(address);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            deviceBean = new LostLoactionBean();
            deviceBean.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            deviceBean.setName(cursor.getString(cursor.getColumnIndex("name")));
            deviceBean.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            deviceBean.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            deviceBean.setTime(cursor.getString(cursor.getColumnIndex("time")));
            deviceBean.setLocation_address(cursor.getString(cursor.getColumnIndex("location_address")));
        }
        cursor.close();
        return deviceBean;
    }

    /**
     * Because address is the primary key, the count is 0 or 1, so this returns null exactly when
     * the address is not stored.
     */
    public DeviceBean selectDevice(String address) {
        DeviceBean deviceBean = null;
        Cursor cursor = select(address);
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            deviceBean = new DeviceBean(
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("address")),
                    cursor.getInt(cursor.getColumnIndex("state")),
                    cursor.getString(cursor.getColumnIndex("icon_path")),
                    cursor.getInt(cursor.getColumnIndex("is_first_registe")),
                    cursor.getInt(cursor.getColumnIndex("battery")));
        }
        cursor.close();
        return deviceBean;
    }

    public Cursor selectAll() {
        return mSqLiteDatabase.rawQuery("select * from " + TABLE_NAME, null);
    }

    /**
     * Returns an empty list, not null, when the table has no rows.
     */
    public ArrayList<DeviceBean> selectAllDevices() {
        ArrayList<DeviceBean> deviceBeans = new ArrayList<>();
        Cursor cursor = selectAll();
        // This check keeps the do-while from reading a row that does not exist: moveToFirst fails
        // on an empty cursor, and the body would still run once.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            // moveToFirst has already placed the cursor on row one, so the body reads that row
            // before moveToNext moves on. For three rows the list gets three beans, and the loop
            // stops when moveToNext returns false.
            do {
                DeviceBean deviceBean = new DeviceBean(
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("address")),
                        cursor.getInt(cursor.getColumnIndex("state")),
                        cursor.getString(cursor.getColumnIndex("icon_path")),
                        cursor.getInt(cursor.getColumnIndex("is_first_registe")),
                        cursor.getInt(cursor.getColumnIndex("battery")));
                deviceBeans.add(deviceBean);
            } while (cursor.moveToNext());

        }
        cursor.close();
        return deviceBeans;
    }
    /**
     * Uses the same read loop on device_lost_tb. Every stored row becomes one entry, so an address
     * inserted twice by insertLocation appears twice.
     */
    public ArrayList<LostLoactionBean> selectAllLocation() {
        ArrayList<LostLoactionBean> deviceBeans = new ArrayList<>();
        Cursor cursor = mSqLiteDatabase.rawQuery("select * from " + TABLE_LOST_NAME, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                LostLoactionBean deviceBean = new LostLoactionBean();
                deviceBean.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                deviceBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                deviceBean.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                deviceBean.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                deviceBean.setTime(cursor.getString(cursor.getColumnIndex("time")));
                deviceBean.setLocation_address(cursor.getString(cursor.getColumnIndex("location_address")));
                deviceBeans.add(deviceBean);
            } while (cursor.moveToNext());

        }
        cursor.close();
        return deviceBeans;
    }

}
