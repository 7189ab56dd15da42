package com.zalvetec.sgonline.api.files;

import android.os.Handler;
import android.os.Looper;

import com.zalvetec.sgonline.SplashActivity;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The one Retrofit client on the API base in {@link SplashActivity#apiBase}; callbacks land on the main thread. */
public final class UrlFile {

    private static UrlFile instance;

    private final String base;
    private final Api api;

    private UrlFile(String base) {
        this.base = base;
        Handler main = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(base)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }

    /** The client on the current API base, built again when that base has changed. */
    public static synchronized UrlFile getInstance1() {
        if (instance == null || !instance.base.equals(SplashActivity.apiBase)) {
            instance = new UrlFile(SplashActivity.apiBase);
        }
        return instance;
    }

    public Api getMyApi1() {
        return api;
    }
}
