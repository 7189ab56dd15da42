package com.zalvetec.sgonline.api.files;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvetec.sgonline.DevGate;
import com.zalvetec.sgonline.SplashActivity;
import com.zalvetec.sgonline.api.response.GetUPI;

import java.util.Arrays;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** API base URLs: the current one, and the spares that the version reply lists. */
public final class Bases {

    private Bases() {}

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bases", Context.MODE_PRIVATE);
    }

    /** The saved base, else the app's default. */
    public static String current(Context context) {
        return prefs(context).getString("current", SplashActivity.BASES_URL);
    }

    /** Keeps the comma-separated spare bases of the version reply. */
    public static void saveSpares(Context context, String spares) {
        if (spares != null) prefs(context).edit().putString("spares", spares).apply();
    }

    /** Off the main thread: the first spare that answers a version check becomes the current base. */
    public static String resolveBlocking(Context context) {
        for (String spare : spares(context)) {
            if (!spare.isEmpty() && answers(context, spare)) {
                use(context, spare);
                return spare;
            }
        }
        return null;
    }

    /** When the current base is a spare, goes back to the default base once it answers again. */
    public static void homewardCheck(Context context) {
        String current = current(context);
        if (!Arrays.asList(spares(context)).contains(current)) return;
        new Thread(() -> {
            if (answers(context, SplashActivity.BASES_URL)) use(context, SplashActivity.BASES_URL);
        }, "sg-homeward").start();
    }

    private static String[] spares(Context context) {
        return prefs(context).getString("spares", "").trim().split("\\s*,\\s*");
    }

    private static void use(Context context, String base) {
        prefs(context).edit().putString("current", base).apply();
        SplashActivity.apiBase = base;
    }

    private static boolean answers(Context context, String base) {
        try {
            Response<GetUPI> r = new Retrofit.Builder().baseUrl(base)
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(Api.class)
                    .getVer(DevGate.deviceId(context), DevGate.devOptionsOn(context) ? "1" : "0")
                    .execute();
            return r.isSuccessful() && r.body() != null && "true".equals(r.body().getStatus());
        } catch (Exception e) {
            return false;
        }
    }
}
