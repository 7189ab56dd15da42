/*
 * Reads the "notifications" switch from default shared preferences, where a missing value counts
 * as on. It then subscribes to Login's topic or unsubscribes from it to match.
 */
package com.zalvetec.sgonline.firebasedir;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvetec.sgonline.Login;

/** The user's saved notification switch (on by default), applied to the central topic. */
public final class NotificationPrefs {

    private NotificationPrefs() {}

    public static void applyTopics(Context context) {
        FirebaseMessaging fcm = FirebaseMessaging.getInstance();
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications", true)) {
            // Subscribing and unsubscribing run asynchronously, and the returned tasks are not
            // awaited here.
            fcm.subscribeToTopic(Login.NOTIFICATION_TOPIC);
        } else {
            fcm.unsubscribeFromTopic(Login.NOTIFICATION_TOPIC);
        }
    }
}
