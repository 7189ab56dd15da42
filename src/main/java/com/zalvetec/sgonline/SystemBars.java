package com.zalvetec.sgonline;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * System-bar styling helpers: status and navigation bar colour and icon contrast.
 *
 * <ul>
 *   <li><b>{@link #edgeToEdge}</b> — content drawn behind transparent bars.</li>
 *   <li><b>{@link #match}</b> — transparent bars over the screen's own background colour.</li>
 *   <li><b>{@link #legacy}</b> — opaque bars in the toolbar and background colours.</li>
 * </ul>
 */
public final class SystemBars {

    private SystemBars() {}

    /**
     * Draws the content behind transparent status and navigation bars
     * ({@link WindowCompat#setDecorFitsSystemWindows} off), with light bar appearance.
     */
    public static void edgeToEdge(Activity host) {
        if (host == null) return;
        Window window = host.getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }

        WindowInsetsControllerCompat c =
                WindowCompat.getInsetsController(window, window.getDecorView());
        c.setAppearanceLightStatusBars(true);
        c.setAppearanceLightNavigationBars(true);
    }

    /**
     * MATCH-CANVAS mode — the window background takes the screen's canvas colour and the
     * bars are transparent over it, so the screen reads as one sheet. Icon contrast follows
     * the current night mode read from the resources' uiMode.
     *
     * @param host          the Activity whose Window is decorated
     * @param canvasColorId the screen's background colour resource
     * @param lightStatusBarIcons true if the status bar should use the light appearance
     *                            (dark icons) in day mode; night mode always uses light icons.
     */
    public static void match(Activity host, int canvasColorId, boolean lightStatusBarIcons) {
        if (host == null) return;
        Window window = host.getWindow();
        int canvasArgb = ContextCompat.getColor(host, canvasColorId);

        window.getDecorView().setBackgroundColor(canvasArgb);

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Transparent bars show the canvas colour painted beneath them.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }

        boolean nightMode = (host.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;

        WindowInsetsControllerCompat c =
                WindowCompat.getInsetsController(window, window.getDecorView());
        boolean dark = lightStatusBarIcons && !nightMode;
        c.setAppearanceLightStatusBars(dark);
        c.setAppearanceLightNavigationBars(!nightMode);
    }

    /**
     * Opaque bars: the status bar in the toolbar colour and the navigation bar in the
     * background colour, both with light bar appearance.
     */
    public static void legacy(Activity host) {
        if (host == null) return;
        Window window = host.getWindow();
        int maroon = ContextCompat.getColor(host, R.color.ds_toolbar);

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(maroon);
        window.setNavigationBarColor(ContextCompat.getColor(host, R.color.ds_bg));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {                   // gesture/3-button scrim noise
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }

        WindowInsetsControllerCompat c =
                WindowCompat.getInsetsController(window, window.getDecorView());
        c.setAppearanceLightStatusBars(true);
        c.setAppearanceLightNavigationBars(true);
    }

    /** Pads the view below the status bar (its own top padding {@code target} plus the bars' top inset). */
    public static WindowInsetsCompat padBelowStatusBar(int target, View v, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
        v.setPadding(v.getPaddingLeft(), target + top, v.getPaddingRight(), v.getPaddingBottom());
        return insets;
    }
}
