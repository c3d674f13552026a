/*
 * Returns a persistent id: it reads guid from local storage and, when that is missing or empty,
 * saves the MD5 of a random UUID so later calls reuse it.
 */
package com.obterex.sdk.account.utils;

import android.text.TextUtils;

import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.UUID;

public class SdkTool {

    public static String obtainGuid() {
        String guid = LocalStorageUtils.retrieve("guid", null);
        if (TextUtils.isEmpty(guid)) {
            guid = DeviceUtils.md5(UUID.randomUUID().toString());
            LocalStorageUtils.save("guid", guid);
        }
        return guid;
    }
}
