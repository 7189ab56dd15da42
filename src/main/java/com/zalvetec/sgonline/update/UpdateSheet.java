/*
 * Shows a dialog that can't be cancelled, naming the new version. Update opens the download URL
 * with ACTION_VIEW. Later appears only when canSkip is true and then runs onSkip. show returns a
 * wrapper, so a dismiss action can be chained on.
 */
package com.zalvetec.sgonline.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/** Offers a newer build: Update opens its download URL, Later (when the update may be skipped) goes on. */
public final class UpdateSheet {

    private final AlertDialog dialog;

    private UpdateSheet(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static UpdateSheet show(Activity activity, int versionCode, String url, String versionName,
                                   boolean canSkip, Runnable onSkip) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("Version " + versionName + " (" + versionCode + ") is available.")
                .setCancelable(false)
                .setPositiveButton("Update", (d, w) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        // With canSkip false, Update is the only button, so the user can only leave through it.
        if (canSkip) b.setNegativeButton("Later", (d, w) -> onSkip.run());
        // b.show() creates and shows the dialog, so onDismiss later sets its listener on a dialog
        // already on screen.
        return new UpdateSheet(b.show());
    }

    public UpdateSheet onDismiss(Runnable action) {
        // Replaces any earlier dismiss listener. It also runs after either button's click, because
        // AlertDialog buttons close the dialog.
        dialog.setOnDismissListener(d -> action.run());
        return this;
    }
}
