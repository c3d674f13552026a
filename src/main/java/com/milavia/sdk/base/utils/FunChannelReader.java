/*
 * Reads two channel codes and caches them in static fields: the sub channel comes from
 * WalleChannelReader on the app context, and the second comes from a reflective static
 * getChannel(Context) call when that class is present. An empty string means not yet read, so an
 * empty result is retried on the next call, and null is stored as "".
 */
package com.milavia.sdk.base.utils;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.walle.WalleChannelReader;

public class FunChannelReader {

    private static String subChannelCode = "";

    private static String ttChannelCode = "";

    public static String getSubChannelCode() {
        if (subChannelCode.isEmpty()) {
            subChannelCode = WalleChannelReader.getChannel(FunSdk.getAppContext());
        }
        if (subChannelCode == null) {
            subChannelCode = "";
        }
        return subChannelCode;
    }

    public static String getTTChannelCode() {
        if (ttChannelCode.isEmpty()) {
            try {
                Class.forName("com.bytedance.hume.readapk.HumeSDK");
            } catch (ClassNotFoundException e) {
                return ttChannelCode;
            }
            ttChannelCode = (String) FunReflect.callStatic("com.bytedance.hume.readapk.HumeSDK", "getChannel", new Class[]{Context.class}, new Object[]{FunSdk.getAppContext()});
        }
        if (ttChannelCode == null) {
            ttChannelCode = "";
        }
        return ttChannelCode;
    }

}
