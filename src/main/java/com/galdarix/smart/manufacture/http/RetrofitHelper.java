/*
 * Builds Retrofit service proxies that all share one OkHttp client. The client's interceptor
 * attaches the saved login token to each request. getService picks the base URL and lets the
 * system property override the caller's.
 */
package com.galdarix.smart.manufacture.http;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    /**
     * When this system property holds a URL, every service is built on it instead of the host
     * its caller names (all of the app's hosts are one backend).
     */
    public static final String BACKEND_PROPERTY = "manufacture.backend";

    private final OkHttpClient client;

    public RetrofitHelper() {
        client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // The backend knows the user by the login token; a call that sets it itself keeps its own.
                    String token = SPUtils.getInstance().getString("APP_TOKEN");
                    if (request.header("token") == null && !TextUtils.isEmpty(token)) {
                        request = request.newBuilder().header("token", token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
    }

    public <T> T getService(String baseUrl, Class<T> service) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        // A new Retrofit is built on every call. Retrofit rejects a base URL that does not end in
        // '/', whichever source supplies it.
        return new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(backend) ? baseUrl : backend)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
