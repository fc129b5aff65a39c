/*
 * Holds one row of device_tb as DbFactory.selectDevice and selectAllDevices read it back, with one
 * field per table column. DbFactory fills it through the six-argument constructor; the no-argument
 * constructor and setters leave a blank bean to fill field by field.
 */
package com.lorvitia.smalllovely.bean;

public class DeviceBean {
    private String name;
    private String address;
    private int state;
    private String icon_path;
    /**
     * Stored as 0 or 1 in the database: the column default is 0, and DbFactory.update(address,
     * name, icon_path) writes 1.
     */
    private int is_first_registe;
    /**
     * The table column defaults to 100, so a freshly inserted device reads back as 100 until
     * updateBattery writes a value.
     */
    private int battery;//电量


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int get_Is_first_registe() {
        return is_first_registe;
    }

    public void set_Is_first_registe(int is_first_registe) {
        this.is_first_registe = is_first_registe;
    }

    public DeviceBean() {
    }

    /**
     * The arguments run name then address, while the table lists address first, so callers must
     * pass them in this order.
     */
    public DeviceBean(String name, String address, int state, String icon_path, int is_first_registe, int battery) {
        this.name = name;
        this.address = address;
        this.state = state;
        this.icon_path = icon_path;
        this.is_first_registe = is_first_registe;
        this.battery = battery;
    }

    @Override
    public String toString() {
        return "DeviceBean [name=" + name + ", address=" + address + ", state=" + state + ", icon_path=" + icon_path
                + ", is_first_registe=" + is_first_registe + ", battery=" + battery + "]";
    }


}
