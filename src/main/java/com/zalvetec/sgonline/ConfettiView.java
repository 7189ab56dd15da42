/*
 * A one-shot burst: start makes the view visible and opaque, fades it out over 1.2 seconds, then
 * hides it.
 */
package com.zalvetec.sgonline;

import android.content.Context;
import android.view.View;

/** A celebration burst: shows, fades out, hides. */
public class ConfettiView extends View {

    public ConfettiView(Context context) {
        super(context);
    }

    public void start() {
        setVisibility(VISIBLE);
        setAlpha(1f);
        animate().alpha(0f).setDuration(1200).withEndAction(() -> setVisibility(GONE));
    }
}
