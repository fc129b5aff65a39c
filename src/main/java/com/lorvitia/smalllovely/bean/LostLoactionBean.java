/*
 * Plain holder for one lost-location record, filled through its setters and read by the map screen
 * and the record list. The two coordinates stay 0 until they are set.
 */
package com.lorvitia.smalllovely.bean;

/**
 * One row of device_lost_tb: where and when a tag was last lost.
 */
public class LostLoactionBean {
    /**
     * The tag's Bluetooth address, which the map screen uses to look the record up.
     */
    private String address;
    private String name;
    private double latitude;
    private double longitude;
    /**
     * BleService formats this as yyyy-MM-dd HH:mm:ss when it saves a loss.
     */
    private String time;
    /**
     * Geocoder's first address line; BleService leaves it empty when no place is found.
     */
    private String location_address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocation_address() {
        return location_address;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }
}
