// Stand-in for the mobile framework's preferences: reads, and writes kept until commit or apply.
package com.alipay.android.phone.mobilesdk.storage.sp;

import android.content.SharedPreferences;

public class APSharedPreferences {

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    APSharedPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public APSharedPreferences putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public APSharedPreferences putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    public APSharedPreferences putLong(String key, long value) {
        edit().putLong(key, value);
        return this;
    }

    public boolean commit() {
        return editor == null || edit().commit();
    }

    public void apply() {
        if (editor != null) {
            editor.apply();
        }
    }
}
