package com.dravibex.iwop.presenter;

import android.content.Context;

import java.util.List;

public class BlePresenter {
    private static final String ISSUE = "Web-app Bluetooth LE";
    private PageViewCallbackKt mViewCallback;

    private BlePresenter(PageViewCallbackKt callback) {
        mViewCallback = callback;
    }

    public static BlePresenter create(PageViewCallbackKt callback) {
        return new BlePresenter(callback);
    }

    public void registerBroadcastReceiver(Context context) {
    }

    public void unregisterBroadcastReceiver(Context context) {
    }

    public void openBluetoothAdapter(String id) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void closeBluetoothAdapter(String id) {
    }

    public void getBluetoothAdapterState(String id) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void getBluetoothDevices(String id) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void getConnectedBluetoothDevices(String id, List<String> services) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void startBluetoothDevicesDiscovery(String id, List<String> services) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void stopBluetoothDevicesDiscovery(String id) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void createBLEConnection(String id, String deviceId, int timeout) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void closeBLEConnection(String id, String deviceId) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void getBLEDeviceServices(String id, String deviceId) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void getBLEDeviceCharacteristics(String id, String deviceId, String serviceId) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void writeBLECharacteristicValue(String id, String deviceId, String serviceId, String characteristicId, byte[] value) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void readBLECharacteristicValue(String id, String deviceId, String serviceId, String characteristicId) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public void notifyBLECharacteristicValueChange(String id, String deviceId, String serviceId, String characteristicId) {
        throw new UnsupportedOperationException(ISSUE);
    }
}
