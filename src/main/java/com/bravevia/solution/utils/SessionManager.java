package com.bravevia.solution.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value store over SharedPreferences. The one-argument constructor opens the app's
 * default store; the two-argument one opens a named store.
 */
public class SessionManager {

    private static final String DEFAULT_STORE = "com.bravevia.solution.session";

    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        this(context, DEFAULT_STORE);
    }

    public SessionManager(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is missing.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * A null value removes the key, so it reads back as the default.
     */
    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLongValue(String key) {
        return getLongValue(key, 0);
    }

    public long getLongValue(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
