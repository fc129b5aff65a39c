package com.lorvitia.smalllovely.bean;

/**
 * The tag connected last, which IndexActivity reconnects to at the next start.
 */
public class LastMac {
    private String address;

    /**
     * This is the address as BleService takes it from the connected device.
     */
    public LastMac(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
