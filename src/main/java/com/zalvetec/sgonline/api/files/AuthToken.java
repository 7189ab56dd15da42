/*
 * Saves the token under "auth_token" in default shared preferences. apply writes it in the
 * background and replaces any earlier token.
 */
package com.zalvetec.sgonline.api.files;

import android.content.Context;
import android.preference.PreferenceManager;

/** Keeps the access token that login returns. */
public final class AuthToken {

    private AuthToken() {}

    public static void set(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("auth_token", token).apply();
    }
}
