package com.zalvetec.sgonline;

import android.content.Context;
import android.preference.PreferenceManager;

/** The FCM token that Login saves, and the session id built from it. */
public final class SessionIds {

    private SessionIds() {}

    public static String lastToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("token", "");
    }

    public static String of(Context context, String deviceId, String token) {
        return deviceId + token;
    }
}
