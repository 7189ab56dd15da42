package com.zalvetec.sgonline.firebasedir;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** The other channels the app's notifications post to, such as the result notification. */
public final class NotificationHelper {

    private NotificationHelper() {}

    public static void ensureAllChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("sg_results", "Results", NotificationManager.IMPORTANCE_HIGH));
    }
}
