/*
 * Wraps one private preferences file named "config", so every instance in the app reads and writes
 * the same keys; the setters save with apply().
 */
package com.xl.game.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在一个 SharedPreferences 文件里的键值，值为 null 的 setString 会删除这个键
 */
public class SharedPreferencesUtil {
    private static final String NAME = "config";
    private SharedPreferences preferences;

    public SharedPreferencesUtil(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void setString(String key, String value) {
        // apply() writes to disk in the background, but the getters see the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        // Reading a key that was stored as another type throws ClassCastException instead of
        // returning the default.
        return preferences.getInt(key, defValue);
    }

    public void setFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }
}
