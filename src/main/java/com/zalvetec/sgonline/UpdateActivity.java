package com.zalvetec.sgonline;

import android.os.Bundle;
import android.widget.Toast;

import com.zalvetec.sgonline.api.files.UrlFile;

/** Checks for a newer build; {@link UpdateCallback} handles the reply. */
public class UpdateActivity extends ShreeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UrlFile.getInstance1().getMyApi1()
                .getVer(DevGate.deviceId(this), DevGate.devOptionsOn(this) ? "1" : "0")
                .enqueue(new UpdateCallback(this, getIntent().getStringExtra("legacyUrl")));
    }

    /** The update must be taken: the sheet offers no Later. */
    static boolean isForced(UpdateActivity activity) {
        return activity.getIntent().getBooleanExtra("forced", false);
    }

    static void onCheckFailed(UpdateActivity activity) {
        Toast.makeText(activity, "Couldn't check for updates", Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
