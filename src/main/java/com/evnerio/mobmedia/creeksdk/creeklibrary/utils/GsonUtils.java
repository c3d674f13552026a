/*
 * Wraps Gson to convert between JSON and beans, lists and plain strings. Most calls share one
 * static Gson, while getCustomGson builds a new instance on every call with a deserializer that
 * keeps HashMap values as raw JsonElement trees. The three Class-based bean parsers catch
 * JsonSyntaxException, log the input and return null. The list parsers, the Type overload and
 * bean2Json let Gson's exceptions through. ParameterizedTypeImpl supplies the generic List or
 * LinkedList type, because a Class alone does not carry the element type.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GsonUtils {
    private static final Gson gson = new Gson();
    private static final String JSON_EXCEPTION_TAG = GsonUtils.class.getName();

    public static Gson getGson() {
        return gson;
    }

    public static Gson getCustomGson() {
        return new GsonBuilder().registerTypeAdapter(HashMap.class, new JsonDeserializer<HashMap>() {
            // Copies each top-level member as its JsonElement without converting it, so nested
            // objects, arrays and numbers stay JsonElement values. Example: {"a":1} gives a map
            // whose "a" holds the JsonPrimitive 1. Input that is not a JSON object makes
            // getAsJsonObject throw.
            @Override
            public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                HashMap<String, Object> hashMap = new HashMap<>();
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    hashMap.put(e.getKey(), e.getValue());
                }
                return hashMap;
            }
        }).create();
    }

    public static<T> T customJson2Bean(JsonElement jsonElement, Class<T> cls){
        T t = null;
        try {
            // A new custom Gson is built on each call, and only JsonSyntaxException is caught,
            // after which null is returned.
            t = getCustomGson().fromJson(jsonElement, cls);
        } catch (JsonSyntaxException e) {
            LoganHelper.w("JSON_PARSE_ERROR:: [" + jsonElement + "]");
        }
        return t;
    }

    /**
     * 取出List
     *
     * @param jsonData
     * @param cls
     * @param <T>
     * @return
     */
    public static <T> List<T> parseList(String jsonData, Class<T> cls) {
        // Wraps cls as the single type argument of List, so Gson builds each element as cls; parse
        // errors are not caught here.
        ParameterizedTypeImpl type = new ParameterizedTypeImpl(cls, List.class);
        return gson.fromJson(jsonData, type);
    }

    public static <T> LinkedList<T> parseLinkedList(String jsonData, Class<T> cls) {
        ParameterizedTypeImpl type = new ParameterizedTypeImpl(cls, LinkedList.class);
        return gson.fromJson(jsonData, type);
    }

    public static <T> LinkedList<T> parseLinkedList(JsonElement jsonElement, Class<T> cls) {
        ParameterizedTypeImpl type = new ParameterizedTypeImpl(cls, LinkedList.class);
        return gson.fromJson(jsonElement, type);
    }

    /**
     * Json转bean
     *
     * @param json  字符串
     * @param clazz Class
     * @param <T>   json
     * @return Bean对象
     */
    public static <T> T json2Bean(String json, Class<T> clazz) {
        T work = null;
        try {
            // Returns null when parsing fails with JsonSyntaxException, and also when json is
            // null, since Gson returns null for null input.
            work = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            LoganHelper.w("JSON_PARSE_ERROR:: [" + json + "]");
        }
        return work;
    }

    public static <T> T json2Bean(JsonElement jsonElement, Class<T> clazz) {
        T work = null;
        try {
            work = gson.fromJson(jsonElement, clazz);
        } catch (JsonSyntaxException e) {
            LoganHelper.w("JSON_PARSE_ERROR::" + jsonElement.toString());
        }
        return work;
    }

    public static <T> T json2Bean(String json, Type type) {
        // Unlike the Class overloads, this one does not catch parse errors.
        return gson.fromJson(json, type);
    }

    public static String bean2Json(Object bean) {
        return gson.toJson(bean);
    }

    /**
     * 从json中获取表示为String类型的元素
     */
    public static String getString(JsonObject json, String tagName) {
        // The empty string is returned for an empty tag name, a missing key, or any exception,
        // such as getAsString failing on an object or a null json. A number element like 5 comes
        // back as "5".
        String result = "";
        try {
            if (!TextUtils.isEmpty(tagName)) {
                JsonElement element = json.get(tagName);
                if (element != null) {
                    result = element.getAsString();
                }
            }
        } catch (Exception e) {
            LogHelper.e(JSON_EXCEPTION_TAG, "JsonUtils.getString: ", e);
        }
        return result;
    }

    /**
     * Describes a generic type such as List<User> built from (User.class, List.class). clazz is
     * the only type argument, type is the raw type, and there is no owner type.
     */
    private static class ParameterizedTypeImpl implements ParameterizedType {
        Class clazz;
        Class type;

        public ParameterizedTypeImpl(Class clazz,Class type){
            this.clazz=clazz;
            this.type=type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return type;
        }

    }
}
