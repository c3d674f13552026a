/*
 * Reads the device's active network type and one IPv4 address of its own in a static initializer,
 * storing them in two public static strings. Each lookup sits in its own try block, so a failure
 * in one leaves the other unaffected. Nothing here reads them again later.
 */
package com.lorlabex.sdk.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorlabex.tools.KGTools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state of the device, read when the class is first used: the network type
 * ("wifi", "mobile/<subtype>", "no network") and the device's own IPv4 address.
 */
public final class KGDevice {
    /**
     * Stays empty when the connectivity lookup throws.
     */
    public static String NETWORK_INFO = "";
    /**
     * Stays empty when no non-loopback IPv4 address is found or the enumeration throws.
     */
    public static String CLIENT_IP = "";

    static {
        try {
            // Any exception in this block is swallowed and leaves NETWORK_INFO as it stood.
            ConnectivityManager manager = (ConnectivityManager) KGTools.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                NETWORK_INFO = "no network";
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                NETWORK_INFO = "wifi";
            } else {
                // Every active type other than wifi lands here with its subtype name, e.g.
                // "mobile/LTE".
                NETWORK_INFO = "mobile/" + info.getSubtypeName();
            }
        } catch (Exception ignore) {
        }
        try {
            // All interfaces and addresses are walked with no early exit, so when several qualify,
            // the last one enumerated wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        CLIENT_IP = address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }
}
