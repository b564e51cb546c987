package com.privetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置文件
 *
 */
public class PrefsUtils {

	/**
	 * All helpers except getPrefs use this file.
	 */
	private static final String DEFAULT_PREFS_NAME = "share";

	/**
	 * @function 获取默认的 SharedPreferences
	 * @param context
	 * @return SharedPreferences
	 */
	public static SharedPreferences getDefaultPrefs(Context context) {
		return getPrefs(context, DEFAULT_PREFS_NAME);
	}

	public static SharedPreferences getPrefs(Context context, String prefsName) {
		// Uses the application context, so the returned preferences do not keep an activity alive.
		return context.getApplicationContext().getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
	}

	/**
	 * @function putInt
	 * @param context
	 * @param key
	 * @param value
	 * @return void
	 */
	public static void putInt(Context context, String key, int value) {
		if(context == null) return;
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.putInt(key, value);
		// commit writes synchronously on the calling thread. Its result is ignored, so a failed
		// write goes unreported.
		editor.commit();
	}
	/**
	 * @function 获取SharedPreferences getInt
	 * @param context
	 * @param key
	 * @return int
	 */
	public static int getInt2(Context context, String key) {
		// A stored 0, a missing key and a null context all return 0.
		if(context == null) return 0;
		return getDefaultPrefs(context).getInt(key, 0);
	}


	/**
	 * @function 获取SharedPreferences根据key获取值
	 * @param context
	 * @param key
	 * @param defValue
	 * @return int
	 */
	public static int getIntWithDefault(Context context, String key, int defValue) {
		if(context == null) return defValue;
		return getDefaultPrefs(context).getInt(key, defValue);
	}
	/**
	 * @function 保存字符串
	 * @param context
	 * @param key
	 * @param value
	 * @return void
	 */
	public static void putString(Context context, String key, String value) {
		if(context == null) return;
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * @function 清除所有配置
	 * @param context context 领域对象
	 * @return void
	 */
	public static void clear(Context context) {
		// Unlike the other methods here, there is no null check, so context must be non-null.
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.clear();
		editor.commit();
	}
	public static void remove(Context context, String key) {
		if(context == null) return;
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * @function 获取字符串
	 * @param context
	 * @param key
	 * @return String
	 */
	public static String getString3(Context context, String key) {
		// Returns null when the key is absent or the context is null.
		if(context == null) return null;
		return getDefaultPrefs(context).getString(key, null);
	}

	/**
	 * @function 设置Boolean
	 * @param context
	 * @param key
	 * @param value
	 * @return void
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		if(context == null) return;
		SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	/**
	 * @function 获取SharedPreferences
	 * @param context
	 * @param key
	 * @param defValue
	 * @return boolean
	 */
	public static boolean getBoolean2 (Context context, String key, boolean defValue) {
		if(context == null) return defValue;
		return getDefaultPrefs(context).getBoolean(key, defValue);
	}
}
