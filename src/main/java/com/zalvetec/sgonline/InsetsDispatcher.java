/*
 * Routes a window-insets pass to one of nine screens' static applyInsets handlers, chosen by kind.
 * It passes target, the view and the insets through unchanged and returns whatever that handler
 * returns. Kinds 0 to 7 map to fixed screens, and any other value, not only 8, falls through to
 * SupportChatActivity.
 */
package com.zalvetec.sgonline;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Window-insets listener that forwards to the insets handler of the screen chosen by {@code kind}. */
public final class InsetsDispatcher implements OnApplyWindowInsetsListener {
    public final int kind;
    public final int target;

    /**
     * The argument order is target then kind, the reverse of RunnableDispatcher's constructor, so
     * callers must not swap the two ints.
     */
    public InsetsDispatcher(int target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return switch (this.kind) { case 0 -> CheckinActivity.applyInsets(this.target, v, insets); case 1 -> DrawerActivity.applyInsets(this.target, v, insets); case 2 -> IdeaActivity.applyInsets(this.target, v, insets); case 3 -> MarketChartsActivity.applyInsets(this.target, v, insets); case 4 -> NotificationSettingsActivity.applyInsets(this.target, v, insets); case 5 -> PassbookActivity.applyInsets(this.target, v, insets); case 6 -> ReferralActivity.applyInsets(this.target, v, insets); case 7 -> SecurityActivity.applyInsets(this.target, v, insets); default -> SupportChatActivity.applyInsets(this.target, v, insets); };
    }
}
