package com.zalvetec.sgonline;

import android.app.Activity;
import android.content.Intent;

/** Deferred step after a new password is confirmed: back to Login. */
final class BackToLogin {
    final Activity activity;

    BackToLogin(Activity activity) {
        this.activity = activity;
    }

    static void runDeferred(BackToLogin step) {
        step.activity.startActivity(new Intent(step.activity, Login.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        step.activity.finish();
    }
}
