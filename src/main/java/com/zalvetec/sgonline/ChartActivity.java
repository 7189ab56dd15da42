package com.zalvetec.sgonline;

/** A chart screen of the larger app; here only its deferred close. */
public class ChartActivity extends ShreeActivity {

    static void runDeferred(ChartActivity activity) {
        activity.finish();
    }
}
