package com.zalvetec.sgonline;

import android.content.Intent;

/** Carries a deep link from one screen's intent to the next. */
public final class DeepLinks {

    private DeepLinks() {}

    public static Intent carry(Intent from, Intent to) {
        if (from != null && from.getData() != null) to.setData(from.getData());
        return to;
    }
}
