// Stand-in for the mobile-framework host's micro-application context, written from its callers:
// the top activity, the services (the host's own and those the modules describe, created on first
// lookup), the modules' receivers on the local broadcasts, their start pipelines, and micro-apps:
// those the modules describe run as MicroApplications, any other app id is a page of the plain H5
// container activity.
package com.alipay.mobile.framework;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.framework.app.AppLoadException;
import com.alipay.mobile.framework.app.ApplicationDescription;
import com.alipay.mobile.framework.app.MicroApplication;
import com.alipay.mobile.framework.app.ui.DialogHelper;
import com.alipay.mobile.framework.msg.BroadcastReceiverDescription;
import com.alipay.mobile.framework.pipeline.ValveDescription;
import com.alipay.mobile.framework.service.MicroService;
import com.alipay.mobile.framework.service.ServiceDescription;
import com.mpaas.nebula.adapter.api.H5ContainerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MicroApplicationContext {

    /** The framework's start pipelines, run in this order once the app is up. */
    private static final String[] PIPELINES = {"com.alipay.mobile.framework.INITED", "com.alipay.mobile.framework.SECOND"};
    /** The local broadcasts sent as the app's activities resume and are destroyed. */
    public static final String ACTIVITY_RESUME = "com.alipay.mobile.framework.ACTIVITY_RESUME";
    public static final String ACTIVITY_DESTROY = "com.alipay.mobile.framework.ACTIVITY_DESTROY";

    private final Application mApplication;
    // live activities, oldest first; the last one was resumed or created most recently
    private final List<Activity> mActivities = new ArrayList<>();
    private final Map<String, Object> mServices = new ConcurrentHashMap<>();
    private final Map<String, ServiceDescription> mServiceDescriptions = new HashMap<>();
    private final Map<String, String> mAppClassNames = new HashMap<>();
    private final List<ValveDescription> mValves = new ArrayList<>();
    private final List<BroadcastReceiver> mReceivers = new ArrayList<>();
    // running micro-apps, oldest first
    private final List<MicroApplication> mApps = new ArrayList<>();
    // the micro-app that each page class was last started for here, until that page is created
    private final Map<String, MicroApplication> mPageApps = new ConcurrentHashMap<>();
    // the progress dialog shown last, on the activity that was on top then
    private DialogHelper mDialogHelper;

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
                LocalBroadcastManager.getInstance(mApplication).sendBroadcast(new Intent(ACTIVITY_RESUME));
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
                LocalBroadcastManager.getInstance(mApplication).sendBroadcast(new Intent(ACTIVITY_DESTROY));
            }
        });
    }

    private void moveToTop(Activity activity) {
        synchronized (mActivities) {
            mActivities.remove(activity);
            mActivities.add(activity);
        }
    }

    /**
     * Takes in the modules' descriptions: services and micro-apps are kept for their first use,
     * receivers are registered on the local broadcasts at once, valves wait for startPipelines.
     */
    void load(Map<String, List<MicroDescription<?>>> descriptions) {
        for (List<MicroDescription<?>> list : descriptions.values()) {
            for (MicroDescription<?> description : list) {
                if (description instanceof ServiceDescription) {
                    ServiceDescription service = (ServiceDescription) description;
                    mServiceDescriptions.put(service.getInterfaceClass(), service);
                } else if (description instanceof ApplicationDescription) {
                    mAppClassNames.put(((ApplicationDescription) description).getAppId(), description.getClassName());
                } else if (description instanceof ValveDescription) {
                    mValves.add((ValveDescription) description);
                } else if (description instanceof BroadcastReceiverDescription) {
                    IntentFilter filter = new IntentFilter();
                    for (String code : ((BroadcastReceiverDescription) description).getMsgCode()) {
                        filter.addAction(code);
                    }
                    BroadcastReceiver receiver = (BroadcastReceiver) create(description.getClassName());
                    LocalBroadcastManager.getInstance(mApplication).registerReceiver(receiver, filter);
                    mReceivers.add(receiver);
                }
            }
        }
    }

    /** Unregisters the modules' receivers: this context is replaced by a new start. */
    void unload() {
        for (BroadcastReceiver receiver : mReceivers) {
            LocalBroadcastManager.getInstance(mApplication).unregisterReceiver(receiver);
        }
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    /**
     * Once the main looper runs (the app is up), runs the valves of each pipeline in turn, off the
     * main thread: each valve on a thread of its own name, by weight, one after the other.
     */
    void startPipelines() {
        new Handler(Looper.getMainLooper()).post(() -> new Thread(() -> {
            for (String pipeline : PIPELINES) {
                List<ValveDescription> valves = new ArrayList<>();
                for (ValveDescription valve : mValves) {
                    if (pipeline.equals(valve.getPipelineName())) {
                        valves.add(valve);
                    }
                }
                valves.sort(Comparator.comparingInt(ValveDescription::getWeight));
                for (ValveDescription valve : valves) {
                    Thread thread = new Thread((Runnable) create(valve.getClassName()), valve.getThreadName());
                    thread.start();
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "pipeline").start());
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

    /**
     * The service registered under the interface's class name, or null. A service that a module
     * describes is created on the first lookup: it gets this context, then onCreate runs.
     */
    @SuppressWarnings("unchecked")
    public <T> T findServiceByInterface(String className) {
        Object service = mServices.get(className);
        if (service == null && mServiceDescriptions.containsKey(className)) {
            synchronized (mServiceDescriptions) {
                service = mServices.get(className);
                if (service == null) {
                    MicroService created = (MicroService) create(mServiceDescriptions.get(className).getClassName());
                    created.attachContext(this);
                    created.create(null);
                    mServices.put(className, created);
                    service = created;
                }
            }
        }
        return (T) service;
    }

    /** A service that a module offers: the same registry as findServiceByInterface. */
    public <T> T getExtServiceByInterface(String className) {
        return findServiceByInterface(className);
    }

    void registerService(String className, Object service) {
        mServices.put(className, service);
    }

    /**
     * Opens the micro-app targetAppId. One that a module describes runs as its MicroApplication:
     * created with onCreate(params) and onStart, or onRestart(params) when it is running already.
     * Any other app id opens in the H5 container; params may carry a "query" string.
     */
    public void startApp(String sourceAppId, String targetAppId, Bundle params) {
        String className = mAppClassNames.get(targetAppId);
        if (className == null) {
            H5ContainerActivity.open(targetAppId, null, params);
            return;
        }
        MicroApplication app = findAppById(targetAppId);
        if (app != null) {
            app.restart(params);
            return;
        }
        try {
            app = (MicroApplication) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AppLoadException("cannot start " + targetAppId, e);
        }
        app.setAppId(targetAppId);
        app.attachContext(this);
        synchronized (mApps) {
            mApps.add(app);
        }
        app.create(params);
        app.start();
    }

    /** The running micro-app of that id, or null. */
    public MicroApplication findAppById(String appId) {
        synchronized (mApps) {
            for (MicroApplication app : mApps) {
                if (app.getAppId().equals(appId)) {
                    return app;
                }
            }
        }
        return null;
    }

    /** The micro-app started most recently that still runs, or null. */
    public MicroApplication findTopRunningApp() {
        synchronized (mApps) {
            return mApps.isEmpty() ? null : mApps.get(mApps.size() - 1);
        }
    }

    /** The micro-app of a page being created: the one it was started for, else the one on top. */
    public MicroApplication findAppOfPage(Activity page) {
        MicroApplication app = mPageApps.remove(page.getClass().getName());
        return app != null ? app : findTopRunningApp();
    }

    private void rememberApp(MicroApplication app, Intent intent) {
        if (app != null && intent.getComponent() != null) {
            mPageApps.put(intent.getComponent().getClassName(), app);
        }
    }

    /** Called by MicroApplication.destroy: the app no longer runs. */
    public void onDestroyApp(MicroApplication app) {
        synchronized (mApps) {
            mApps.remove(app);
        }
    }

    /** Starts an activity for the micro-app, from the top activity if there is one. */
    public void startActivity(MicroApplication app, Intent intent) {
        rememberApp(app, intent);
        Activity top = getTopActivity().get();
        if (top != null) {
            top.startActivity(intent);
        } else {
            mApplication.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void startActivity(MicroApplication app, String className) {
        startActivity(app, new Intent().setClassName(mApplication, className));
    }

    /** Starts an activity of another app (or the system) for the micro-app. */
    public void startExtActivity(MicroApplication app, Intent intent) {
        startActivity(app, intent);
    }

    /** Starts an activity for a result that the top activity receives. */
    public void startActivityForResult(MicroApplication app, Intent intent, int requestCode) {
        rememberApp(app, intent);
        getTopActivity().get().startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(MicroApplication app, String className, int requestCode) {
        startActivityForResult(app, new Intent().setClassName(mApplication, className), requestCode);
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

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, true, null);
    }

    /** Shows a progress dialog on the top activity (none when there is no activity). */
    public synchronized void showProgressDialog(String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        dismissProgressDialog();
        Activity top = getTopActivity().get();
        if (top != null) {
            mDialogHelper = new DialogHelper(top);
            mDialogHelper.showProgressDialog(msg, cancelable, cancelListener);
        }
    }

    public synchronized void dismissProgressDialog() {
        if (mDialogHelper != null) {
            mDialogHelper.dismissProgressDialog();
            mDialogHelper = null;
        }
    }
}
