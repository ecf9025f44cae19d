/*
 * Decodes command objects from the page and sends each one to a PluginCallback method chosen by
 * its action name. Typed arguments are pulled out of the params object, with defaults for missing
 * keys. Every call carries the callback id, and an unknown action or anything thrown during
 * dispatch is reported back through callbackFail with that id. Helpers turn JSON arrays into
 * string lists, keep JSON nulls as Java null for Bluetooth ids, and decode hex strings into bytes
 * for characteristic writes.
 */
package com.dravibex.iwop.plugins;

import android.content.Context;

import com.generallibrary.utils.Logger;
import com.dravibex.iwop.widget.TitlePageConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Plugins {

    /**
     * The only receiver of dispatched commands; every branch of exec and its error path call into
     * it.
     */
    private PluginCallback mCallback;

    public Plugins(Context context, PluginCallback callback) {
        mCallback = callback;
    }

    // JS 端 iwop.js 发来的格式: {"action": 命令名, "callbackId": id, "params": {...}}
    public void exec(JSONObject command) {
        // A command without an action reads as the empty string, matches no case and ends in the
        // default branch; a missing callbackId likewise becomes the empty string.
        String action = command.optString("action");
        String id = command.optString("callbackId");
        JSONObject p = command.optJSONObject("params");
        // Missing or non-object params become an empty object, so every opt call below falls back
        // to its default: empty string, 0, false, or the explicit default given.
        if (p == null) {
            p = new JSONObject();
        }
        Logger.i(1, "exec:" + action + "-->" + p);
        PluginCallback c = mCallback;
        // Anything thrown while decoding arguments or inside the callback method itself is turned
        // into callbackFail with the exception text, for example a NumberFormatException from a
        // non-hex BLE value.
        try {
            switch (action) {
                case "testGo": c.testGo(id, p.toString()); break;
                case "getSystemInfo": c.getSystemInfo(id); break;
                // list never returns null, so a missing sourceType arrives as an empty list; the
                // full params text is passed alongside for the other options.
                case "chooseImage": c.chooseImage(id, list(p, "sourceType"), p.toString()); break;
                case "chooseAttachments": c.chooseAttachments(id, list(p, "sourceType"), p.toString()); break;
                case "recordAudio": c.recordAudio(id, p.optString("type")); break;
                case "getImageInfo": c.getImageInfo(id, p.optString("src"), p.optInt("width"), p.optInt("height")); break;
                case "previewImage":
                    c.previewImage(id, list(p, "urls"), list(p, "thumbs"), p.optString("current"));
                    break;
                case "showHikVision":
                    c.showHikVision(id, p.optString("address"), p.optInt("port"), p.optString("username"), p.optString("password"));
                    break;
                case "showHikVisionV2": c.showHikVisionV2(id, p.optLong("orgId")); break;
                case "scanCode": c.scanCode(id); break;
                case "uploadFile": c.uploadFile(id, p); break;
                case "saveFile": c.saveFile(id, p.optString("tempFilePath")); break;
                case "downloadFile": c.downloadFile(id, p.optString("url")); break;
                case "getSavedFileList": c.getSavedFileList(id); break;
                case "removeSavedFile": c.removeSavedFile(id, p.optString("filePath")); break;
                case "unBundleFile": c.unBundleFile(id, p.optString("filePath"), p.optString("bundleName")); break;
                case "getBundleList": c.getBundleList(id); break;
                case "removeBundle": c.removeBundle(id, p.optString("bundlePath")); break;
                case "getFileInfo":
                    // digestAlgorithm falls back to md5 when the key is missing, and
                    // isReturnContent falls back to false.
                    c.getFileInfo(id, p.optString("filePath"), p.optString("digestAlgorithm", "md5"), p.optBoolean("isReturnContent"));
                    break;
                case "getFileInfoInBundle":
                    c.getFileInfoInBundle(id, p.optString("bundlePath"), p.optString("filePath"),
                            p.optString("digestAlgorithm", "md5"), p.optBoolean("isReturnContent"));
                    break;
                case "openDocument": c.openDocument(id, p.optString("filePath")); break;
                case "saveImageToPhotosAlbum": c.saveImageToPhotosAlbum(id, p); break;
                case "request": {
                    // A missing or non-object header becomes an empty object, and method defaults
                    // to GET.
                    JSONObject header = p.optJSONObject("header");
                    Object data = p.opt("data");
                    // data is always sent as text: a missing or JSON-null value becomes the empty
                    // string, and an object such as {"a":1} is passed as its JSON text.
                    c.request(id, p.optString("url"), p.optString("method", "GET"),
                            header == null ? new JSONObject() : header,
                            data == null || data == JSONObject.NULL ? "" : data.toString());
                    break;
                }
                case "addUploadTask": {
                    JSONArray attachments = p.optJSONArray("attachments");
                    // Missing attachments become an empty array, so the callback never sees null.
                    c.addUploadTask(id, p.optString("url"), p.optString("data"), attachments == null ? new JSONArray() : attachments);
                    break;
                }
                case "getUploadTaskList": {
                    JSONArray arr = p.optJSONArray("taskIds");
                    // Missing taskIds give a zero-length array; a non-numeric element makes getInt
                    // throw, and the catch below reports it.
                    int[] taskIds = new int[arr == null ? 0 : arr.length()];
                    for (int i = 0; i < taskIds.length; i++) {
                        taskIds[i] = arr.getInt(i);
                    }
                    c.getUploadTaskList(id, taskIds);
                    break;
                }
                case "removeUploadTask": c.removeUploadTask(id, p.optInt("taskId")); break;
                case "stopUploadTask": c.stopUploadTask(id, p.optInt("taskId")); break;
                case "clearUploadTaskList": c.clearUploadTaskList(id); break;
                case "setStorage": c.setStorage(id, p.optString("key"), p.optString("data")); break;
                case "getStorage": c.getStorage(id, p.optString("key")); break;
                case "getStorageInfo": c.getStorageInfo(id); break;
                case "removeStorage": c.removeStorage(id, p.optString("key")); break;
                case "clearStorage": c.clearStorage(id); break;
                case "checkSession": c.checkSession(id); break;
                case "getUserInfo": c.getUserInfo(id); break;
                case "setTitle": c.setTitle(id, p.optString("title")); break;
                case "signUp": c.signUp(id); break;
                case "getLocation": c.getLocation(id, p.optString("type", "wgs84")); break;
                // The whole params object is handed to TitlePageConfig, which reads its own
                // fields.
                case "updateTitleConfig": c.updateTitleConfig(id, new TitlePageConfig(p)); break;
                case "getTitleConfig": c.getTitleConfig(id); break;
                // BLE ids go through str, so a missing or JSON-null id reaches the presenter as
                // Java null, which it reports as device not found or not connected.
                case "closeBLEConnection": c.closeBLEConnection(id, str(p, "deviceId")); break;
                // A missing timeout arrives as 0, which createBLEConnection in BlePresenter
                // replaces with its 10000 ms default.
                case "createBLEConnection": c.createBLEConnection(id, str(p, "deviceId"), p.optInt("timeout")); break;
                case "getBLEDeviceCharacteristics":
                    c.getBLEDeviceCharacteristics(id, str(p, "deviceId"), str(p, "serviceId"));
                    break;
                case "getBLEDeviceServices": c.getBLEDeviceServices(id, str(p, "deviceId")); break;
                case "writeBLECharacteristicValue":
                    c.writeBLECharacteristicValue(id, str(p, "deviceId"), str(p, "serviceId"),
                            str(p, "characteristicId"), hexToBytes(str(p, "value")));
                    break;
                case "readBLECharacteristicValue":
                    c.readBLECharacteristicValue(id, str(p, "deviceId"), str(p, "serviceId"), str(p, "characteristicId"));
                    break;
                case "notifyBLECharacteristicValueChange":
                    c.notifyBLECharacteristicValueChange(id, str(p, "deviceId"), str(p, "serviceId"), str(p, "characteristicId"));
                    break;
                case "closeBluetoothAdapter": c.closeBluetoothAdapter(id); break;
                case "getBluetoothAdapterState": c.getBluetoothAdapterState(id); break;
                case "getBluetoothDevices": c.getBluetoothDevices(id); break;
                case "getConnectedBluetoothDevices": c.getConnectedBluetoothDevices(id, list(p, "services")); break;
                case "openBluetoothAdapter": c.openBluetoothAdapter(id); break;
                case "startBluetoothDevicesDiscovery": c.startBluetoothDevicesDiscovery(id, list(p, "services")); break;
                case "stopBluetoothDevicesDiscovery": c.stopBluetoothDevicesDiscovery(id); break;
                // Unknown actions are answered as failures that name the action.
                default: c.callbackFail(id, "不支持的命令:" + action);
            }
        } catch (Exception e) {
            Logger.e(1, "exec failed:" + action + "-->" + e);
            c.callbackFail(id, e.toString());
        }
    }

    /**
     * isNull is true both for a missing key and for JSON null, so either case gives Java null
     * instead of a string.
     */
    private static String str(JSONObject p, String key) {
        return p.isNull(key) ? null : p.optString(key);
    }

    /**
     * Returns a fresh list, empty when the key is missing or not an array; each element is
     * converted with optString, so [1,"a"] becomes ["1","a"].
     */
    private static List<String> list(JSONObject p, String key) {
        JSONArray arr = p.optJSONArray(key);
        List<String> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            list.add(arr.optString(i));
        }
        return list;
    }

    // 蓝牙写入值以十六进制字符串传递，如 "0A1B"
    private static byte[] hexToBytes(String hex) {
        // A null value passes through, and writeBLECharacteristicValue in BlePresenter then writes
        // zero bytes.
        if (hex == null) {
            return null;
        }
        // An odd length can't be split into byte pairs, for example "0A1".
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("value 不是有效的十六进制字符串:" + hex);
        }
        // Each two-character pair is parsed in base 16 and narrowed to a byte: "0AFF" gives 0x0A
        // then 0xFF, stored as 10 and -1. Lower-case digits parse too, and a pair that isn't a
        // base-16 number throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * One method per supported action, each taking the callback id first so that results can be
     * matched to the request that sent it.
     */
    public interface PluginCallback {
        /**
         * Called by exec itself with either the unsupported-action message or the exception text.
         */
        void callbackFail(String id, String e);

        void testGo(String id, String params);

        void getSystemInfo(String id);

        void chooseImage(String id, List<String> sourceType, String params);

        void chooseAttachments(String id, List<String> sourceType, String params);

        void recordAudio(String callbackId, String type);

        void getImageInfo(String id, String src, int width, int height);

        void previewImage(String id, List<String> urls, List<String> thumbs, String current);

        void showHikVision(String id, String address, int port, String username, String password);

        void showHikVisionV2(String id, long orgId);

        void scanCode(String id);

        void uploadFile(String id, JSONObject params);

        void saveFile(String id, String path);

        void downloadFile(String id, String url);

        void getSavedFileList(String id);

        void removeSavedFile(String id, String url);

        void unBundleFile(String id, String filePath, String bundleName);

        void getBundleList(String id);

        void removeBundle(String id, String bundlePath);

        void getFileInfo(String id, String filePath, String digestAlgorithm, boolean isReturnContent);

        void getFileInfoInBundle(String id, String bundlePath, String filePath, String digestAlgorithm, boolean isReturnContent);

        void openDocument(String id, String filePath);

        void saveImageToPhotosAlbum(String id, JSONObject params);

        /**
         * header and data are never null when called from exec; data is the empty string when none
         * was given.
         */
        void request(String id, String url, String method, JSONObject header, String data);

        void addUploadTask(String id, String url, String data, JSONArray attachments);

        /**
         * taskIds is empty, never null, when the command listed none.
         */
        void getUploadTaskList(String id, int[] taskIds);

        void removeUploadTask(String id, int taskId);

        void stopUploadTask(String id, int taskId);

        void clearUploadTaskList(String id);

        void setStorage(String id, String key, String data);

        void getStorage(String id, String key);

        void getStorageInfo(String id);

        void removeStorage(String id, String key);

        void clearStorage(String id);

        void checkSession(String id);

        void getUserInfo(String id);

        void setTitle(String id, String title);

        void signUp(String id);

        void getLocation(String id, String type);

        void updateTitleConfig(String id, TitlePageConfig config);

        void getTitleConfig(String id);

        void closeBLEConnection(String id, String deviceId);

        void createBLEConnection(String id, String deviceId, int timeout);

        void getBLEDeviceCharacteristics(String id, String deviceId, String serviceId);

        void getBLEDeviceServices(String id, String deviceId);

        /**
         * value holds the decoded bytes, or null when the hex value was missing or JSON null.
         */
        void writeBLECharacteristicValue(String id, String deviceId, String serviceId, String characteristicId, byte[] value);

        void readBLECharacteristicValue(String id, String deviceId, String serviceId, String characteristicId);

        void notifyBLECharacteristicValueChange(String id, String deviceId, String serviceId, String characteristicId);

        void closeBluetoothAdapter(String id);

        void getBluetoothAdapterState(String id);

        void getBluetoothDevices(String id);

        void getConnectedBluetoothDevices(String id, List<String> services);

        void openBluetoothAdapter(String id);

        void startBluetoothDevicesDiscovery(String id, List<String> services);

        void stopBluetoothDevicesDiscovery(String id);
    }
}
