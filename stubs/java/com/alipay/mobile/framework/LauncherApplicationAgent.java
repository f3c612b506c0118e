// Stand-in for the mobile-framework host's launcher agent, written from its callers: it builds the
// micro-application context (activity tracking, service registry) for the Application, reads the
// metainfo of the modules built into the app, and starts what that names.
package com.alipay.mobile.framework;

import android.app.Application;
import android.content.Context;

import com.alipay.android.phone.mobilecommon.multimedia.api.APMToolService;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaFileService;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageProcessor;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaVideoService;
import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.service.common.DiskCacheService;
import com.alipay.mobile.framework.service.common.DownloadService;
import com.alipay.mobile.framework.service.common.ImageLoaderService;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.h5container.service.H5Service;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LauncherApplicationAgent {

    /** The metainfo classes of the modules in the build. */
    private static final String[] META_INFO_CLASSES = {
            "com.mpaas.cdp.com_mpaas_cdp_FrameworkMetaInfo",
            "com.alipay.android.shareassist.com_alipay_android_shareassist_FrameworkMetaInfo",
            "com.alipay.mobile.android.security.upgrade.com_alipay_mobile_android_security_upgrade_FrameworkMetaInfo",
    };

    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();

    private volatile Application mApplication;
    private volatile MicroApplicationContext mMicroApplicationContext;
    private volatile BundleContext mBundleContext;

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    /**
     * Called once from Application.onCreate: starts a fresh context that tracks the app's activities
     * and holds the host services (the H5 container, scan, image loader, download, disk cache,
     * configuration, task scheduler and multimedia services), registers what the modules' metainfo
     * describes, and runs their start pipelines once the app is up.
     */
    public void init(Application application) {
        MicroApplicationContext context = new MicroApplicationContext(application);
        context.registerService(H5Service.class.getName(), new H5Service());
        context.registerService(ScanService.class.getName(), new ScanService());
        context.registerService(MultimediaFileService.class.getName(), new MultimediaFileService());
        context.registerService(MultimediaImageProcessor.class.getName(), new MultimediaImageProcessor());
        context.registerService(ImageLoaderService.class.getName(), new ImageLoaderService());
        context.registerService(DownloadService.class.getName(), new DownloadService());
        context.registerService(DiskCacheService.class.getName(), new DiskCacheService(application));
        context.registerService(ConfigService.class.getName(), new ConfigService());
        context.registerService(TaskScheduleService.class.getName(), new TaskScheduleService());
        context.registerService(MultimediaVideoService.class.getName(), new MultimediaVideoService());
        context.registerService(MultimediaImageService.class.getName(), new MultimediaImageService());
        context.registerService(APMToolService.class.getName(), new APMToolService());
        Map<String, List<MicroDescription<?>>> descriptions = new LinkedHashMap<>();
        for (String className : META_INFO_CLASSES) {
            try {
                ((MetaInfoCfg) Class.forName(className).newInstance()).initDescriptionsWithMap(descriptions);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot read metainfo " + className, e);
            }
        }
        // a start replaces the context of an earlier one (under the tests each test starts the app)
        if (mMicroApplicationContext != null) {
            mMicroApplicationContext.unload();
        }
        mApplication = application;
        mBundleContext = new BundleContext(application);
        mMicroApplicationContext = context;
        context.load(descriptions);
        context.startPipelines();
    }

    /** The context made by init(Application); null before it. */
    public MicroApplicationContext getMicroApplicationContext() {
        return mMicroApplicationContext;
    }

    public Application getApplicationContext() {
        return mApplication;
    }

    public Context getBaseContext() {
        return mApplication;
    }

    public BundleContext getBundleContext() {
        return mBundleContext;
    }

    public File getFilesDir() {
        return mApplication.getFilesDir();
    }

    public Object getSystemService(String name) {
        return mApplication.getSystemService(name);
    }
}
