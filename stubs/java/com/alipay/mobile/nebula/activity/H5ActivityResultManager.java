// Stand-in for the H5 container's activity-result manager, written from this app's plugin: the
// container activity forwards each onActivityResult here and every registered listener gets it.
package com.alipay.mobile.nebula.activity;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5ActivityResultManager {

    private static final H5ActivityResultManager INSTANCE = new H5ActivityResultManager();

    private final List<OnH5ActivityResult> mListeners = new CopyOnWriteArrayList<>();

    public static H5ActivityResultManager getInstance() {
        return INSTANCE;
    }

    public void put(OnH5ActivityResult listener) {
        mListeners.add(listener);
    }

    public void remove(OnH5ActivityResult listener) {
        mListeners.remove(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (OnH5ActivityResult listener : mListeners) {
            listener.onGetResult(requestCode, resultCode, data);
        }
    }
}
