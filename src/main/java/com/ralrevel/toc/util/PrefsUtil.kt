/*
 * Reads and writes SharedPreferences through the application context, by default in the private
 * "share" file. A null Context makes every write a no-op and every read return its default. The
 * typed puts funnel into put, and the group overloads use a file named after the group.
 */
package com.ralrevel.toc.util

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences 读写。默认文件 "share"，与 DataLoader.save/load、PrefsUtils 是同一个文件
 */
object PrefsUtil {

    private const val DEFAULT_NAME = "share"

    private fun prefs(context: Context?, name: String = DEFAULT_NAME): SharedPreferences? =
        context?.applicationContext?.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Stores by the value's type; null removes the key.
     */
    @JvmStatic
    fun put(context: Context?, key: String, value: Any?) {
        // apply updates memory at once and writes to disk later, reporting no success or failure.
        val editor = prefs(context)?.edit() ?: return
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmStatic
    fun putString(context: Context?, key: String, value: String?) = put(context, key, value)

    @JvmStatic
    fun getString(context: Context?, key: String): String? = prefs(context)?.getString(key, null)

    @JvmStatic
    fun putBoolean(context: Context?, key: String, value: Boolean) = put(context, key, value)

    @JvmStatic
    fun getBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean =
        prefs(context)?.getBoolean(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun putInt(context: Context?, key: String, value: Int) = put(context, key, value)

    /**
     * A missing key and a stored 0 both give 0.
     */
    @JvmStatic
    fun getInt(context: Context?, key: String): Int = prefs(context)?.getInt(key, 0) ?: 0

    /**
     * The group is a preferences file of its own.
     */
    @JvmStatic
    fun putInt(context: Context?, group: String, key: String, value: Int) {
        // This bypasses put and writes straight to the group's own file, not to "share".
        prefs(context, group)?.edit()?.putInt(key, value)?.apply()
    }

    @JvmStatic
    fun getInt(context: Context?, group: String, key: String): Int = prefs(context, group)?.getInt(key, 0) ?: 0

    @JvmStatic
    fun putLong(context: Context?, key: String, value: Long) = put(context, key, value)

    @JvmStatic
    fun getLong(context: Context?, key: String): Long = prefs(context)?.getLong(key, 0L) ?: 0L

    @JvmStatic
    fun remove(context: Context?, key: String) {
        prefs(context)?.edit()?.remove(key)?.apply()
    }
}
