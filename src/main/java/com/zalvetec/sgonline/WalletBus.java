package com.zalvetec.sgonline;

import android.content.Context;
import android.preference.PreferenceManager;

/** Hands a new wallet balance to the saved session. */
final class WalletBus {

    private WalletBus() {}

    static final class Event {
        final Context context;
        final String wallet;

        Event(Context context, String wallet) {
            this.context = context;
            this.wallet = wallet;
        }
    }

    /** Keeps the balance as the "wallet" value that sign-in saves. */
    static void deliver(Event event) {
        PreferenceManager.getDefaultSharedPreferences(event.context).edit().putString("wallet", event.wallet).apply();
    }
}
