package com.zalvetec.sgonline;

import android.view.View;

/** The support button, shown after a delay. */
final class SupportFab {
    final View button;

    SupportFab(View button) {
        this.button = button;
    }

    static void runDeferred(SupportFab fab) {
        fab.button.setVisibility(View.VISIBLE);
    }
}
