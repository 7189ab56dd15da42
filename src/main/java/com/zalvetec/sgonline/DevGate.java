package com.zalvetec.sgonline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

/** Developer-options gate: the server decides whether a device with developer options on may go on. */
public final class DevGate {

    private DevGate() {}

    @SuppressLint("HardwareIds")
    public static String deviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean devOptionsOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static void setAllowed(Context context, boolean allowed) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dev_allowed", allowed).apply();
    }

    /** Where the user turns developer options off. */
    public static Intent gateIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
    }
}
