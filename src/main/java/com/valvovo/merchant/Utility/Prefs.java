/*
 * Wraps one private SharedPreferences file. Each Prefs.with call builds a light wrapper over that
 * same file, so what one wrapper writes the others read. save picks the typed putter from the
 * value's runtime class. Each key must be read with the getter that matches how it was saved.
 */
package com.valvovo.merchant.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The app's key-value store, one SharedPreferences file. Strings, numbers and booleans are kept as
 * they are; any other object is kept as its Gson JSON and read back with getObject. In Java so that
 * Kotlin callers may pass a nullable default to getString and still read its result as non-null.
 */
public class Prefs {
    private static final String PREFS_NAME = "merchant_prefs";
    private final SharedPreferences preferences;

    private Prefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static Prefs with(Context context) {
        // The application context is used, so holding a Prefs does not keep an activity alive;
        // MODE_PRIVATE keeps the file to this app.
        return new Prefs(context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }

    /** Stores value under key; null removes the key. */
    public void save(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // The checks run in order and the first match wins; a Double, a Short or a list matches
        // none of the listed types and is stored as Gson JSON text such as 1.5 or [1,2], to be
        // read back with getObject.
        if (value == null) editor.remove(key);
        else if (value instanceof String) editor.putString(key, (String) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, new Gson().toJson(value));
        // apply updates the in-memory values at once and writes the file in the background, so a
        // get right after save already sees the new value.
        editor.apply();
    }

    /**
     * SharedPreferences throws ClassCastException when the key holds another type, for example
     * getString on a key saved as a Boolean.
     */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /** The object saved under key, or null when nothing is saved there. */
    public <T> T getObject(String key, Class<T> classOfT) {
        // The stored string is parsed as JSON, so this suits keys written through the Gson branch
        // of save; a plain text value may not parse as the requested class.
        return new Gson().fromJson(preferences.getString(key, null), classOfT);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
