/*
 * Reads and writes typed key-value pairs in one private SharedPreferences file named by FILE_NAME,
 * always resolved through the application context. Each put and remove builds an editor, applies
 * one change and hands it to the private apply helper, which writes in the background when it can
 * and falls back to a blocking commit. putSync instead always commits and reports the result.
 * Getters return the caller's default, or null, 0 or false, when a key is absent. clear is the one
 * method that targets a caller-named file instead of FILE_NAME.
 */
package com.lorlabex.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtil{

    public static final String FILE_NAME = "com.lorlabex.sdk.tools.kg_pref";

    /**
     * Shared by all writes: starts true and flips to false for good the first time apply() is
     * missing at run time, so every later write goes straight to commit().
     */
    private static boolean useApply = true;

    public static void putStr(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        apply(editor.putString(key, value));
    }

    /**
     * A missing key gives null; use the three-argument form for another default.
     */
    public static String getStr(Context context, String key) {
        return getStr(context, key, null);
    }

    public static String getStr(Context context, String key, String defVal) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defVal);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        apply(editor.putInt(key, value));
    }

    /**
     * A missing key gives 0.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defVal) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, defVal);
    }

    public static void putBool(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        apply(editor.putBoolean(key, value));
    }

    /**
     * A missing key gives false.
     */
    public static boolean getBool(Context context, String key) {
        return getBool(context, key, false);
    }

    public static boolean getBool(Context context, String key, boolean defVal) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defVal);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        apply(editor.putLong(key, value));
    }

    /**
     * A missing key gives 0L.
     */
    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defVal) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(key, defVal);
    }

    /**
     * Writes synchronously with commit() and returns whether the change was stored. Only String,
     * Integer, Boolean, Long and Float values are put; any other type, or null, leaves the editor
     * empty, yet commit still runs and its result is returned.
     */
    public static boolean putSync(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }
        else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        return editor.commit();
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    /**
     * The removal is written through the same apply-or-commit helper, so it may reach disk after
     * this returns.
     */
    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        apply(editor.remove(key));
    }

    /**
     * Clears every key in the file named spName, which need not be FILE_NAME.
     */
    @SuppressLint ("ApplySharedPref")
    public static void clear(Context context, String spName){
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        apply(edit.clear());
    }

    /**
     * Prefers the asynchronous apply(). A NoSuchMethodError means the platform lacks it, so the
     * flag is cleared and this same editor is committed instead, keeping the pending change from
     * being lost.
     */
    private static void apply(SharedPreferences.Editor editor) {
        try {
            if (useApply)
                editor.apply();
            else
                editor.commit();
        }
        catch (NoSuchMethodError error) {
            useApply = false;
            editor.commit();
        }
    }

}
