package com.obterex.sdk.utils;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Static access to local storage.
 * <p>
 * This global class is tantamount to a singleton. Here, it is static, a simpler
 * and more straightforward implementation. It also eliminates passing around
 * some reference to storage and makes sure the application is not using
 * multiple storage areas in synchronization (since multiple calls to
 * getSharedPreferences() return a pointer to the same store).
 */
public class LocalStorageUtils {

    /**
     * Name of the SharedPreferences file
     */
    private static final String PREF_NAME = "com.obterex.sdk";

    /**
     * KEY for the local UID
     */
    private static final String KEY_GUID = "guid";

    /**
     * KEY for SDK-created session start timestamp.
     */
    public static final String KEY_SESSION_TS = "fp_session_ts";

    /**
     * KEY for tracking the uid created timestamp.
     */
    public static final String KEY_UID_CREATE_TS = "created_ts";

    /**
     * KEY for tracking if an app is running for the first time or not.
     */
    private static final String KEY_FIRST_LAUNCH = "first_launch";

    /**
     * KEY for tracking the first launch timestamp.
     */
    private static final String KEY_FIRST_LAUNCH_TS = "first_launch_ts";

    public static final String GOOGLE_GMC_PUSH_TOKEN_CAFFINE = "google_gmc_push_token";

    /**
     * Save a (key, value). The type of value is preserved on retrieval.
     *
     * @param key   unique string ID the value is stored under
     * @param value value to store must be [T|F, String, int, long, float]
     */
    public static void save(String key, Object value) {
        // Every call reopens the same "com.obterex.sdk" preferences file through the current
        // activity, so all keys share one store and this throws if no activity is current.
        SharedPreferences.Editor editor = ContextUtils.getCurrentActivity().getSharedPreferences(PREF_NAME, 0).edit();

        // Only String, Long, Integer, Boolean and Float are written; any other type, including
        // null, adds nothing, yet commit still runs and the old value under the key stays.
        if (value instanceof String) {
            editor.putString(key, (String) value);

        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);

        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);

        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);

        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }

        // commit() writes synchronously and blocks the calling thread until the file is on disk,
        // so a following retrieve on any thread sees the value.
        editor.commit();
    }

    /**
     * @param key          unique string ID under which a value is stored
     * @param defaultValue value to return if key has no stored value
     * @return String value stored for the key, else default
     */
    public static String retrieve(String key, String defaultValue) {
        SharedPreferences settings = ContextUtils.getCurrentActivity().getSharedPreferences(PREF_NAME, 0);
        String data = defaultValue;
        try {
            // SharedPreferences throws ClassCastException when the key holds a different type, for
            // example a Long saved under a key read here as a String; the default is then
            // returned.
            data = settings.getString(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * @param key          unique string ID under which a value is stored
     * @param defaultValue value to return if key has no stored value
     * @return long values stored for the key, else default
     */
    public static long retrieveLong(String key, long defaultValue) {
        SharedPreferences settings = ContextUtils.getCurrentActivity().getSharedPreferences(PREF_NAME, 0);
        long data = defaultValue;
        try {
            // An int saved through save(key, Integer) is a different stored type, so reading it
            // here falls into the catch and yields the default rather than a widened value.
            data = settings.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return data;

    }

    /**
     * @param key          unique string ID under which a value is stored
     * @param defaultValue value to return if key has no stored value
     * @return float values stored for the key, else default
     */
    public static float retrieveFloat(String key, float defaultValue) {
        SharedPreferences settings = ContextUtils.getCurrentActivity().getSharedPreferences(PREF_NAME, 0);
        float data = defaultValue;
        try {
            data = settings.getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * @param key          unique string ID under which a value is stored
     * @param defaultValue value to return if key has no stored value
     * @return boolean values stored for the key, else default
     */
    public static boolean retrieveBoolean(String key, boolean defaultValue) {
        SharedPreferences settings = ContextUtils.getCurrentActivity().getSharedPreferences(PREF_NAME, 0);
        boolean data = defaultValue;
        try {
            data = settings.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Remove a value from the store
     *
     * @param key unique string ID of the value to remove from the store
     */
    public static void wipe(String key) {
        SharedPreferences.Editor editor = ContextUtils.getCurrentActivity().getSharedPreferences(PREF_NAME, 0).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Retrieve unique ID from local storage if it exists, otherwise create one
     * and save in local storage for future retrieval
     *
     * @return UID to identify this client to this application
     */
    @Deprecated

    public static String retrieveOrCreateGuid(String extra) {
        // The id is created once and then reused; a stored value always wins over a later,
        // different extra.
        String idString = retrieve(KEY_GUID, null);
        if (idString == null) {
            if (extra != null) {
                // With extra given, the id is derived from it, so the same extra yields the same
                // id after storage is wiped.
                idString = DeviceUtils.md5(extra);
            } else {
                idString = DeviceUtils.createUuid();
            }

            // Saved immediately so every later call, even with a different or null extra, returns
            // this id.
            save(KEY_GUID, idString);
        }

        return idString;
    }

    /**
     * It will save the first launch timestamp and mark that the app has been
     * launched for the first time, if the app it's the first time launched
     */
    public static void saveFirstLaunchIfNeed() {
        // The timestamp is saved before the flag is cleared, so the flag never reads false while
        // the timestamp is still missing.
        if (isFirstLaunch()) {
            // Stored as a Long, matching the retrieveLong read in getFirstLaunchTs.
            save(KEY_FIRST_LAUNCH_TS, System.currentTimeMillis());
            save(KEY_FIRST_LAUNCH, false);
        }
    }

    /**
     * Check if the app is running for the first time
     *
     * @return whether the app is running for the first time.
     */
    public static boolean isFirstLaunch() {
        return retrieveBoolean(KEY_FIRST_LAUNCH, true);
    }

    /**
     * Retrieve the first launch timestamp
     *
     * @return the first launch timestamp
     */
    public static long getFirstLaunchTs() {
        // 0 means no first launch has been recorded yet.
        return retrieveLong(KEY_FIRST_LAUNCH_TS, 0);
    }

    /**
     * 通过sharePreferences方式存储任意对象
     */
    public static void writeObject(String key, Object object) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // The object and everything it references must be Serializable; otherwise the
            // exception is caught here and nothing is saved.
            objectOutputStream.writeObject(object);
            // Base64.DEFAULT inserts line breaks, which the decoder in readObject accepts because
            // it uses the same flag.
            byte[] bytes = Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            save(key, new String(bytes));
            objectOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取SharePreferences中保存的Obj对象
     */
    public static Object readObject(String key) {

        Object result = null;

        try {
            // Returns null when the key is absent, holds a non-String value, or holds data that
            // does not decode or deserialize.
            String base64String = retrieve(key, null);
            if (base64String != null) {
                byte[] bytes = Base64.decode(base64String.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                // The caller must cast the result; the type is whatever was written under this
                // key.
                result = objectInputStream.readObject();
                objectInputStream.close();
                byteArrayInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取SDK内部订阅相关的数据
     */
    public static String getSubscriptionLocalSave(String key) {

        SharedPreferences settings = ContextUtils.getCurrentActivity().getSharedPreferences(PREF_NAME, 0);
        String data = null;
        try {
            data = settings.getString(key, null);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return data;

    }

    /**
     * 保存SDK内部有关订阅的数据到本地文件
     */
    public static void saveSubscriptionToLocal(String key, String value) {
        SharedPreferences.Editor editor = ContextUtils.getCurrentActivity().getSharedPreferences(PREF_NAME, 0).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 读取 Google GCM 藏起来的 token
     */
    public static String getGoogleGmcPushTokenCaffine() {
        SharedPreferences sharedPreferences = ContextUtils.getCurrentActivity().getSharedPreferences(PREF_NAME, 0);
        String token = null;
        try {
            token = sharedPreferences.getString(GOOGLE_GMC_PUSH_TOKEN_CAFFINE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * 清除 token 的埋藏动作
     */
    public static void clearGooglePushTokenCaffine() {
        SharedPreferences.Editor editor = ContextUtils.getCurrentActivity().getSharedPreferences(PREF_NAME, 0).edit();
        // Clearing stores an empty string rather than removing the key, so the getter returns ""
        // instead of null afterwards.
        editor.putString(GOOGLE_GMC_PUSH_TOKEN_CAFFINE, "");
        editor.commit();
    }
}
