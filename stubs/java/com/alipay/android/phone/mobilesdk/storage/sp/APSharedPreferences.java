// Stand-in for the mobile framework's preferences: reads go to the SharedPreferences, changes wait
// in one editor until commit (or apply).
package com.alipay.android.phone.mobilesdk.storage.sp;

import android.content.SharedPreferences;

public class APSharedPreferences {

    private final SharedPreferences mPreferences;
    private final SharedPreferences.Editor mEditor;

    APSharedPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
        mEditor = preferences.edit();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public APSharedPreferences putInt(String key, int value) {
        mEditor.putInt(key, value);
        return this;
    }

    public APSharedPreferences putString(String key, String value) {
        mEditor.putString(key, value);
        return this;
    }

    public APSharedPreferences putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        return this;
    }

    public APSharedPreferences putLong(String key, long value) {
        mEditor.putLong(key, value);
        return this;
    }

    public APSharedPreferences remove(String key) {
        mEditor.remove(key);
        return this;
    }

    public boolean commit() {
        return mEditor.commit();
    }

    /** Writes the changes in the background. */
    public void apply() {
        mEditor.apply();
    }
}
