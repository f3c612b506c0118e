// Stand-in for the mobile framework's micro-app made of activities: the framework activities
// (app.ui.BaseActivity) started for it while it runs belong to it.
package com.alipay.mobile.framework.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public abstract class ActivityApplication extends MicroApplication {

    private final List<Activity> mActivities = new ArrayList<>();

    public abstract String getEntryClassName();

    /** The app's most recently created activity that is still alive, or null. */
    public synchronized Activity getTopActivity() {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (!mActivities.get(i).isFinishing()) {
                return mActivities.get(i);
            }
        }
        return null;
    }

    public synchronized void pushActivity(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }
}
