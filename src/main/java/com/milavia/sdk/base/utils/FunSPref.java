package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All typed helpers share one private preferences file.
 */
@SuppressWarnings("unused")
public final class FunSPref {
    public static final String FILE_NAME = "fun_sdk__base_pref";

    // #######################################
    // Preferences存储辅助类

    /**
     * 保存字符串
     *
     * @param context [Context]
     * @param name   key
     * @param val    value
     */
    public static void putStr(Context context, String name, String val) {
        // Written through apply(), so the call returns before the value reaches disk.
        apply(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(name, val));
    }

    /**
     * 读取字符串
     *
     * @param context [Context]
     * @param name   key
     */
    public static String getStr(Context context, String name) {
        // Returns null when the key is absent.
        return getStr(context, name, null);
    }

    /**
     * 读取字符串
     *
     * @param context [Context]
     * @param name   key
     * @param def    默认值
     */
    public static String getStr(Context context, String name, String def) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(name, def);
    }

    /**
     * 保存int
     *
     * @param context [Context]
     * @param name   key
     * @param val    value
     */
    public static void putInt(Context context, String name, int val) {
        apply(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(name, val));
    }

    /**
     * 读取int
     *
     * @param context [Context]
     * @param name   key
     */
    public static int getInt(Context context, String name) {
        // Returns 0 when the key is absent.
        return getInt(context, name, 0);
    }

    /**
     * 读取int
     *
     * @param context [Context]
     * @param name   key
     * @param def    默认值
     */
    public static int getInt(Context context, String name, int def) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(name, def);
    }

    /**
     * 保存boolean
     *
     * @param context [Context]
     * @param name   key
     * @param val    value
     */
    public static void putBool(Context context, String name, boolean val) {
        apply(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(name, val));
    }

    /**
     * 读取boolean
     *
     * @param context [Context]
     * @param name   key
     */
    public static boolean getBool(Context context, String name) {
        // Returns false when the key is absent.
        return getBool(context, name, false);
    }

    /**
     * 读取boolean
     *
     * @param context [Context]
     * @param name   key
     * @param def    默认值
     */
    public static boolean getBool(Context context, String name, boolean def) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(name, def);
    }

    /**
     * 保存long
     *
     * @param context [Context]
     * @param name   key
     * @param val    value
     */
    public static void putLong(Context context, String name, long val) {
        apply(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong(name, val));
    }

    /**
     * 读取 long
     *
     * @param context [Context]
     * @param name   key
     */
    public static long getLong(Context context, String name) {
        // Returns 0 when the key is absent.
        return getLong(context, name, 0L);
    }

    /**
     * 读取 long
     *
     * @param context [Context]
     * @param name   key
     * @param def    默认值
     */
    public static long getLong(Context context, String name, long def) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(name, def);
    }

    /**
     * 同步保存key-value对
     *
     * @param context [Context]
     * @param name   key 字符串
     * @param val    value
     */
    public static boolean putSync(Context context, String name, Object val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (val instanceof String) {
            editor.putString(name, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(name, (Integer) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(name, (Boolean) val);
        } else if (val instanceof Long) {
            editor.putLong(name, (Long) val);
        } else if (val instanceof Float) {
            editor.putFloat(name, (Float) val);
        }
        return editor.commit();
    }

    /**
     * @param context [Context]
     * @param name   key
     */
    public static boolean contains(Context context, String name) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).contains(name);
    }

    /**
     * @param context [Context]
     * @param name   key
     */
    public static void remove(Context context, String name) {
        apply(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(name));
    }

    /**
     * @param context [Context]
     * @param name   文件名
     */
    public static void clear(Context context, String name) {
        apply(context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear());
    }

    /**
     * Once apply() is found missing this stays false and every later write uses commit().
     */
    private static boolean useApply = true;

    /**
     * Writes asynchronously with apply() where it exists; if it throws NoSuchMethodError, falls
     * back to the synchronous commit() for this and all later writes.
     */
    private static void apply(SharedPreferences.Editor editor) {
        try {
            if (useApply) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (NoSuchMethodError error) {
            useApply = false;
            editor.commit();
        }
    }
}
