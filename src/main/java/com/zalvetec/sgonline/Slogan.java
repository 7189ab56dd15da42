/*
 * Stores the version reply's slogan in default shared preferences and puts it on a text view.
 * Before any save, the view gets the empty string.
 */
package com.zalvetec.sgonline;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

/** The slogan of the version reply, shown on the login screen. */
public final class Slogan {

    private Slogan() {}

    public static void save(Context context, String slogan) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("slogan", slogan).apply();
    }

    public static void apply(TextView view) {
        // A null view is skipped, so callers may pass a view that can be absent.
        if (view == null) return;
        view.setText(PreferenceManager.getDefaultSharedPreferences(view.getContext()).getString("slogan", ""));
    }
}
