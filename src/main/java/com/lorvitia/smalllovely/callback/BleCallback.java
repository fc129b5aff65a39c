/*
 * Callback interface for Bluetooth device events: connection and service state, battery, signal
 * strength, photo and call triggers.
 */
package com.lorvitia.smalllovely.callback;

public interface BleCallback {
    void connectState(int state);

    void onServicesDiscoverFail();

    void serviceState(int state);

    void batteryInfo(int battery);

    void rssiInfo(int rssi);

    void takePhoto(int status);

    void disConnect();

    void callPhone();

    void connectTimeOut();

    void stopCallPhone();
}
