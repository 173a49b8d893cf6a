/*
 * Wraps one private SharedPreferences file, opened through the application held by AppHolder, so a
 * subclass only picks a file name. Each setter is its own edit, saved in the background with
 * apply(); remove and putValues put several keys into one edit.
 */
package com.lb.library.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AppHolder;

import java.util.Map;

/** A named SharedPreferences file with typed getters and setters. */
public abstract class BasePreference {

    private final SharedPreferences preferences;

    /**
     * Needs AppHolder to hold the application already; the name picks the file, so two subclasses
     * with the same name share it.
     */
    protected BasePreference(String name) {
        preferences = AppHolder.getInstance().getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float def) {
        return preferences.getFloat(key, def);
    }

    public void setFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    /**
     * A null value removes the key, as SharedPreferences.Editor.putString does.
     */
    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * All keys go into one edit; an empty list applies an empty edit.
     */
    public void remove(String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** Writes all values in one edit, each by its class. */
    public void putValues(Map<String, Object> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Values of other types, null included, are skipped silently; a Double is not turned
            // into a Float, so 1.5 must be passed as 1.5f to be stored.
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        // One apply for the whole map, so the in-memory values change together.
        editor.apply();
    }
}
