/*
 * Thin wrappers over the app's default SharedPreferences for strings, booleans and longs, fetching
 * the preferences object anew on each call. Writes use apply, and reads return fixed defaults for
 * a missing key: "-1" for strings, false for booleans and 0 for numbers, so callers test against
 * these values rather than null.
 */
package com.obvovan.diagnosis.gt.dev.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * PreferencesUtil
 */

public class PreferencesUtil {

    /**
     * Returned by getContent for a missing key, so a stored "-1" cannot be told apart from no
     * entry.
     */
    public static final String NO_DATA_DEFAULT = "-1";
    /**
     * An int, widened to long when passed as the default in getNumber.
     */
    public static final int NO_DATA_DEFAULT_NUMBER = 0;

    /**
     * 存储文件
     *
     * @param context 上下文
     * @param key     key
     * @param content 内容
     */
    public static void saveContent(Context context, String key, String content) {
        // 获得SharedPreferences的实例
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // 存入参数
        SharedPreferences.Editor editor = preference.edit();
        // 提交参数
        editor.putString(key, content);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getContent straight after sees the new value.
        editor.apply();
    }

    /**
     * 读取文件
     *
     * @param context 上下文
     * @param key     key
     * @return 内容
     */
    public static String getContent(Context context, String key) {
        // 获得SharedPreferences的实例
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // If the key holds a non-string value, SharedPreferences throws ClassCastException instead
        // of returning the default.
        return preference.getString(key, NO_DATA_DEFAULT);
    }

    public static void saveContentBoolean(Context context, String key, boolean content) {
        // 获得SharedPreferences的实例
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // 存入参数
        SharedPreferences.Editor editor = preference.edit();
        // 提交参数
        editor.putBoolean(key, content);
        editor.apply();
    }

    public static boolean getContentBoolean(Context context, String key) {
        // 获得SharedPreferences的实例
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as false, the same as a stored false.
        return preference.getBoolean(key, false);
    }

    public static void saveNumber(Context context, String key, long number) {
        // 获得SharedPreferences的实例
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // 存入参数
        SharedPreferences.Editor editor = preference.edit();
        // 提交参数
        editor.putLong(key, number);
        editor.apply();
    }

    public static long getNumber(Context context, String key) {
        // 获得SharedPreferences的实例
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, the same as a stored 0.
        return preference.getLong(key, NO_DATA_DEFAULT_NUMBER);
    }
}
