package com.zalvetec.sgonline;

import android.app.ProgressDialog;
import android.content.Context;

/** The progress dialog a screen shows while it waits for the server. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
