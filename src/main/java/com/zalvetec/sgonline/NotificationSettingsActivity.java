package com.zalvetec.sgonline;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

/** A screen of the larger app; here only its insets handler, which {@link InsetsDispatcher} calls. */
public class NotificationSettingsActivity extends ShreeActivity {

    static WindowInsetsCompat applyInsets(int target, View v, WindowInsetsCompat insets) {
        return SystemBars.padBelowStatusBar(target, v, insets);
    }
}
