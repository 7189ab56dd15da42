/*
 * One flag in default shared preferences decides whether onboarding shows. An absent or false flag
 * means show, and markSeen sets it to true, which hides onboarding from then on.
 */
package com.zalvetec.sgonline;

import android.content.Context;
import android.preference.PreferenceManager;

/** Onboarding shows until the user has seen it once. */
public final class Onboarding {

    private Onboarding() {}

    public static boolean shouldShow(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("onboarding_seen", false);
    }

    static void markSeen(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("onboarding_seen", true).apply();
    }
}
