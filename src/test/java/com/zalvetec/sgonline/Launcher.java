/*
 * Starts SplashActivity from a launcher intent against stubs/backend/data.json rather than the
 * test resources. It follows the splash to the screen the app opens next and prints that screen's
 * class, title and visible text.
 */
package com.zalvetec.sgonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command (mvn -q test -Dtest=Launcher): starts the app as the launcher does and prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class Launcher extends Host {

    @Override
    protected String dataFile() {
        // Host.startHost reads this before starting the backend, so the override changes the data
        // served for this run only.
        return "stubs/backend/data.json";
    }

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Activity screen = follow(splash);
        // One more idle lets work that the new screen posted during start run before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View v) {
        // A hidden view ends the walk for its whole subtree, so text inside a gone container is
        // never printed. Empty TextViews are skipped, and children print depth-first in layout
        // order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
