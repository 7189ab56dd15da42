package com.zalvetec.sgonline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** The host's part, as a device and this machine would do it: the backend stand-in, the API base setting, Firebase. */
public abstract class Host {

    protected Backend backend;
    protected final Context app = RuntimeEnvironment.getApplication();

    protected String dataFile() {
        return "src/test/resources/backend.json";
    }

    @Before
    public void startHost() throws Exception {
        backend = new Backend(Path.of(dataFile()), 0);
        pointAt(backend.base());
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    @After
    public void stopHost() {
        backend.stop();
        FirebaseApp.clearInstancesForTest();
    }

    /** The API base setting, and the base the app took from it at start. */
    protected void pointAt(String base) {
        app.getSharedPreferences("bases", Context.MODE_PRIVATE).edit().putString("current", base).commit();
        SplashActivity.apiBase = base;
    }

    /** A base on this machine where nothing listens. */
    protected static String deadBase() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    protected void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
        e.commit();
    }

    /** Runs the main looper, with real time for the network, until done. */
    protected static void until(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the screen {@code from} starts next, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        Intent[] next = {null};
        until(() -> {
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null && started.getComponent() != null) next[0] = started; // not a system screen
            return next[0] != null;
        });
        try {
            Class<T> screen = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(screen, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
