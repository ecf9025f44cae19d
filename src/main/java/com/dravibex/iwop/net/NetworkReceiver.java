/*
 * Listens for connectivity changes and marks the application offline when no network is connected.
 */
package com.dravibex.iwop.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravibex.iwop.ApplicationIWOP;

public class NetworkReceiver extends BroadcastReceiver {
    private static NetworkReceiver mReceiver;

    public static void registerReceiver(Context context) {
        // Only the latest receiver is kept in the static field, and unregisterReceiver releases
        // that one; with none it does nothing.
        mReceiver = new NetworkReceiver();
        context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregisterReceiver(Context context) {
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only ever sets offline to true; a regained connection does not set it back here.
        if (info == null || !info.isConnected()) {
            ApplicationIWOP.getInstance().setIsOffLine(true);
        }
    }
}
