/*
 * Carries out Bluetooth LE commands from the page and reports each result through triggerSuccess
 * or triggerFail with its callback id, or through triggerEvent for unsolicited changes.
 * openBluetoothAdapter must come first: until an enabled adapter is stored, calls fail in check.
 * Scanning fills mFound by address, createBLEConnection only connects addresses found there, and
 * the GATT handle then lives in mGatts until it is closed or dropped. Operations finished by a
 * GATT callback park their callback id in mPending under an address-plus-operation key, and
 * answer() removes that key so each stored id is answered at most once.
 */
package com.dravibex.iwop.presenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.dravibex.iwop.ApplicationIWOP;
import com.generallibrary.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BlePresenter {
    /**
     * Descriptor that notifyBLECharacteristicValueChange writes to switch a characteristic's
     * notifications or indications on.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private PageViewCallbackKt mViewCallback;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until openBluetoothAdapter finds an adapter, and null again after
     * closeBluetoothAdapter; check fails while it is null or disabled.
     */
    private BluetoothAdapter mAdapter;
    /**
     * Non-null while a scan started here is treated as running. adapterState derives discovering
     * from it, and it is dropped when the adapter turns off.
     */
    private ScanCallback mScanCallback;
    private BroadcastReceiver mReceiver;
    /**
     * Latest scan result per device address; only closeBluetoothAdapter empties it, so
     * getBluetoothDevices lists everything seen since the last close.
     */
    private final Map<String, ScanResult> mFound = new ConcurrentHashMap<>();
    /**
     * GATT handle per address, stored as soon as connecting starts; this is why gatt() also
     * rejects addresses that still have a connect pending.
     */
    private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<>();
    // 等待 GATT 回调的调用: 设备地址 + 操作 -> callbackId
    private final ConcurrentHashMap<String, String> mPending = new ConcurrentHashMap<>();

    private BlePresenter(PageViewCallbackKt callback) {
        mViewCallback = callback;
    }

    public static BlePresenter create(PageViewCallbackKt callback) {
        return new BlePresenter(callback);
    }

    /**
     * Registers at most once; a second call while registered does nothing.
     */
    public void registerBroadcastReceiver(Context context) {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra yields -1, and transitional turning-on or turning-off states are
                // ignored; only a fully on or off adapter produces an event.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    // Once the adapter is off the scan has ended with it, so the stale callback is
                    // dropped and discovering reads false.
                    mScanCallback = null;
                }
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    mViewCallback.triggerEvent("onBluetoothAdapterStateChange", adapterState(state == BluetoothAdapter.STATE_ON).toString());
                }
            }
        };
        context.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregisterBroadcastReceiver(Context context) {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * The adapter is fetched again on every call. A present but disabled adapter is still stored,
     * so once Bluetooth is enabled, later calls pass check without reopening.
     */
    public void openBluetoothAdapter(String id) {
        BluetoothManager manager = (BluetoothManager) ApplicationIWOP.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
        if (mAdapter == null) {
            mViewCallback.triggerFail(id, "ERR_MSG_BLE_NO_ADAPTER", "设备不支持蓝牙");
        } else if (check(id)) {
            success(id);
        }
    }

    /**
     * Stops the scan, closes every GATT handle, and drops waiting calls and found devices without
     * answering them; a null id skips the success reply.
     */
    public void closeBluetoothAdapter(String id) {
        stopScan();
        // Calling close inside this keySet loop removes entries while iterating, which
        // ConcurrentHashMap iterators allow.
        for (String deviceId : mGatts.keySet()) {
            close(deviceId);
        }
        mPending.clear();
        mFound.clear();
        mAdapter = null;
        if (id != null) {
            success(id);
        }
    }

    public void getBluetoothAdapterState(String id) {
        if (check(id)) {
            mViewCallback.triggerSuccess(id, adapterState(true));
        }
    }

    public void getBluetoothDevices(String id) {
        if (check(id)) {
            JSONArray devices = new JSONArray();
            for (ScanResult r : mFound.values()) {
                devices.put(device(r));
            }
            mViewCallback.triggerSuccess(id, json("devices", devices));
        }
    }

    public void getConnectedBluetoothDevices(String id, List<String> services) {
        if (!check(id)) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) ApplicationIWOP.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        JSONArray devices = new JSONArray();
        for (BluetoothDevice d : manager.getConnectedDevices(BluetoothProfile.GATT)) {
            BluetoothGatt gatt = mGatts.get(d.getAddress());
            // With no service filter, every GATT-connected device is listed. Otherwise a device
            // matches only if its handle in mGatts already holds any one of the services, so
            // devices connected elsewhere or not yet discovered are left out.
            boolean match = services.isEmpty();
            for (String s : services) {
                match |= gatt != null && gatt.getService(uuid(s)) != null;
            }
            if (match) {
                devices.put(json("deviceId", d.getAddress(), "name", d.getName()));
            }
        }
        mViewCallback.triggerSuccess(id, json("devices", devices));
    }

    public void startBluetoothDevicesDiscovery(String id, List<String> services) {
        if (!check(id)) {
            return;
        }
        stopScan();
        // A null filter list means an unfiltered scan. Service strings go through UUID.fromString
        // here, not uuid(), so a malformed one throws to the caller.
        List<ScanFilter> filters = services.isEmpty() ? null : new ArrayList<ScanFilter>();
        for (String s : services) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString(s))).build());
        }
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // put returns null only for an address not seen before, so each device is
                // announced once while later results still refresh its stored RSSI.
                if (mFound.put(result.getDevice().getAddress(), result) == null) {
                    JSONArray devices = new JSONArray().put(device(result));
                    mViewCallback.triggerEvent("onBluetoothDeviceFound", json("devices", devices).toString());
                }
            }
        };
        mAdapter.getBluetoothLeScanner().startScan(filters, new ScanSettings.Builder().build(), mScanCallback);
        success(id);
    }

    public void stopBluetoothDevicesDiscovery(String id) {
        if (check(id)) {
            stopScan();
            success(id);
        }
    }

    public void createBLEConnection(final String id, final String deviceId, int timeout) {
        if (!check(id)) {
            return;
        }
        ScanResult found = deviceId == null ? null : mFound.get(deviceId);
        if (found == null) {
            mViewCallback.triggerFail(id, "ERR_MSG_BLE_NO_DEVICE", "未找到设备:" + deviceId);
            return;
        }
        // An address already in mGatts, whether connected or still connecting, is answered as
        // success at once.
        if (mGatts.containsKey(deviceId)) {
            success(id);
            return;
        }
        // The pending key is stored before connectGatt so that a fast connection callback can find
        // it.
        mPending.put(deviceId + "connect", id);
        mGatts.put(deviceId, found.getDevice().connectGatt(ApplicationIWOP.getContext(), false, mGattCallback));
        // The timer removes the key only if it still maps to this same id; if
        // onConnectionStateChange answered first, the remove fails and nothing happens. A timeout
        // of 0 or less means 10000 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPending.remove(deviceId + "connect", id)) {
                    close(deviceId);
                    mViewCallback.triggerFail(id, "ERR_MSG_BLE_TIMEOUT", "连接超时");
                }
            }
        }, timeout > 0 ? timeout : 10000);
    }

    public void closeBLEConnection(String id, String deviceId) {
        // The disconnect event is sent here because close removes the handle first, so
        // onConnectionStateChange later finds no entry and stays silent.
        if (gatt(id, deviceId) != null) {
            close(deviceId);
            connectionEvent(deviceId, false);
            success(id);
        }
    }

    public void getBLEDeviceServices(String id, String deviceId) {
        BluetoothGatt gatt = gatt(id, deviceId);
        if (gatt == null) {
            return;
        }
        if (!gatt.getServices().isEmpty()) {
            mViewCallback.triggerSuccess(id, services(gatt));
            return;
        }
        mPending.put(deviceId + "services", id);
        // If discovery doesn't start, the waiting call is failed at once through the same answer
        // path.
        if (!gatt.discoverServices()) {
            answer(deviceId + "services", BluetoothGatt.GATT_FAILURE, null);
        }
    }

    public void getBLEDeviceCharacteristics(String id, String deviceId, String serviceId) {
        // gatt() and service() each report their own failure, so a null here needs no further
        // reply.
        BluetoothGattService service = service(id, gatt(id, deviceId), serviceId);
        if (service != null) {
            JSONArray list = new JSONArray();
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int p = c.getProperties();
                // write is true for either write property; for example, PROPERTY_READ plus
                // PROPERTY_NOTIFY gives read and notify true, write and indicate false.
                JSONObject props = json("read", (p & BluetoothGattCharacteristic.PROPERTY_READ) != 0,
                        "write", (p & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0,
                        "notify", (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0,
                        "indicate", (p & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0);
                list.put(json("uuid", c.getUuid().toString(), "properties", props));
            }
            mViewCallback.triggerSuccess(id, json("characteristics", list));
        }
    }

    public void writeBLECharacteristicValue(String id, String deviceId, String serviceId, String characteristicId, byte[] value) {
        BluetoothGatt gatt = gatt(id, deviceId);
        // A non-null characteristic implies a non-null gatt, since characteristic() returns null
        // when gatt is null.
        BluetoothGattCharacteristic c = characteristic(id, gatt, serviceId, characteristicId);
        if (c != null) {
            // The key includes the characteristic UUID, so writes to different characteristics of
            // one device wait separately.
            String key = deviceId + "write" + c.getUuid();
            mPending.put(key, id);
            c.setValue(value == null ? new byte[0] : value);
            if (!gatt.writeCharacteristic(c)) {
                answer(key, BluetoothGatt.GATT_FAILURE, null);
            }
        }
    }

    public void readBLECharacteristicValue(String id, String deviceId, String serviceId, String characteristicId) {
        BluetoothGatt gatt = gatt(id, deviceId);
        BluetoothGattCharacteristic c = characteristic(id, gatt, serviceId, characteristicId);
        if (c != null) {
            String key = deviceId + "read" + c.getUuid();
            mPending.put(key, id);
            // Reads are answered from onCharacteristicRead, with the value as upper-case hex.
            if (!gatt.readCharacteristic(c)) {
                answer(key, BluetoothGatt.GATT_FAILURE, null);
            }
        }
    }

    public void notifyBLECharacteristicValueChange(String id, String deviceId, String serviceId, String characteristicId) {
        BluetoothGatt gatt = gatt(id, deviceId);
        BluetoothGattCharacteristic c = characteristic(id, gatt, serviceId, characteristicId);
        if (c == null) {
            return;
        }
        if (!gatt.setCharacteristicNotification(c, true)) {
            mViewCallback.triggerFail(id, "ERR_MSG_BLE_SYSTEM_ERROR", "订阅失败");
            return;
        }
        BluetoothGattDescriptor d = c.getDescriptor(CCCD);
        if (d != null) {
            // Characteristics with the notify property get notifications; all others are asked for
            // indications.
            boolean notify = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
            d.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            gatt.writeDescriptor(d);
        }
        // Success is reported right after the descriptor write is issued, without waiting for a
        // GATT callback, and also when the characteristic has no such descriptor.
        success(id);
    }

    // GATT 回调在 binder 线程上到达; ViewCallback 自行切回 UI 线程
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // A connect with a waiting call sends a connected event and then succeeds. A disconnect
        // for an address still in mGatts closes the handle and either fails the waiting connect
        // or, if none was waiting, sends a disconnected event. Addresses already removed by close
        // are ignored.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            Logger.i(1, "ble connection:" + address + "," + status + "," + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED && mPending.containsKey(address + "connect")) {
                connectionEvent(address, true);
                answer(address + "connect", BluetoothGatt.GATT_SUCCESS, null);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && mGatts.remove(address) != null) {
                gatt.close();
                if (!answer(address + "connect", BluetoothGatt.GATT_FAILURE, null)) {
                    connectionEvent(address, false);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            answer(gatt.getDevice().getAddress() + "services", status, services(gatt));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            answer(gatt.getDevice().getAddress() + "read" + c.getUuid(), status, value(gatt, c));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            answer(gatt.getDevice().getAddress() + "write" + c.getUuid(), status, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            // Not tied to any callback id, so every change goes out as an event in the same format
            // as read results.
            mViewCallback.triggerEvent("onBLECharacteristicValueChange", value(gatt, c).toString());
        }
    };

    /**
     * Most public operations start here, directly or through gatt(); a missing or disabled adapter
     * is reported as off.
     */
    private boolean check(String id) {
        if (mAdapter == null || !mAdapter.isEnabled()) {
            mViewCallback.triggerFail(id, "ERR_MSG_BLE_ADAPTER_OFF", "蓝牙适配器未打开");
            return false;
        }
        return true;
    }

    private BluetoothGatt gatt(String id, String deviceId) {
        if (!check(id)) {
            return null;
        }
        // A null id, or one whose connect is still pending, counts as not connected even though
        // mGatts already holds its handle.
        BluetoothGatt gatt = deviceId == null || mPending.containsKey(deviceId + "connect") ? null : mGatts.get(deviceId);
        if (gatt == null) {
            mViewCallback.triggerFail(id, "ERR_MSG_BLE_NOT_CONNECTED", "设备未连接:" + deviceId);
        }
        return gatt;
    }

    private BluetoothGattService service(String id, BluetoothGatt gatt, String serviceId) {
        // When gatt is null, gatt() has already reported the error, so only a missing service is
        // reported here; each lookup chain sends at most one failure.
        BluetoothGattService service = gatt == null ? null : gatt.getService(uuid(serviceId));
        if (gatt != null && service == null) {
            mViewCallback.triggerFail(id, "ERR_MSG_BLE_NO_SERVICE", "未找到服务:" + serviceId);
        }
        return service;
    }

    private BluetoothGattCharacteristic characteristic(String id, BluetoothGatt gatt, String serviceId, String characteristicId) {
        BluetoothGattService service = service(id, gatt, serviceId);
        BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(uuid(characteristicId));
        if (service != null && c == null) {
            mViewCallback.triggerFail(id, "ERR_MSG_BLE_NO_CHARACTERISTIC", "未找到特征值:" + characteristicId);
        }
        return c;
    }

    // 回答等待中的调用; 没有等待的调用时返回 false
    private boolean answer(String key, int status, JSONObject res) {
        // Removing the key makes the answer one-shot: if a timeout and a GATT callback race, only
        // the first finds the id. Any status other than GATT_SUCCESS becomes
        // ERR_MSG_BLE_SYSTEM_ERROR carrying that status number.
        String id = mPending.remove(key);
        if (id != null && status == BluetoothGatt.GATT_SUCCESS) {
            mViewCallback.triggerSuccess(id, res == null ? null : res.toString());
        } else if (id != null) {
            mViewCallback.triggerFail(id, "ERR_MSG_BLE_SYSTEM_ERROR", "GATT status:" + status);
        }
        return id != null;
    }

    private void stopScan() {
        // The LE scanner can be null while the adapter is off, so it is checked before stopping;
        // the field is cleared either way.
        if (mAdapter != null && mScanCallback != null && mAdapter.getBluetoothLeScanner() != null) {
            mAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        }
        mScanCallback = null;
    }

    private void success(String id) {
        // The String cast selects the String overload of triggerSuccess, which is also called with
        // JSONObject values.
        mViewCallback.triggerSuccess(id, (String) null);
    }

    private void close(String deviceId) {
        // Removing from mGatts before disconnecting makes the later disconnect callback find no
        // entry, so that callback sends no event or failure.
        BluetoothGatt gatt = mGatts.remove(deviceId);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private void connectionEvent(String deviceId, boolean connected) {
        mViewCallback.triggerEvent("onBLEConnectionStateChange", json("deviceId", deviceId, "connected", connected).toString());
    }

    private JSONObject adapterState(boolean available) {
        return json("available", available, "discovering", available && mScanCallback != null);
    }

    private static UUID uuid(String s) {
        // A malformed or null string is caught and mapped to new UUID(0, 0) instead of throwing.
        try {
            return UUID.fromString(s);
        } catch (RuntimeException e) {
            return new UUID(0, 0);
        }
    }

    private static JSONObject device(ScanResult r) {
        // JSONObject.put with a null value removes the key, so unnamed devices have no name field;
        // RSSI comes from the latest scan result.
        return json("deviceId", r.getDevice().getAddress(), "name", r.getDevice().getName(), "RSSI", r.getRssi());
    }

    private static JSONObject services(BluetoothGatt gatt) {
        JSONArray list = new JSONArray();
        for (BluetoothGattService s : gatt.getServices()) {
            list.put(json("uuid", s.getUuid().toString(), "isPrimary", s.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY));
        }
        return json("services", list);
    }

    private static JSONObject value(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two upper-case hex digits, for example 0x0A and 0xFF give "0AFF", the
        // same format hexToBytes in Plugins accepts; a null value gives an empty string.
        for (byte b : c.getValue() == null ? new byte[0] : c.getValue()) {
            hex.append(String.format("%02X", b));
        }
        return json("deviceId", gatt.getDevice().getAddress(), "serviceId", c.getService().getUuid().toString(),
                "characteristicId", c.getUuid().toString(), "value", hex.toString());
    }

    // 按 键, 值, 键, 值... 的顺序构造 JSON 对象
    private static JSONObject json(Object... keysAndValues) {
        // Keys must be Strings at even positions, each followed by its value; a null value leaves
        // that key out.
        JSONObject res = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                res.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // 键都是常量, 不会发生
        }
        return res;
    }
}
