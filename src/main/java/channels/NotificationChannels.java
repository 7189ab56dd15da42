/*
 * Builds the app's two notification channels, each with a fixed id, name and importance. setUp
 * adds the description, lights, vibration and badge settings they share. NotificationChannel needs
 * API 26.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.zalvetec.sgonline.Login;

/** The app's two main notification channels (API 26+). */
public final class NotificationChannels {

    private NotificationChannels() {}

    public static NotificationChannel createDefault() {
        return new NotificationChannel("sg_default", "General", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createGlobal() {
        return new NotificationChannel("sg_global", "Announcements", NotificationManager.IMPORTANCE_HIGH);
    }

    /** The settings both channels share. */
    public static void setUp(NotificationChannel channel) {
        // Run this before the channel is registered, since the platform keeps a registered
        // channel's lights and vibration settings.
        channel.setDescription(Login.CHANNEL_DESC);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setShowBadge(true);
    }
}
