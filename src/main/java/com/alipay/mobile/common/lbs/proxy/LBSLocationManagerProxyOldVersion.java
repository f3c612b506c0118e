/*
 * Forwards location calls to an implementation loaded by reflection when the single shared
 * instance is built, and newInstance() creates that instance lazily. Most overloads fill in
 * defaults (30 s interval, 31 s timeout, address wanted, GPS flag false) and funnel into the
 * ten-argument doRequestLocationUpdates. The continuous-update overloads funnel into the
 * eight-argument requestLocationUpdatesContinuous. If loading failed, the inner reference is null
 * and each method that would use it logs an error and returns early, with null from
 * getLastKnownLocation or true from isEnable.
 */
package com.alipay.mobile.common.lbs.proxy;

import android.content.Context;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.common.lbs.LBSLocationRequest;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.service.LBSLocationProxyInterface;

import java.util.concurrent.TimeUnit;

/**
 * 
 * 定位管理代理类，通过newInstance()获取本类单例，实际定位请求转发给反射加载的内部实现
 *
 */
public class LBSLocationManagerProxyOldVersion extends AbsLBSLocationManagerProxy {

    private static final String TAG = "LBSLocationManagerProxyOldVersion";
    /**
     * Default overall timeout, passed as overtTime by overloads that take none; one second longer
     * than the default interval.
     */
    private static final long LOCATION_TIME_OUT = TimeUnit.SECONDS.toMillis(31);
    
    /**
     * Default for needAddress in overloads that do not take that parameter.
     */
    private static final boolean IS_NEED_ADDRESS = true;
    
    /**
     * Assigned only in the constructor, so if loading fails it stays null for the life of the
     * shared instance and is never retried.
     */
    private LBSLocationProxyInterface mLocationProxyInterface;

    /**
     * 默认LBSLocation下发的时间间隔
     */
    private static final long DEFAULT_LOCATION_INTERVAL = TimeUnit.SECONDS.toMillis(30);

    private static LBSLocationManagerProxyOldVersion instance = null;
    private LBSLocationManagerProxyOldVersion() {
        mLocationProxyInterface = reflectProxyInterface();
    }
    
    private LBSLocationProxyInterface reflectProxyInterface() {
        try {
            String innerName = "com.alipay.mobilelbs.biz.core.deprecated.LBSLocationProxyInner";
            // The class is loaded through this class's own class loader and needs an accessible
            // no-argument constructor; if it does not implement the interface, the cast throws and
            // the catch below handles it.
            LBSLocationProxyInterface inner = (LBSLocationProxyInterface) this.getClass().getClassLoader().loadClass(innerName).newInstance();
            LoggerFactory.getTraceLogger().info(TAG, "reflectProxyInterface, got inner");
            return inner;
        }
        catch (Throwable e) {
            // Any Throwable is logged and swallowed, so construction still succeeds and returns an
            // instance whose inner reference is null.
            LoggerFactory.getTraceLogger().error(TAG, e);
        }
        return null;
    }
    
	public static LBSLocationManagerProxyOldVersion newInstance() {
        // The outer check skips locking once the instance exists, and the inner check under the
        // lock stops two racing threads from each building one.
        if (instance == null) {
            synchronized (LBSLocationManagerProxyOldVersion.class) {
                if (instance == null) {
                    instance = new LBSLocationManagerProxyOldVersion();
                }
            }
        }
        return instance;
    }

    @Override
    public void requestLocationUpdates(LBSLocationListener locationListener, boolean isNeedAddress, long timeout, Context context) {
        // The caller's timeout is passed in the miniInterval position, while the overall timeout
        // stays at the 31 s default.
        doRequestLocationUpdates(context, false, locationListener, timeout, LOCATION_TIME_OUT, isNeedAddress, null);
    }

    @Override
    public void requestLocationUpdates(LBSLocationListener locationListener, boolean isNeedAddress, Context context) {
    	doRequestLocationUpdates(context, false, locationListener, DEFAULT_LOCATION_INTERVAL, LOCATION_TIME_OUT, isNeedAddress, null);
    }

    @Override
    public void requestLocationUpdates(Context context, LBSLocationListener locationListener) {
    	doRequestLocationUpdates(context, false, locationListener, DEFAULT_LOCATION_INTERVAL, LOCATION_TIME_OUT, IS_NEED_ADDRESS, null);
    }

    @Override
    public void requestLocationUpdates(Context context, long timeout, LBSLocationListener locationListener) {
        // As in the timeout overload above, the timeout argument becomes the minimum interval, and
        // the overall timeout stays at 31 s.
        doRequestLocationUpdates(context, false, locationListener, timeout, LOCATION_TIME_OUT, IS_NEED_ADDRESS, null);
    }

    @Override
    public void requestLocationUpdates(Context context, LBSLocationListener locationListener, long overtime) {
    	// Here the caller's overtime does reach the overall-timeout slot, and the interval keeps
    	// its 30 s default.
    	doRequestLocationUpdates(context, false, locationListener, DEFAULT_LOCATION_INTERVAL, overtime, IS_NEED_ADDRESS, null);
    }

    @Deprecated
    @Override
    public void requestLocationUpdates(Context context,  LBSLocationListener locationListener, boolean isAmapApp) {
    	if (null == mLocationProxyInterface) {
			LoggerFactory.getTraceLogger().error(TAG, "requestLocationUpdates, mLocationProxyInterface == null");
			return;
		}
    	// This overload calls the inner object directly before delegating, which is why it needs
    	// its own null check.
    	mLocationProxyInterface.setSdkLocationFailedisFromAPP(isAmapApp);
    	doRequestLocationUpdates(context, false, locationListener, DEFAULT_LOCATION_INTERVAL, LOCATION_TIME_OUT, IS_NEED_ADDRESS, null);
    }

    /**
     * 此接口已过期，如需更多参数设置，请使用接口{@link #doRequestLocationUpdates(Context, boolean, LBSLocationListener, long, long, boolean, String, boolean, String)}
     */
    @Deprecated
    @Override
    public void requestLocationUpdates(Context context, boolean hasGpsEnabled, LBSLocationListener locationListener) {
    	// The hasGpsEnabled argument is not used here; false is passed, as in the other
    	// convenience overloads.
    	doRequestLocationUpdates(context, false, locationListener, DEFAULT_LOCATION_INTERVAL, LOCATION_TIME_OUT, IS_NEED_ADDRESS, null);
    }
    
    /**
     * <p>此接口已过期，如需更多参数设置，请使用接口{@link #doRequestLocationUpdates(Context, boolean, LBSLocationListener, long, long, boolean, String, boolean, String, boolean)}</p>
     * 
     * <p>请求定位信息，上述接口均直接或间接的调用此接口</p>
     * 
     * @param context 上下文
     * @param hasGpsEnabled 是否允许定位使用GPS
     * @param locationListener 定位结果回调接口
     * @param miniInterval 获取定位信息的最小时间间隔ms
     * @param overtTime 定位超时时间ms
     * @param needAddress true：需要获取地址信息
     * @param bizType 业务类型
     */
    @Deprecated
    @Override
    public void doRequestLocationUpdates(Context context, boolean hasGpsEnabled, LBSLocationListener locationListener, long miniInterval, long overtTime, boolean needAddress, String bizType) {
        // Adds needSpeed false and isForH5 "F", the same defaults the six-argument continuous
        // overload uses.
        doRequestLocationUpdates(context, hasGpsEnabled, locationListener, miniInterval, overtTime, needAddress, bizType, false, "F");
    }

    @Override
    public void doRequestLocationUpdates(Context context, boolean hasGpsEnabled, LBSLocationListener locationListener, long miniInterval, long overtTime, boolean needAddress, String bizType, boolean needSpeed, String isForH5) {
        // Adds wifiscan false and reaches the only overload that actually forwards a one-shot
        // request.
        doRequestLocationUpdates(context, hasGpsEnabled, locationListener, miniInterval, overtTime, needAddress, bizType, needSpeed, isForH5, false);
    }

    @Override
	public void doRequestLocationUpdates(Context context,boolean hasGpsEnabled, LBSLocationListener locationListener, long miniInterval, long overTime,
			boolean needAddress, String bizType, boolean needSpeed, String isForH5, boolean wifiscan) {
    	if (null == mLocationProxyInterface) {
			LoggerFactory.getTraceLogger().error(TAG, "doRequestLocationUpdates, mLocationProxyInterface == null");
			return;
		}
    	// All ten arguments are passed through unchanged.
    	mLocationProxyInterface.doRequestLocationUpdates(context, hasGpsEnabled, locationListener, miniInterval, overTime, needAddress, bizType, needSpeed, isForH5, wifiscan);
	}

	@Override
    public void removeUpdates(Context context, LBSLocationListener locationListener) {
    	if (null == mLocationProxyInterface) {
			LoggerFactory.getTraceLogger().error(TAG, "removeUpdates, mLocationProxyInterface == null");
			return;
		}
    	mLocationProxyInterface.removeUpdates(context, locationListener);
    }

    @Override
    public synchronized LBSLocation getLastKnownLocation(Context context) {
    	if (null == mLocationProxyInterface) {
			LoggerFactory.getTraceLogger().error(TAG, "getLastKnownLocation, mLocationProxyInterface == null");
			return null;
		}
    	return mLocationProxyInterface.getLastKnownLocation(context);
    }

    @Override
    public void requestLocationUpdatesContinuous(Context context, boolean gpsEnable, long minTime, float minDistance, LBSLocationListener l) {
        String bizType = null;
        if (l != null) {
            // A listener of class MyListener therefore reports its fully qualified class name as
            // bizType; a null listener gives a null bizType, and null is still forwarded as the
            // listener.
            bizType = l.getClass().getName();
        }
        requestLocationUpdatesContinuous(context, gpsEnable, minTime, minDistance, l, bizType);
    }

    @Override
    public void requestLocationUpdatesContinuous(Context context, boolean gpsEnable, long minTime, float minDistance, LBSLocationListener l, String bizType, boolean needSpeed, String isForH5) {
    	if (null == mLocationProxyInterface) {
			LoggerFactory.getTraceLogger().error(TAG, "requestLocationUpdatesContinuous, mLocationProxyInterface == null");
			return;
		}
    	mLocationProxyInterface.requestLocationUpdatesContinuous(context, gpsEnable, minTime, minDistance, l, bizType, needSpeed, isForH5);
    }

    @Override
    public void requestLocationUpdatesContinuous(Context context, boolean gpsEnable, long minTime, float minDistance, LBSLocationListener l, String bizType) {
        // Fills in needSpeed false and isForH5 "F" before reaching the forwarding overload.
        requestLocationUpdatesContinuous(context, gpsEnable, minTime, minDistance, l, bizType, false, "F");
    }
    
    @Override
    public void removeUpdatesContinuous(Context context, LBSLocationListener l) {
    	if (null == mLocationProxyInterface) {
			LoggerFactory.getTraceLogger().error(TAG, "removeUpdatesContinuous, mLocationProxyInterface == null");
			return;
		}
    	mLocationProxyInterface.removeUpdatesContinuous(context, l);
    }

    @Override
    public boolean isEnable() {
    	if (null == mLocationProxyInterface) {
			LoggerFactory.getTraceLogger().error(TAG, "isEnable, mLocationProxyInterface == null");
			// Without an inner implementation, callers are told location is enabled.
			return true;
		}
    	return mLocationProxyInterface.isEnable();
    }

    @Override
    public void setEnable(boolean b) {
    	if (null == mLocationProxyInterface) {
			LoggerFactory.getTraceLogger().error(TAG, "setEnable, mLocationProxyInterface == null");
			return;
		}
    	mLocationProxyInterface.setEnable(b);
    }

	@Override
	public void requestOnceLocation(Context hostContext, LBSLocationListener listener, String bizType, String isForH5, long miniInterval,
			long overTime, boolean needAddress, boolean needSpeed, boolean gpsEnable, boolean wifiScan, boolean locationFromAmapApp) {
		// locationFromAmapApp is not forwarded; unlike the deprecated isAmapApp overload, nothing
		// is set on the inner object.
		doRequestLocationUpdates(hostContext, gpsEnable, listener, miniInterval, overTime, needAddress, bizType, needSpeed, isForH5, wifiScan);
	}

	@Override
	public LBSLocation getLastKnownLocation(Context hostContext, LBSLocationRequest request) {
		// The request argument is ignored; the result is the same as the one-argument overload.
		return getLastKnownLocation(hostContext);
	}

	@Override
	public void requestContinueLocation(Context hostContext, LBSLocationListener listener, String bizType, String isForH5, long minTime,
			float minDistance, boolean gpsEnable, boolean needSpeed) {
		// Reorders the arguments into the eight-argument continuous overload, which does the null
		// check and forwarding.
		requestLocationUpdatesContinuous(hostContext, gpsEnable, minTime, minDistance, listener, bizType, needSpeed, isForH5);
	}

}
