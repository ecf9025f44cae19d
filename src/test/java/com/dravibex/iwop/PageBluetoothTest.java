/*
 * Exercises the Bluetooth bridge actions of the demo page against Robolectric's Bluetooth shadows:
 * opening the adapter, filtered discovery from injected scan results, connecting through a GATT
 * interceptor, and reading, writing and notifying one characteristic before closing. Each test
 * gets a fresh harness with the adapter enabled and the device named. Answers are checked as
 * substrings of the script evaluated for each call, and pushed events such as state or value
 * changes through last(), which first runs pending main-looper work.
 */
package com.dravibex.iwop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PageBluetoothTest {
    static final String ADDR = "11:22:33:44:55:66", OTHER = "66:55:44:33:22:11";
    static final UUID SVC = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    static final UUID CHR = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    /**
     * DEV is an object that is opened but not closed, so callers append "}" or more fields; CHAR
     * extends it with the service and characteristic ids used by read, write and notify.
     */
    static final String DEV = "{deviceId:'" + ADDR + "'", CHAR = DEV + ",serviceId:'" + SVC + "',characteristicId:'" + CHR + "'";
    PageHarness h;
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice device = adapter.getRemoteDevice(ADDR);
    BluetoothGattCharacteristic chr = new BluetoothGattCharacteristic(CHR, 2 | 8 | 16, 0); // read|write|notify

    @Before
    public void setUp() throws Exception {
        h = new PageHarness();
        h.openDemo();
        shadowOf(adapter).setEnabled(true);
        shadowOf(device).setName("手环");
    }

    /**
     * Makes one bridge call, asserts that its answer contains expect and returns the whole script
     * for further checks.
     */
    private String call(String expect, String action, String params) throws Exception {
        String js = h.call(action, params);
        assertTrue(js, js.contains(expect));
        return js;
    }

    private String ok(String action, String params) throws Exception {
        return call("triggerSuccess(", action, params);
    }

    private String last() {
        shadowOf(Looper.getMainLooper()).idle();
        return h.web().getLastEvaluatedJavascript();
    }

    /**
     * Each connection attempt adds a GATT to the device shadow, so the newest one is the one the
     * page uses; after a timed-out attempt and a reconnect this is the second.
     */
    private BluetoothGatt gatt() {
        List<BluetoothGatt> g = shadowOf(device).getBluetoothGatts();
        return g.get(g.size() - 1);
    }

    private void openAndDiscover() throws Exception {
        ok("openBluetoothAdapter", "{}");
        // One 18-byte advertising structure: length 17 (the type byte plus 16 UUID bytes), AD type
        // 7 for a complete list of 128-bit service UUIDs, then the service UUID little-endian with
        // its low 64 bits first.
        ByteBuffer ad = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 7);
        ad.putLong(SVC.getLeastSignificantBits()).putLong(SVC.getMostSignificantBits());
        ShadowBluetoothLeScanner le = shadowOf(adapter.getBluetoothLeScanner());
        le.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(ad.array()), -50, 0));
        // The second device has no scan record and so no service, so the services filter in
        // discovery must leave it out.
        le.addScanResult(new ScanResult(adapter.getRemoteDevice(OTHER), null, -70, 0));
        ok("startBluetoothDevicesDiscovery", "{services:['" + SVC + "']}");
    }

    private void connect() throws Exception {
        BluetoothGattService service = new BluetoothGattService(SVC, 0);
        service.addCharacteristic(chr);
        // On connect, the interceptor gives the GATT the service, allows notification on the
        // characteristic and reports the connection, so createBLEConnection can succeed within its
        // 3000 ms timeout.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(chr);
            shadowOf(g).notifyConnection(ADDR);
        });
        ok("createBLEConnection", DEV + ",timeout:3000}");
    }

    @Test
    public void pageUsesDeviceFromOpenToClose() throws Exception {
        openAndDiscover();
        call("\"available\":true,\"discovering\":true", "getBluetoothAdapterState", "{}");
        String devices = ok("getBluetoothDevices", "{}");
        assertTrue(devices, devices.contains(ADDR) && devices.contains("手环") && !devices.contains(OTHER));
        ok("stopBluetoothDevicesDiscovery", "{}");
        connect();
        assertTrue(ok("getBLEDeviceServices", DEV + "}").contains(SVC.toString()));
        call(CHR + "\",\"properties\":{\"read\":true,\"write\":true,\"notify\":true,\"indicate\":false",
                "getBLEDeviceCharacteristics", DEV + ",serviceId:'" + SVC + "'}");
        ok("writeBLECharacteristicValue", CHAR + ",value:'0A1B'}");
        // Hex text '0A1B' must reach the device as the two bytes 0x0A and 0x1B.
        assertArrayEquals(new byte[]{0x0A, 0x1B}, shadowOf(gatt()).getLatestWrittenBytes());
        call("\"value\":\"0A1B\"", "readBLECharacteristicValue", CHAR + "}");
        ok("notifyBLECharacteristicValueChange", CHAR + "}");
        // A changed value of 0x2C must reach the page as an event carrying the value "2C".
        chr.setValue(new byte[]{0x2C});
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), chr);
        assertTrue(last().contains("onBLECharacteristicValueChange', {\"deviceId\":\"" + ADDR) && last().contains("\"value\":\"2C\""));
        ok("closeBLEConnection", DEV + "}");
        assertTrue(shadowOf(gatt()).isClosed());
        ok("closeBluetoothAdapter", "{}");
        call("ERR_MSG_BLE_ADAPTER_OFF", "getBluetoothDevices", "{}");
    }

    @Test
    public void adapterMissingOrTurnedOffFails() throws Exception {
        ok("openBluetoothAdapter", "{}");
        shadowOf(adapter).setEnabled(false);
        // Turning the adapter off and broadcasting the state change must push an unavailable state
        // event to the page.
        h.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue(last().contains("onBluetoothAdapterStateChange', {\"available\":false"));
        call("ERR_MSG_BLE_ADAPTER_OFF", "getBluetoothAdapterState", "{}");
        // With Bluetooth unsupported, opening reports no adapter rather than adapter off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        call("ERR_MSG_BLE_NO_ADAPTER", "openBluetoothAdapter", "{}");
    }

    @Test
    public void unknownDeviceTimeoutAndUnconnectedCallsFail() throws Exception {
        openAndDiscover();
        // The other device was filtered out of discovery, so connecting to it fails as an unknown
        // device.
        call("ERR_MSG_BLE_NO_DEVICE", "createBLEConnection", "{deviceId:'" + OTHER + "'}");
        call("ERR_MSG_BLE_NOT_CONNECTED", "getBLEDeviceServices", DEV + "}");
        // This call goes straight to the command interface, not through the harness, because its
        // answer comes only after the timeout. No interceptor is set yet, so the connection never
        // completes, and moving the clock 2 seconds fires the 2000 ms timeout, which must also
        // close the GATT.
        Object command = h.web().getJavascriptInterface("command");
        Method post = command.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(command, "{action:'createBLEConnection',callbackId:'t1',params:" + DEV + ",timeout:2000}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(last().contains("'t1', 'ERR_MSG_BLE_TIMEOUT'"));
        assertTrue(shadowOf(gatt()).isClosed());

        connect();
        ok("getBLEDeviceServices", DEV + "}");
        call("ERR_MSG_BLE_NO_SERVICE", "getBLEDeviceCharacteristics", DEV + ",serviceId:'" + CHR + "'}");
        call("ERR_MSG_BLE_NO_CHARACTERISTIC", "readBLECharacteristicValue", DEV + ",serviceId:'" + SVC + "',characteristicId:'x'}");
        // A disconnection pushes a state event, and characteristic calls after it fail as not
        // connected.
        shadowOf(gatt()).notifyDisconnection(ADDR);
        assertTrue(last().contains("onBLEConnectionStateChange', {\"deviceId\":\"" + ADDR + "\",\"connected\":false}"));
        call("ERR_MSG_BLE_NOT_CONNECTED", "readBLECharacteristicValue", CHAR + "}");
    }
}
