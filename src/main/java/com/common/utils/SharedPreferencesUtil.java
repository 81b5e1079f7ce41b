/*
 * One private preference file serves the whole app. getInstance must run before any static method,
 * since only the constructor sets the static preferences field they all read.
 */
package com.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

/**
 * The app's preference store: set up once by the Application, then read and written by key; a
 * value comes back typed like the default that the caller passes.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "labelprint";
    private static SharedPreferencesUtil instance;
    private static SharedPreferences preferences;

    private SharedPreferencesUtil(Context context) {
        // The application context is used so the store outlives the screen that created it.
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtil(context);
        }
        return instance;
    }

    /**
     * The value's runtime type picks the put method. Anything else, including Double and null, is
     * saved as text through String.valueOf, so null is saved as "null".
     */
    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes in the background and reports no failure.
        editor.apply();
    }

    /**
     * The default's type decides which getter runs, e.g. getData(key, false) returns a Boolean,
     * and a String or null default reads a string. Reading a key with a getter of another type
     * than it was saved with makes SharedPreferences throw ClassCastException.
     */
    public static Object getData(String key, Object defValue) {
        if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return preferences.getLong(key, (Long) defValue);
        } else if (defValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Float) {
            return preferences.getFloat(key, (Float) defValue);
        }
        return preferences.getString(key, (String) defValue);
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public static <T> void putListData(String key, List<T> list) {
        // The whole list is stored as one Gson JSON string under the key.
        preferences.edit().putString(key, new Gson().toJson(list)).apply();
    }
}
