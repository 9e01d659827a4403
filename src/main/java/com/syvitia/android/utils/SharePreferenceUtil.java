/*
 * Reads and writes typed values in one private SharedPreferences file chosen at construction. Each
 * getter returns the caller's default when the key is absent, and each writer opens its own editor
 * and commits at once.
 */
package com.syvitia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，一个实例对应一个偏好文件（如 "caihong"、"sp_common"、"homeworkarticle"）
 */
public class SharePreferenceUtil {

    private SharedPreferences mSharedPreferences;

    public SharePreferenceUtil(Context context, String fileName) {
        mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    public void writeBooleanValue(String key, boolean value) {
        // commit writes to disk synchronously on the calling thread, and its boolean result is
        // ignored.
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public String getStringValue(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    public void writeStringValue(String key, String value) {
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public long getLongValue(String key, long defValue) {
        return mSharedPreferences.getLong(key, defValue);
    }

    public void writeLongValue(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).commit();
    }
}
