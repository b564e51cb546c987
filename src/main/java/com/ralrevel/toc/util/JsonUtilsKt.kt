package com.ralrevel.toc.util

import com.privetor.util.JsonUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * To convert the JSON string to List<T>
 * @param typeToken With Type token of List<T>,we need it to fix generic type error
 * @return The list after you convert or null.
 */
fun <T> String.fromJsonList(typeToken: TypeToken<List<T>>): List<T>? {
    var list: List<T>? = null
    try {
        // Any failure, including a syntax error or a type mismatch, is printed and yields null.
        list = Gson().fromJson(this, typeToken.type) as List<T>
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return list
}

/**
 * To convert a JSON string to T Object.
 * When op failed, it will return a null reference.
 * @param clazz T object type,it's class
 * @return  If it works, a valid T Object will return.Or a null reference
 */
fun <T> String.fromJson(clazz: Class<T>): T? {
    // Only JsonSyntaxException is turned into null; other Gson exceptions propagate to the caller.
    // Empty input also gives null.
    return try {
        return Gson().fromJson(this, clazz)
    } catch (e: JsonSyntaxException) {
        e.printStackTrace()
        null
    }
}

/**
 * To convert Object to JSON string
 * @return When it works, it will return a json string.Or it will return a null reference.
 */
fun Any.toJson(): String? {
    var jsonString: String? = null
    try {
        // Serialization failures are printed and yield null instead of throwing.
        jsonString = Gson().toJson(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return jsonString
}

fun String.containsKey(key: String): Boolean {
    return JsonUtils.getBoolean(this, key)
}

/**
 * To convert from json string to json object.
 * @return When it works,it will return a JSONObject object.Or it will return a null reference.
 */
fun String.toJsonObject(): JSONObject? {
    var jsonObject: JSONObject? = null
    try {
        // Text that is not a JSON object, such as an array or invalid JSON, yields null.
        jsonObject = JSONObject(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return jsonObject
}

/**
 * To convert from json string to json array object.
 * @return When it works,it will return a JSONArray object.Or it will return a null reference.
 */
fun String.toJsonArray(): JSONArray? {
    var jsonArray: JSONArray? = null
    try {
        jsonArray = JSONArray(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return jsonArray
}

fun String.getJsonValue(key: String): Any? {
    return try {
        // A missing key or unparsable text both give null. An explicit JSON null comes back as
        // JSONObject.NULL, not null.
        JSONObject(this).get(key)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun String.getJsonString(key: String): String? {
    return JsonUtils.getString2(this, key)
}

fun String.getJsonInt(key: String): Int {
    return JsonUtils.getInt(this, key)
}

fun String.getJsonDouble(key: String): Double? {
    var ret: Double? = null
    try {
        // getDouble also accepts numeric strings such as "3.5". A missing key, a non-numeric value
        // or invalid text leaves ret null.
        ret = JSONObject(this).getDouble(key)
    } catch (ignore: JSONException) {
    }

    return if (ret == null) {
        null
    } else ret

}
