// Stand-in for the location SDK's implementation that the location manager proxy loads by name.
// Positions come from Android's LocationManager (network, and GPS where a request allows it); the
// area code comes from a reverse-geocode server (the map vendor's, which can't be had here), asked
// over HTTP at REGEO_HOST, or at the URL of the system property manufacture.backend when it is set.
package com.alipay.mobilelbs.biz.core.deprecated;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.common.lbs.ReGeocodeResult;
import com.alipay.mobile.framework.service.LBSLocationProxyInterface;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LBSLocationProxyInner implements LBSLocationProxyInterface {

    /** No location provider is on, or locating is switched off. */
    public static final int ERROR_NO_PROVIDER = 12;
    /** No position came within the request's time. */
    public static final int ERROR_TIMEOUT = 13;

    private static final String TAG = "LBSLocationProxyInner";
    private static final String REGEO_HOST = "https://regeo.example";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // the Android listener of each running request
    private final Map<LBSLocationListener, LocationListener> mRequests = new ConcurrentHashMap<>();
    private volatile boolean mEnable = true;

    @Override
    public void setSdkLocationFailedisFromAPP(boolean fromApp) {
        // there is no map app here to take over a failed location
    }

    /**
     * Answers once: with the newest known position when it is younger than miniInterval, else with
     * the first one that comes within overTime; with its address when needAddress.
     */
    @Override
    public void doRequestLocationUpdates(Context context, boolean hasGpsEnabled, LBSLocationListener listener, long miniInterval,
            long overTime, boolean needAddress, String bizType, boolean needSpeed, String isForH5, boolean wifiscan) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = providers(manager, hasGpsEnabled);
        if (providers.isEmpty()) {
            mMainHandler.post(() -> listener.onLocationFailed(ERROR_NO_PROVIDER));
            return;
        }
        Location last = newest(manager, providers);
        if (last != null && System.currentTimeMillis() - last.getTime() < miniInterval) {
            deliver(listener, last, needAddress);
            return;
        }
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                LocationListener request = mRequests.remove(listener);
                if (request != null) {
                    manager.removeUpdates(request);
                    listener.onLocationFailed(ERROR_TIMEOUT);
                }
            }
        };
        LocationListener request = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (mRequests.remove(listener, this)) {
                    manager.removeUpdates(this);
                    mMainHandler.removeCallbacks(timeout);
                    deliver(listener, location, needAddress);
                }
            }
        };
        start(manager, providers, 0, 0, listener, request);
        mMainHandler.postDelayed(timeout, overTime);
    }

    @Override
    public void removeUpdates(Context context, LBSLocationListener listener) {
        LocationListener request = mRequests.remove(listener);
        if (request != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(request);
        }
    }

    /** The newest position any provider knows, without address; null when there is none. */
    @Override
    public LBSLocation getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = newest(manager, providers(manager, true));
        return last == null ? null : new LBSLocation(last.getLatitude(), last.getLongitude(), null, null);
    }

    /** Every position that comes, without address, until removeUpdatesContinuous. */
    @Override
    public void requestLocationUpdatesContinuous(Context context, boolean gpsEnable, long minTime, float minDistance,
            LBSLocationListener listener, String bizType, boolean needSpeed, String isForH5) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = providers(manager, gpsEnable);
        if (providers.isEmpty()) {
            mMainHandler.post(() -> listener.onLocationFailed(ERROR_NO_PROVIDER));
            return;
        }
        start(manager, providers, minTime, minDistance, listener,
                location -> listener.onLocationUpdate(new LBSLocation(location.getLatitude(), location.getLongitude(), null, null)));
    }

    @Override
    public void removeUpdatesContinuous(Context context, LBSLocationListener listener) {
        removeUpdates(context, listener);
    }

    @Override
    public boolean isEnable() {
        return mEnable;
    }

    @Override
    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    /** The enabled providers a request may use: network, and GPS when allowed; none while switched off. */
    private List<String> providers(LocationManager manager, boolean gps) {
        List<String> providers = new ArrayList<>();
        for (String provider : manager.getProviders(true)) {
            if (mEnable && (LocationManager.NETWORK_PROVIDER.equals(provider) || gps && LocationManager.GPS_PROVIDER.equals(provider))) {
                providers.add(provider);
            }
        }
        return providers;
    }

    private static Location newest(LocationManager manager, List<String> providers) {
        Location newest = null;
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private void start(LocationManager manager, List<String> providers, long minTime, float minDistance,
            LBSLocationListener listener, LocationListener request) {
        LocationListener old = mRequests.put(listener, request);
        if (old != null) {
            manager.removeUpdates(old);
        }
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, minTime, minDistance, request, Looper.getMainLooper());
        }
    }

    /** Gives the position to the listener on the main thread, after asking for its address if needed. */
    private void deliver(LBSLocationListener listener, Location location, boolean needAddress) {
        if (!needAddress) {
            mMainHandler.post(() -> listener.onLocationUpdate(new LBSLocation(location.getLatitude(), location.getLongitude(), null, null)));
            return;
        }
        new Thread(() -> {
            String adCode = null;
            ReGeocodeResult result = null;
            try {
                JSONObject address = reGeocode(location.getLatitude(), location.getLongitude());
                if (address != null) {
                    adCode = address.getString("adcode");
                    result = new ReGeocodeResult(address.getBoolean("chineseMainLand"));
                }
            } catch (Exception e) {
                Log.w(TAG, "reverse geocode failed", e);
            }
            LBSLocation lbsLocation = new LBSLocation(location.getLatitude(), location.getLongitude(), adCode, result);
            mMainHandler.post(() -> listener.onLocationUpdate(lbsLocation));
        }, "regeo").start();
    }

    /** The address of the position, or null where the server knows none. */
    private static JSONObject reGeocode(double latitude, double longitude) throws Exception {
        String backend = System.getProperty("manufacture.backend");
        URL url = new URL((TextUtils.isEmpty(backend) ? REGEO_HOST : backend) + "/lbs/regeo?latitude=" + latitude + "&longitude=" + longitude);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
