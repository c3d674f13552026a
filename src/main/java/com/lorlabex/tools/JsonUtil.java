/*
 * Null-tolerant helpers that build org.json objects and arrays from strings or Java arrays, put
 * values into objects, and convert arrays and objects back into Java arrays, lists and maps. Parse
 * and put failures are logged and swallowed, so the build and put methods hand back an object
 * instead of throwing JSONException.
 */
package com.lorlabex.tools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = "[sdk-log]";
    private static final String TAG_TOOLS = "[sdk-log-tools]";

    /**
     * Null, empty and malformed input all give a new empty JSONObject, so the caller cannot tell
     * them apart.
     */
    public static JSONObject buildJSONObject(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                KGLog.w(TAG_TOOLS, "[JsonUtil|buildJSONObject]==> build jsonObject failed:", e);
            }
        }

        return new JSONObject();
    }

    public static JSONArray buildJSONArray(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                KGLog.w(TAG_TOOLS, "[JsonUtil|buildJSONObject]==> build jsonArray failed:", e);
            }
        }

        return new JSONArray();
    }

    /**
     * A null or empty array gives an empty JSONArray; elements are added as-is in order.
     */
    public static <T> JSONArray buildJSONArray(T[] objects) {
        JSONArray array = new JSONArray();

        if (null == objects || objects.length <= 0) return array;

        for (T o : objects) array.put(o);

        return array;
    }

    @Deprecated
    public static JSONObject put(String key, Object value) {
        JSONObject jImp = new JSONObject();

        try {
            jImp.putOpt(key, value);
        } catch (JSONException e) {
            KGLog.w_F(TAG, "[JsonUtil|put|2]==> key:{0} ,value:{1}", key, value);
        }

        return jImp;
    }

    /**
     * A null object is replaced by a new one, so callers must use the returned object. putOpt does
     * nothing when the key or value is null, so a null value leaves any existing entry in place; a
     * JSONException is logged and the object returned unchanged.
     */
    public static JSONObject put(JSONObject object, String key, Object value) {

        if (null == object) object = new JSONObject();

        try {
            object.putOpt(key, value);
        } catch (JSONException e) {
            KGLog.w_F(TAG, "[JsonUtil|put|3]==> key:{0} ,value:{1}", key, value);
        }

        return object;
    }

    /**
     * args needs at least array.length() slots; a JSONException stops the copy partway, leaving
     * later slots as they were.
     */
    public static <T> void toArray(JSONArray array, T[] args) {
        try {
            for (int i = 0; i < array.length(); i++) {
                args[i] = (T) array.get(i);
            }
        } catch (JSONException e) {
            KGLog.w(TAG, "[JsonUtil|toArray]==> jsonArray to array failed: " + array, e);
        }
    }

    /**
     * The cast is unchecked, so a wrong element type only surfaces where the caller uses the
     * element. On an exception the list holds the elements read so far.
     */
    public static <E> List<E> toList(JSONArray array) {
        List<E> list = new ArrayList<>(array.length());

        try {
            for (int i = 0; i < array.length(); i++) {
                list.add((E) array.get(i));
            }
        } catch (Exception e) {
            KGLog.w(TAG, "[JsonUtil|toList]==> jsonArray to list failed: " + array, e);
        }

        return list;
    }

    /**
     * Values are stored as org.json holds them (nested JSONObject, JSONArray or JSONObject.NULL)
     * under an unchecked cast; a null or empty object gives an empty map.
     */
    public static <V> HashMap<String, V> toMap(JSONObject object) {
        if (null == object || object.length() == 0) return new HashMap<>();

        HashMap<String, V> map = new HashMap<>();

        try {
            Iterator<String> keys = object.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                V v = (V) object.get(key);

                map.put(key, v);
            }
        } catch (JSONException e) {
            KGLog.w(TAG, "[JsonUtil|toMap]==> jsonObject to map failed: " + object, e);
        }

        return map;
    }

    @Deprecated
    public static JSONObject putType(String type) {
        return putType(new JSONObject(), type);
    }

    /**
     * Writes the value under the "type" key; a null type leaves the object unchanged, and a null
     * object is replaced by a new one.
     */
    @Deprecated
    public static JSONObject putType(JSONObject object, String type) {

        if (null == object) object = new JSONObject();

        try {
            object.putOpt("type", type);
        } catch (JSONException e) {
            KGLog.w(TAG, "[JsonUtil|putType]==> type: " + type);
        }

        return object;
    }
}
