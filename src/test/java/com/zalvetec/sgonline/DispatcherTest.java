/*
 * Drives InsetsDispatcher and RunnableDispatcher by their numeric kinds. The tests cover window
 * insets turned into view padding, kind 8 signing in from saved credentials on a real Login
 * screen, and kind 5 running a BetClock countdown. Each test builds its own views or screen under
 * Robolectric and turns the main looper by hand, so posted work runs only when the test lets it.
 */
package com.zalvetec.sgonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest extends Host {

    @Test
    public void insetsKindPadsBelowTheStatusBar() {
        View v = new View(app);
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 63, 0, 0)).build();
        new InsetsDispatcher(16, 1).onApplyWindowInsets(v, insets);
        // The expected 79 is the 63 px top system-bar inset plus the 16 passed to the dispatcher.
        assertEquals(79, v.getPaddingTop());
    }

    @Test
    public void kind8SignsInWithTheSavedCredentials() {
        prefs("onboarding_seen", true);
        prefs("umob", "9876543210");
        prefs("strp", "secret");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.user_password)).setText("");
        // The password box is emptied first, so reaching DrawerActivity shows that kind 8 used the
        // saved umob and strp values rather than the typed field.
        new RunnableDispatcher(8, login).run();
        assertEquals(DrawerActivity.class, follow(login).getClass());
    }

    @Test
    public void kind5CountsDownUntilClosed() throws InterruptedException {
        TextView view = new TextView(app);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        // With 1500 ms left, the first text reads 00:00:02 rather than 00:00:01, so a partial
        // second counts as a whole one.
        new RunnableDispatcher(5, new BetClock(view, System.currentTimeMillis() + 1500)).run();
        assertEquals("Closes in 00:00:02", view.getText().toString());
        // The deadline is wall-clock time, so each round sleeps real time as well as advancing the
        // looper a second; 20 rounds of 250 ms give about 5 s before the final assert fails.
        for (int i = 0; i < 20 && !view.getText().toString().equals("Betting closed"); i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("Betting closed", view.getText().toString());
        // An idle looper after closing shows the clock posts no further ticks once betting has
        // closed.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
