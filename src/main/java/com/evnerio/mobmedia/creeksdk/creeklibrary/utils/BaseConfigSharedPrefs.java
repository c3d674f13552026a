/*
 * Opens one private preferences file with a fixed name through the application context and offers
 * typed get and put pairs over it. Each put opens its own editor and calls apply. The write
 * reaches disk in the background, but reads in the same process see it at once.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置存储基类: typed reads and writes over one shared-preferences file of the SDK.
 */
public class BaseConfigSharedPrefs {
    private static final String PREFS_NAME = "gss_sdk_config";
    private final SharedPreferences mPrefs;

    public BaseConfigSharedPrefs(Context context) {
        // The application context is used so that holding this object keeps no activity alive.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }
}
