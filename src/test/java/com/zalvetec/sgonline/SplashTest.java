/*
 * Checks the start-up path of SplashActivity: version check then Login, an update sheet that can
 * be put off, backoff and a move to a spare base, the offline message with retry, the
 * developer-options gate, and onboarding that keeps a deep link. Tests set the outcome before
 * start() by editing backend.data, stopping the backend or pointing at dead bases. They then wait
 * on started intents, since the version check goes over real HTTP.
 */
package com.zalvetec.sgonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvetec.sgonline.api.files.Bases;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends Host {

    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Lets time pass on the main looper (the backoff) and on the network, until done. */
    private static void passTimeUntil(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    @Test
    public void currentVersionOpensLogin() {
        prefs("onboarding_seen", true);
        assertEquals(Login.class, follow(start()).getClass());
    }

    @Test
    public void newerVersionOffersUpdateAndLaterGoesOn() {
        prefs("onboarding_seen", true);
        // getVer sends this code as its message; 14 must be above the app's build for the update
        // sheet to show.
        backend.data.getAsJsonObject("version").addProperty("code", "14");
        SplashActivity splash = start();
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is started while the sheet is up, so the splash waits for the choice before
        // going on.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        sheet.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Login.class, follow(splash).getClass());
    }

    @Test
    public void failuresBackOffThenMoveToASpareThatAnswers() throws Exception {
        prefs("onboarding_seen", true);
        pointAt(deadBase());
        // Each deadBase call opens its own free port, so the current base and the first spare are
        // two different dead bases, tried before the live one.
        Bases.saveSpares(app, deadBase() + "," + backend.base());
        // uptimeMillis follows the looper clock that idleFor advances, so the elapsed time below
        // is backoff time, not real time.
        long began = SystemClock.uptimeMillis();
        SplashActivity splash = start();
        Intent[] next = {null};
        passTimeUntil(() -> (next[0] = shadowOf(splash).peekNextStartedActivity()) != null);
        assertTrue("1 s, 2 s and 4 s of backoff", SystemClock.uptimeMillis() - began >= 7000);
        assertEquals(Login.class.getName(), next[0].getComponent().getClassName());
        // The spare that answered is saved as the new current base.
        assertEquals(backend.base(), Bases.current(app));
    }

    @Test
    public void nothingAnswersShowsOfflineAndRetryChecksAgain() throws Exception {
        prefs("onboarding_seen", true);
        String base = backend.base();
        // The stored base still names this port, but nothing listens there and no spares are
        // saved.
        backend.stop();
        SplashActivity splash = start();
        Button retry = splash.findViewById(R.id.splash_retry);
        passTimeUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.splash_offline), ((TextView) splash.findViewById(R.id.splash_status)).getText().toString());

        // Restarting on the same port makes the stored base answer again without changing any
        // setting.
        backend = new Backend(Path.of(dataFile()), URI.create(base).getPort()); // the server is back
        retry.performClick();
        assertEquals(Login.class, follow(splash).getClass());
    }

    @Test
    public void developerOptionsOpenTheGateUnlessAllowed() {
        prefs("onboarding_seen", true);
        // getVer also sends dev_allow from the version row; the test expects the test data not to
        // allow developer options.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        SplashActivity splash = start();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
    }

    @Test
    public void onboardingContinuesToLoginWithTheDeepLink() {
        // onboarding_seen is not set here, so onboarding comes before Login.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sg.example/game/42"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Activity onboarding = follow(splash);
        assertEquals(OnboardingActivity.class, onboarding.getClass());
        ((ViewGroup) onboarding.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(Login.class, follow(onboarding).getClass());
        // The game id 42 from the link's path is expected to reach Login, which shows it as a
        // toast.
        assertEquals("42", ShadowToast.getTextOfLatestToast());
        assertFalse(Onboarding.shouldShow(app));
    }
}
