/*
 * Wrappers around org.json that accept null input. The parsing methods return an empty JSONObject,
 * JSONArray or list when the text is empty or invalid. The opt methods return "", 0, false, an
 * empty container or the caller's default when the object or key is null or empty. Errors go to
 * FunLog instead of being thrown. mergeNewJObject and clone build new top-level objects but copy
 * values by reference, so nested objects and arrays stay shared with the inputs.
 */
package com.milavia.sdk.base.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: json 转换工具类
 * @Function: 提供String转对象的方法
 */
public final class FunJson {

    /**
     * Private constructor, since all members are static.
     */
    private FunJson() {
    }

    /**
     * 根据传入JSon字符串构建一个JsonObject
     *
     * @param jsonINfo JSON字符串
     * @describe 根据传入JSon字符串构建一个JsonObject
     */
    public static JSONObject toJObject(String jsonINfo) {
        if (!TextUtils.isEmpty(jsonINfo)) {
            try {
                return new JSONObject(jsonINfo);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJObject] build jsonObject failed: {0}", jsonINfo, e);
            }
        }
        // A fresh empty object is returned for null, empty or malformed text, so the result is
        // never null.
        return new JSONObject();
    }

    /**
     * 根据传入JSon数组字符串构建一个JsonArray
     *
     * @param jsonArrayInfo JSON字符串
     * @describe 根据传入JSon数组字符串构建一个JsonArray
     */
    public static JSONArray toJArray(String jsonArrayInfo) {
        if (!TextUtils.isEmpty(jsonArrayInfo)) {
            try {
                return new JSONArray(jsonArrayInfo);
            } catch (Exception e) {
                FunLog.w("[FunJson|toJArray] build jsonArray failed: {0}", jsonArrayInfo, e);
            }
        }
        return new JSONArray();
    }

    /**
     * 根据传入JSon数组字符串构建一个JsonList集合
     *
     * @param jsonArrayInfo 数组字符串
     * @describe 根据传入JSon数组字符串构建一个JsonList集合
     */
    public static <T> ArrayList<T> toArrayList(String jsonArrayInfo) {
        ArrayList<T> resultList = new ArrayList<>();
        if (TextUtils.isEmpty(jsonArrayInfo)) {
            return resultList;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements are added as their raw org.json values (JSONObject, String, numbers and
                // so on). The cast to T is unchecked, so a type mismatch only shows up when the
                // caller reads an element.
                resultList.add((T) jsonArray.opt(i));
            }
        } catch (Exception e) {
            FunLog.w("[FunJson|toList] dataJsonArray to list failed: {0}", jsonArrayInfo, e);
        }
        return resultList;
    }

    /**
     * 向JsonObject中存放的数据,使用putOpt即使值为null也不会抛出异常，
     * 使用put方法值无效时会抛出异常
     *
     * @param param:json数据
     * @param key:     键
     * @param value：值
     * @describe 向JsonObject中存放的数据
     */
    public static void put(JSONObject param, String key, Object value) {
        try {
            // putOpt does nothing when the key or value is null, so null values never reach the
            // object. A number that JSON cannot hold, such as Double.NaN, throws, and that is only
            // logged.
            param.putOpt(key, value);
        } catch (Exception e) {
            FunLog.w("[FunJson|put] key:[{0}], value:[{1}]", key, value, e);
        }
    }

    /**
     * 获取json中大JSONObject对象
     *
     * @param param:json数据
     * @param key:     key
     * @describe 获取json中大JSONObject对象
     */
    public static JSONObject optJObject(JSONObject param, String key) {
        JSONObject jsonObject = null;
        if (param != null && !TextUtils.isEmpty(key)) {
            // optJSONObject returns null when the key is missing or holds something other than an
            // object; the next line turns that into an empty object.
            jsonObject = param.optJSONObject(key);
        }
        return jsonObject == null ? new JSONObject() : jsonObject;
    }

    /**
     * 获取json中大JSONArray对象
     *
     * @param param:json数据
     * @param key:     key
     * @describe 获取json中大JSONArray对象
     */
    public static JSONArray optJArray(JSONObject param, String key) {
        JSONArray jsonArray = null;
        if (param != null && !TextUtils.isEmpty(key)) {
            jsonArray = param.optJSONArray(key);
        }
        return jsonArray == null ? new JSONArray() : jsonArray;
    }

    /**
     * 获取json中大String对象
     *
     * @param jObject:json数据
     * @param key:     key
     * @describe 获取json中大String对象
     */
    public static String optString(JSONObject jObject, String key) {
        String result = null;
        if (jObject != null && !TextUtils.isEmpty(key)) {
            // org.json's optString gives "" for a missing key; the null check below covers a null
            // object or empty key.
            result = jObject.optString(key);
        }
        return result == null ? "" : result;
    }

    /**
     * 获取json中大String对象
     *
     * @param jObject:json数据
     * @param key:     key
     * @describe 获取json中大String对象
     */
    public static String optString(JSONObject jObject, String key, String queDefaultValue) {
        String result = null;
        if (jObject != null && !TextUtils.isEmpty(key)) {
            // The default is used when the key is missing, and also, through the guard, when the
            // object or key is null or empty.
            result = jObject.optString(key, queDefaultValue);
        }
        return result != null ? result : queDefaultValue;
    }

    /**
     * 获取json中int值
     *
     * @param jObject:json数据
     * @param key:     key
     * @describe 获取json中int值
     */
    public static int optInt(JSONObject jObject, String key) {
        if (jObject != null && !TextUtils.isEmpty(key)) {
            // org.json converts numeric strings here, so "12" yields 12; missing or non-numeric
            // values yield 0.
            return jObject.optInt(key);
        }
        return 0;
    }

    /**
     * 获取JSONObject中Int
     */
    public static int optInt(JSONObject jObject, String key, int queDefaultValue) {
        if (jObject != null && !TextUtils.isEmpty(key)) {
            return jObject.optInt(key, queDefaultValue);
        }
        return queDefaultValue;
    }

    /**
     * 获取json中long值
     *
     * @param jObject:json数据
     * @param key:     key
     * @describe 获取json中long值
     */
    public static long optLong(JSONObject jObject, String key) {
        if (jObject != null && !TextUtils.isEmpty(key)) {
            // Numbers are converted the same way as in optInt, with 0L as the fallback.
            return jObject.optLong(key);
        }
        return 0L;
    }

    /**
     * 获取JSONObject中long
     */
    public static long optLong(JSONObject jObject, String key, long queDefaultValue) {
        if (jObject != null && !TextUtils.isEmpty(key)) {
            return jObject.optLong(key, queDefaultValue);
        }
        return queDefaultValue;
    }

    /**
     * 获取json中boolean值
     *
     * @param jObject:json数据
     * @param key:     key
     * @describe 获取json中boolean值
     */
    public static boolean optBool(JSONObject jObject, String key) {
        if (jObject != null && !TextUtils.isEmpty(key)) {
            // The strings "true" and "false" are converted to booleans; anything else gives false.
            return jObject.optBoolean(key);
        }
        return false;
    }


    /**
     * opt JsonArray所在index获取值内容
     *
     * @param index : 序列号
     * @describe opt JsonArray所在index获取值内容
     */
    public static <T> T opt(JSONArray jArray, int index) {
        T result = null;
        try {
            if (jArray != null) {
                // get throws for an index out of range or a null entry. The exception is logged
                // and null is returned.
                result = (T) jArray.get(index);
            }
        } catch (Exception e) {
            FunLog.w("[FunJson|opt] get value failed from JSONArray", e);
        }
        return result;
    }


    /**
     * 合并两个json数据为一个新的json数据
     *
     * @param j1 : json1
     * @param j2 : json2
     * @describe 合并两个json数据为一个新的json数据
     */
    public static JSONObject mergeNewJObject(JSONObject j1, JSONObject j2) {
        JSONObject result = new JSONObject();
        if (j1 != null) {
            Iterator<String> keys = j1.keys();
            // Keys from j2 are written after those of j1, so j2 wins on a clash: {"a":1,"b":2}
            // merged with {"b":3} gives {"a":1,"b":3}.
            while (keys.hasNext()) {
                String key = keys.next();
                put(result, key, j1.opt(key));
            }
        }
        if (j2 != null) {
            Iterator<String> keys = j2.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(result, key, j2.opt(key));
            }
        }
        return result;
    }


    /**
     * 对传入的JsonObject数据进行复制
     *
     * @param jObj : json数据
     * @describe 对传入的JsonObject数据进行复制
     */
    public static JSONObject clone(JSONObject jObj) {
        JSONObject cloneObject = new JSONObject();
        if (jObj != null) {
            try {
                Iterator<String> keys = jObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values are copied by reference. If a put fails, the keys copied so far are
                    // kept and the partial object is returned.
                    cloneObject.put(key, jObj.get(key));
                }
            } catch (Exception e) {
                FunLog.w("[FunJson|clone] clone JSONObject failed", e);
            }
        }
        return cloneObject;
    }
}
