package com.zalvetec.sgonline;

import android.widget.TextView;

import java.util.Locale;

/** Counts down to a game's close time, once a second, until betting closes. */
final class BetClock {
    final TextView view;
    /** Close time, in {@link System#currentTimeMillis()} terms. */
    final long closeAt;

    BetClock(TextView view, long closeAt) {
        this.view = view;
        this.closeAt = closeAt;
    }

    static void runDeferred(BetClock clock) {
        long left = (clock.closeAt - System.currentTimeMillis() + 999) / 1000;
        if (left <= 0) {
            clock.view.setText("Betting closed");
            return;
        }
        clock.view.setText(String.format(Locale.US, "Closes in %02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
        clock.view.postDelayed(new RunnableDispatcher(5, clock), 1000);
    }
}
