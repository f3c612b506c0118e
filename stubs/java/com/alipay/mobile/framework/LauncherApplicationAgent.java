// Stand-in for the mobile-framework host's launcher agent, written from this app's callers:
// it builds the micro-application context (activity tracking, service registry) for the Application.
package com.alipay.mobile.framework;

import android.app.Application;

import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.h5container.service.H5Service;

public class LauncherApplicationAgent {

    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();

    private volatile MicroApplicationContext mMicroApplicationContext;

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    /**
     * Called once from Application.onCreate: starts a fresh context that tracks the app's activities
     * and holds the host services (the H5 container service and the scan service).
     */
    public void init(Application application) {
        MicroApplicationContext context = new MicroApplicationContext(application);
        context.registerService(H5Service.class.getName(), new H5Service());
        context.registerService(ScanService.class.getName(), new ScanService());
        mMicroApplicationContext = context;
    }

    /** The context made by init(Application); null before it. */
    public MicroApplicationContext getMicroApplicationContext() {
        return mMicroApplicationContext;
    }
}
