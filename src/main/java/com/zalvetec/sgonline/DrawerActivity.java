/*
 * Lays out two buttons in code, each opening another screen. An insets listener on the root pads
 * the column below the status bar, through the applyInsets handler at the end.
 */
package com.zalvetec.sgonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** The home screen that sign-in opens: the time table and the update check. */
public class DrawerActivity extends ShreeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(opener("Time table", TimeTableActivity.class));
        root.addView(opener("Check for update", UpdateActivity.class));
        // The listener gets the root's top padding, which is read before any insets have been
        // applied.
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsDispatcher(root.getPaddingTop(), 1));
        setContentView(root);
    }

    /**
     * Each click starts the given screen on top of this one, and this screen stays on the back
     * stack because nothing finishes it.
     */
    private Button opener(String text, Class<?> screen) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> startActivity(new Intent(this, screen)));
        return button;
    }

    static WindowInsetsCompat applyInsets(int target, View v, WindowInsetsCompat insets) {
        return SystemBars.padBelowStatusBar(target, v, insets);
    }
}
