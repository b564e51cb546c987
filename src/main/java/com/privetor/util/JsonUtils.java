/*
 * Converts between JSON text, org.json objects and Java objects. The field-lookup helpers parse
 * with org.json through a small LRU cache keyed by the raw string, so repeated lookups on one
 * string parse it once. Conversions to and from beans, lists and maps use a new Gson instance per
 * call. Most methods catch parse errors and return false, 0, "" or null instead of throwing;
 * parseList does not.
 */
package com.privetor.util;

import android.util.LruCache;

import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {


    /**
     * Holds at most 10 parsed objects, keyed by the source string.
     */
    private static LruCache<String,JSONObject> jsonCache = new LruCache<>(10);

    /**
     * The same string always gives back the same cached JSONObject. A caller that changes it, for
     * example through toJsonObject, changes what later lookups see.
     */
    private static JSONObject parseCached(String jsonString) throws JSONException {
        String key = jsonString;
        JSONObject cache = jsonCache.get(key);
        if (cache==null){
            cache = new JSONObject(jsonString);
            jsonCache.put(key,cache);
        }
        return cache;
    }

    //在json中取boolean
    public static boolean getBoolean(String json, String val) {
        boolean result = false;
        try {
            JSONObject jsonObj = parseCached(json);
            // Gives false when the key is missing or not a boolean, and also when the JSON does
            // not parse.
            result = jsonObj.optBoolean(val);
        } catch (JSONException e) {
        }
        return result;

    }

    public static boolean isNotEmpty(String json) {
        boolean result = false;
        try {
            JSONObject jsonObj = parseCached(json);
            // True only for a top-level object with at least one key. Arrays and bad JSON give
            // false.
            if (jsonObj.length() > 0) {
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    //Object转json
    public static String toJson(Object object) {
        try {
            return new com.google.gson.GsonBuilder().create().toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //在json中取String
    public static String getString2(String json, String val) {
        String result = "";
        try {
            JSONObject jsonObj = parseCached(json);
            // getString throws for a missing key, so a missing key gives "" and not null.
            result = jsonObj.getString(val);
        } catch (JSONException e) {
        }
        return result;
    }

    //在json中取int
    public static int getInt(String json, String val) {
        int result = 0;
        try {
            JSONObject jsonObj = parseCached(json);
            // Gives 0 when the key is missing, the value is not a number, or the JSON does not
            // parse.
            result = jsonObj.optInt(val);
        } catch (JSONException e) {
        }
        return result;

    }

    /**
     * list换成json
     */
    public static String listToJson(List<?> list) {
        try {
            return new com.google.gson.GsonBuilder().create().toJson(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * json换成list
     */
    public static <T> List<T> fromJsonList(String json,
                                       com.google.gson.reflect.TypeToken<? extends List<T>> token) {
        try {
            Type type = token.getType();
            return new com.google.gson.GsonBuilder().create().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }
    /**
     * json转换成list
     *
     * @param <T>
     * @return
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        //生成List<T> 中的 List<T>
        ParameterizedType listType = com.google.gson.internal.$Gson$Types.newParameterizedTypeWithOwner(null, List.class, clazz);
        // Builds the type List<clazz>, so parseList(json, Foo.class) yields List<Foo>. Unlike the
        // other helpers, parse errors are thrown to the caller.
        return new com.google.gson.Gson().fromJson(json,listType);
    }
    /**
     * map换成json
     */
    public static String mapToJson(Map<?, ?> map) {
        try {
            return new com.google.gson.GsonBuilder().create().toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * json换成map
     */
    public static Map<?, ?> fromJsonMap(String json,
                                        com.google.gson.reflect.TypeToken token) {
        try {
            Type type = token.getType();
            // The token is raw, so the map's key and value types come from whatever type the
            // caller's token names.
            return new com.google.gson.GsonBuilder().create().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses json into the generic type the token names (e.g. a list of beans); null when json
     * does not parse.
     */
    public static <T> T fromJson(String json, com.google.gson.reflect.TypeToken<T> token) {
        try {
            return new com.google.gson.GsonBuilder().create().fromJson(json, token.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A result in the shape the one-tap login SDK hands to its TokenListener:
     * {"resultCode": code, "desc": desc}, for failures the app reports itself (e.g. a refused
     * permission).
     */
    public static org.json.JSONObject buildResult(String code, String desc) {
        org.json.JSONObject result = new org.json.JSONObject();
        try {
            result.put("resultCode", code);
            result.put("desc", desc);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    //json 转换成 object
    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return new com.google.gson.GsonBuilder().create().fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //json验证
    public static boolean isValidJson(String json) {
        // Input that CommonUtils.isNotEmpty rejects is invalid without being parsed.
        if (!CommonUtils.isNotEmpty(json)) {
            return false;
        }
        try {
            // Accepts any JSON value, not only objects.
            new com.google.gson.JsonParser().parse(json);
            return true;
        } catch (JsonSyntaxException jsonSyntaxException) {
            return false;
        } catch (com.google.gson.JsonParseException jsonParseException) {
            return false;
        }
    }

    public static JSONObject toJsonObject(String json) {
        try {
            // Returns the shared cached instance, or null when the string does not parse.
            return parseCached(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
