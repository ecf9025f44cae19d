package com.dravibex.iwop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravibex.iwop.general.AppSettingManager;
import com.dravibex.iwop.server.StubServer;
import com.dravibex.iwop.utils.CommonUtils;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Starts stubs/server on a free port and points the app's private-cloud setting at it. */
public class Backend {
    public static StubServer start() throws Exception {
        StubServer server = new StubServer(0, new File("stubs/server/data.json")).start();
        pointAt("127.0.0.1:" + server.getPort());
        return server;
    }

    public static void pointAt(String address) {
        CommonUtils.GlobalPreference pref = CommonUtils.getGlobalPreference();
        pref.isPrivateCloud = true;
        pref.privateCloudAddress = address;
        pref.isHttps = false;
        CommonUtils.saveGlobalPreference();
        AppSettingManager.getInstance().updateUrls();
    }

    /** Runs the main looper until the condition holds (Retrofit answers on it from OkHttp's thread). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
