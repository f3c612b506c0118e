// Stand-in for the mobile framework's preferences: reads go to the SharedPreferences, changes wait
// in one editor until commit.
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

    public APSharedPreferences putInt(String key, int value) {
        mEditor.putInt(key, value);
        return this;
    }

    public APSharedPreferences putString(String key, String value) {
        mEditor.putString(key, value);
        return this;
    }

    public APSharedPreferences remove(String key) {
        mEditor.remove(key);
        return this;
    }

    public boolean commit() {
        return mEditor.commit();
    }
}
