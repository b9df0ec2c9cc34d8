// Stand-in for Tray's AppPreferences (net.grandcentrix.tray): the app-wide key-value store, here kept
// in the app's SharedPreferences. Only the members the app calls.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private final Context context;

    public AppPreferences(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("tray", Context.MODE_PRIVATE);
    }

    public boolean put(String key, int value) {
        return preferences().edit().putInt(key, value).commit();
    }

    public boolean put(String key, boolean value) {
        return preferences().edit().putBoolean(key, value).commit();
    }

    /**
     * A key read as a different type than it was put with throws ClassCastException here, whereas
     * Tray keeps values as text and parses them.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public boolean put(String key, String value) {
        return preferences().edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public boolean remove(String key) {
        return preferences().edit().remove(key).commit();
    }
}
