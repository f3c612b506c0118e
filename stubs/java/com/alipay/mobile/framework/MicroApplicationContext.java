// Stand-in for the mobile-framework host's micro-application context, written from this app's
// callers: the top activity, a registry of host services, and opening/closing micro-apps, which
// here are pages of the plain H5 container activity.
package com.alipay.mobile.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MicroApplicationContext {

    private final Application mApplication;
    // live activities, oldest first; the last one was resumed or created most recently
    private final List<Activity> mActivities = new ArrayList<>();
    private final Map<String, Object> mServices = new ConcurrentHashMap<>();

    MicroApplicationContext(Application application) {
        mApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                moveToTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                moveToTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (mActivities) {
                    mActivities.remove(activity);
                }
            }
        });
    }

    private void moveToTop(Activity activity) {
        synchronized (mActivities) {
            mActivities.remove(activity);
            mActivities.add(activity);
        }
    }

    public Application getApplicationContext() {
        return mApplication;
    }

    /** The resumed (or most recently created) activity that is not finishing; the reference holds null if none. */
    public WeakReference<Activity> getTopActivity() {
        synchronized (mActivities) {
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                Activity activity = mActivities.get(i);
                if (!activity.isFinishing()) {
                    return new WeakReference<>(activity);
                }
            }
        }
        return new WeakReference<>(null);
    }

    /** The service registered under the interface's class name, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findServiceByInterface(String className) {
        return (T) mServices.get(className);
    }

    void registerService(String className, Object service) {
        mServices.put(className, service);
    }

    /** Opens the micro-app targetAppId in the H5 container; params may carry a "query" string. */
    public void startApp(String sourceAppId, String targetAppId, Bundle params) {
        H5ContainerActivity.open(targetAppId, null, params);
    }

    /** Finishes every open micro-app (container activity). */
    public void clearTopApps() {
        List<Activity> activities;
        synchronized (mActivities) {
            activities = new ArrayList<>(mActivities);
        }
        for (Activity activity : activities) {
            if (activity instanceof H5ContainerActivity) {
                activity.finish();
            }
        }
    }
}
