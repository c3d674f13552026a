/*
 * Tracks the current network type in static state and reports each change to ObterexRum.
 * initialize reads the starting type and then registers one receiver on the application context.
 * onReceive reads the type again and reports old and new only when they differ. A failed read
 * gives "unknown".
 */
package com.obterex.sdk.rum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorlabex.tools.KGLog;

/**
 * Watches connectivity broadcasts and tells ObterexRum when the network type changes. Types are
 * "wifi", "mobile", "none" or the lowercase name of another network type.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final static String LOG_TAG = NetworkChangeReceiver.class.getSimpleName();

    /**
     * Set once by initialize. Later calls to initialize return early while this is non-null.
     */
    private static NetworkChangeReceiver receiver;
    /**
     * Both initialize and onReceive write this. It stays null until initialize has run.
     */
    private static String currentNetworkType;

    /**
     * Registers the receiver once, on the application context.
     */
    public static synchronized void initialize(Context context) {
        // A null context is ignored without registering, so a later call with a real context can
        // still register.
        if (receiver != null || context == null) {
            return;
        }
        // Registering on the application context keeps the receiver tied to the app, not to the
        // activity that was passed in.
        Context appContext = context.getApplicationContext();
        // The type is read before registering, so a broadcast that arrives right after
        // registration and shows the same type finds nothing new and returns early.
        currentNetworkType = readNetworkType(appContext);
        receiver = new NetworkChangeReceiver();
        appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        KGLog.i(LOG_TAG, "network type: " + currentNetworkType);
    }

    public static String getCurrentNetworkType() {
        return currentNetworkType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String newType = readNetworkType(context);
        String oldType = currentNetworkType;
        // readNetworkType never returns null, so equals is safe even while oldType is still null.
        if (newType.equals(oldType)) {
            return;
        }
        // The stored value is updated before the report, so getCurrentNetworkType already returns
        // the new type while onNetworkChange runs.
        currentNetworkType = newType;
        ObterexRum.getInstance().onNetworkChange(oldType, newType);
    }

    private static String readNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, counts as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Other types use the platform's name in lowercase; a type named "ETHERNET" becomes
            // "ethernet".
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "read network type failed", e);
            // Any failure in the lookup gives "unknown", which a later read can then compare
            // against.
            return "unknown";
        }
    }
}
