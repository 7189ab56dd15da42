/*
 * Wraps an AlertDialog.Builder in chained setters. The constructor or a factory sets the title,
 * message and button add to the builder, and show builds and displays the dialog.
 */
package com.zalvetec.sgonline;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** A dialog that reports how an action ended. */
public final class ResultDialog {

    private final AlertDialog.Builder builder;

    ResultDialog(Context context, String title) {
        builder = new AlertDialog.Builder(context).setTitle(title);
    }

    public static ResultDialog success(Context context) {
        return new ResultDialog(context, "Done");
    }

    /**
     * Builds and shows the dialog at once, with an OK button that only closes it.
     */
    public static void error(Context context, String message) {
        new ResultDialog(context, "Error").message(message)
                .button(context.getString(android.R.string.ok), null).show();
    }

    public ResultDialog title(String title) {
        builder.setTitle(title);
        return this;
    }

    public ResultDialog message(String message) {
        builder.setMessage(message);
        return this;
    }

    public ResultDialog button(String text, Runnable onClick) {
        // A null onClick still gives a working button, and the dialog closes itself after the
        // click. Calling button again replaces the positive button.
        builder.setPositiveButton(text, (d, which) -> {
            if (onClick != null) onClick.run();
        });
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }
}
