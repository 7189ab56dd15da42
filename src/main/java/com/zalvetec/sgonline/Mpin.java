/*
 * Keeps a short PIN in default shared preferences and runs two dialogs around it. askDialog checks
 * an entry against the saved PIN. setDialog asks for a new PIN twice and saves it only when both
 * entries match. Both build a Sheet, which inflates the entry layout, wires Cancel and the
 * optional Forgot button and shows itself at once; each then gets its check through onVerify.
 */
package com.zalvetec.sgonline;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.function.Consumer;

/** The MPIN: a short PIN that signs in with the saved credentials. */
public final class Mpin {

    private Mpin() {}

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** An MPIN is set. */
    public static boolean isOn(Context context) {
        // The default is the empty string, so an absent or empty value both mean no MPIN.
        return !prefs(context).getString("mpin", "").isEmpty();
    }

    /** Asks for the MPIN: right runs onOk, wrong shows an error, empty a hint. */
    public static void askDialog(Activity activity, String mobile, Runnable onOk, Runnable onCancel, Runnable onForgot) {
        Sheet sheet = new Sheet(activity, "Enter the MPIN for " + mobile, onCancel, onForgot);
        sheet.onVerify(pin -> {
            // If no MPIN is saved, no entry matches, because onVerify never passes an empty PIN.
            // On a mismatch the dialog stays open for another try.
            if (pin.equals(prefs(activity).getString("mpin", ""))) {
                sheet.dialog.dismiss();
                onOk.run();
            } else {
                sheet.error.setText("Wrong MPIN");
            }
        });
    }

    /** Asks for a new MPIN twice; when both match it is kept and onDone runs. */
    public static void setDialog(Activity activity, Runnable onDone, Runnable onCancel) {
        Sheet sheet = new Sheet(activity, "Enter a new MPIN", onCancel, null);
        // A one-element array, so the lambda can keep the first entry between clicks. Null means
        // the next entry is the first.
        String[] first = {null};
        sheet.onVerify(pin -> {
            // The field is cleared after every entry: a first entry, a match or a mismatch.
            sheet.input.setText("");
            if (first[0] == null) {
                first[0] = pin;
                sheet.sub.setText("Enter the new MPIN again");
            } else if (first[0].equals(pin)) {
                prefs(activity).edit().putString("mpin", pin).apply();
                sheet.dialog.dismiss();
                onDone.run();
            } else {
                // A mismatch starts over. For example, 1234 then 1243 resets the prompt to a first
                // entry instead of asking for the second again.
                first[0] = null;
                sheet.sub.setText("Enter a new MPIN");
                sheet.error.setText("The MPINs don't match");
            }
        });
    }

    /** The MPIN dialog. */
    public static final class Sheet {
        final AlertDialog dialog;
        final TextView sub, error;
        final EditText input;
        final View verify;

        Sheet(Activity activity, String title, Runnable onCancel, Runnable onForgot) {
            // Inflated with no parent, because the AlertDialog supplies the window.
            View content = LayoutInflater.from(activity).inflate(R.layout.dialog_otp_entry, null, false);
            sub = content.findViewById(R.id.otp_sub);
            input = content.findViewById(R.id.otp_input);
            error = content.findViewById(R.id.otp_error);
            verify = content.findViewById(R.id.otp_verify);
            sub.setText(title);
            // Not cancelable, so Back and outside taps leave it open. It closes through the cancel
            // view, a passed check or the Forgot button.
            AlertDialog.Builder b = new AlertDialog.Builder(activity).setView(content).setCancelable(false);
            if (onForgot != null) b.setNeutralButton("Forgot MPIN?", (d, w) -> onForgot.run());
            dialog = b.create();
            // A transparent window background, so only the inflated layout's own background shows.
            if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            content.findViewById(R.id.otp_cancel).setOnClickListener(v -> {
                dialog.dismiss();
                if (onCancel != null) onCancel.run();
            });
            // Posted on the input once the dialog is shown, so focus and keyboard wait until the
            // dialog's views are attached.
            dialog.setOnShowListener(d -> input.post(new RunnableDispatcher(2, this)));
            // The dialog is already on screen when the constructor returns, and the verify view
            // has no listener until onVerify is called.
            dialog.show();
        }

        private void onVerify(Consumer<String> check) {
            verify.setOnClickListener(v -> {
                // Entries are trimmed, so one made only of spaces counts as empty and gets the
                // hint.
                String pin = input.getText().toString().trim();
                if (pin.isEmpty()) {
                    error.setText("Enter your MPIN");
                    return;
                }
                error.setText("");
                check.accept(pin);
            });
        }

        /** Focuses the MPIN field and shows the keyboard. */
        static void runDeferred(Sheet sheet) {
            sheet.input.requestFocus();
            InputMethodManager imm = (InputMethodManager) sheet.input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            if (imm != null) imm.showSoftInput(sheet.input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
