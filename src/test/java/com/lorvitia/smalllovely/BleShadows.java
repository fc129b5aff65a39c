package com.lorvitia.smalllovely;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Looper;

import com.lorvitia.smalllovely.service.BleService;
import com.lorvitia.smalllovely.service.BleSettings;
import com.lorvitia.smalllovely.util.Utils;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/**
 * Drives Robolectric's Bluetooth shadows, which stand in for the tag, and binds BleService to the
 * application as Android would.
 */
public final class BleShadows {
    /**
     * Fixed addresses. Tests expect the colon-free form in file names, for example
     * AABBCCDDEE01.png.
     */
    public static final String KEYS = "AA:BB:CC:DD:EE:01";
    public static final String BAG = "AA:BB:CC:DD:EE:02";

    private BleShadows() {
    }

    /**
     * The host's part: Bluetooth on, and a BleService built by Robolectric that
     * MyApplication.startService() gets when it binds.
     */
    public static BleService hostBleService() {
        MyApplication application = MyApplication.getInstance();
        // Bluetooth is enabled before the service is created.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleService service = Robolectric.buildService(BleService.class).create().get();
        // Binding to BleService hands back this instance's binder, so the application ends up
        // holding this same service.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BleService.class), service.onBind(null));
        return service;
    }

    /** BleService started and bound, as IndexActivity leaves it. */
    public static BleService startBleService() {
        BleService service = hostBleService();
        // The bind's connection callback arrives on the main looper, so idle() delivers it.
        MyApplication.getInstance().startService();
        idle();
        return service;
    }

    /** The user allowed location, camera and storage. */
    public static void grantPermissions() {
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A stored, named tag, as registering and naming it leaves it. */
    public static void storeTag(String address, String name) {
        // Registering inserts the row and naming updates it. Both are needed to reach a named tag.
        MyApplication.getInstance().mDbFactory.insert(address, name, "");
        MyApplication.getInstance().mDbFactory.update(address, name, "");
    }

    /** The service connects to a stored tag as a tap on it does, and the tag answers. */
    public static BluetoothGatt connect(BleService service, String address) {
        // This is set before connect(), as the app's tap path does.
        service.setCallDisConnectListener(true);
        service.connect(address, true, false);
        return connectTag(address);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The GATT link the app opened last to the tag at this address. */
    public static BluetoothGatt gatt(String address) {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
        // The last link opened wins. If no link was opened, get(-1) throws
        // IndexOutOfBoundsException.
        return gatts.get(gatts.size() - 1);
    }

    /** The tag comes in range with its services: the link opens and discovery finds them. */
    public static BluetoothGatt connectTag(String address) {
        BluetoothGatt gatt = gatt(address);
        // The services are added before notifyConnection, so the discovery that follows the
        // connect finds them.
        BluetoothGattService tag = new BluetoothGattService(BleSettings.TAG_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic findPhone = new BluetoothGattCharacteristic(BleSettings.FIND_PHONE_CHAR,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The config descriptor lets the app turn on notifications for FIND_PHONE_CHAR.
        findPhone.addDescriptor(new BluetoothGattDescriptor(BleSettings.UUID_CONFIG_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
        tag.addCharacteristic(findPhone);
        tag.addCharacteristic(new BluetoothGattCharacteristic(BleSettings.FIND_TAG_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService battery = new BluetoothGattService(BleSettings.BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(new BluetoothGattCharacteristic(BleSettings.BATTERY_CHAR,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        shadowOf(gatt).addDiscoverableService(tag);
        shadowOf(gatt).addDiscoverableService(battery);
        // idle() runs the connection callback and the discovery it starts.
        shadowOf(gatt).notifyConnection(address);
        idle();
        return gatt;
    }

    /** What the app last wrote to the tag, as hex text. */
    public static String written(BluetoothGatt gatt) {
        // Only the latest write is visible. Earlier writes are lost.
        return Utils.bytesToHexString(shadowOf(gatt).getLatestWrittenBytes());
    }

    /** The tag's key sends a notification on FIND_PHONE_CHAR. */
    public static void pressKey(BluetoothGatt gatt, String keyHex) {
        BluetoothGattCharacteristic findPhone = gatt.getService(BleSettings.TAG_SERVICE).getCharacteristic(BleSettings.FIND_PHONE_CHAR);
        // Two hex digits make one byte: "0A1B" gives {0x0A, 0x1B}, and "FF" parses to 255, cast to
        // -1. With an odd length the last digit is dropped.
        byte[] value = new byte[keyHex.length() / 2];
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) Integer.parseInt(keyHex.substring(2 * i, 2 * i + 2), 16);
        }
        findPhone.setValue(value);
        // The app's own GATT callback is called, as Android does when the tag notifies.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, findPhone);
        idle();
    }
}
