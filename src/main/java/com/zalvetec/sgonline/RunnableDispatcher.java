/*
 * Runs one deferred action on target, chosen by kind. Target is cast to the type that kind
 * expects, so a mismatched pair throws ClassCastException only when run. Most kinds call a static
 * runDeferred, kind 7 starts a ConfettiView, and any value outside 0 to 9 delivers a WalletBus
 * event.
 */
package com.zalvetec.sgonline;

/** Runnable that runs one of several deferred tasks on its target, chosen by {@code kind}. */
public final class RunnableDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 3 calls getToken on the listener's activity and swallows any failure; kind 4
        // finishes the UpdateActivity only when it is in forced mode.
        switch (this.kind) { case 0 -> BackToLogin.runDeferred((BackToLogin) this.target); case 1 -> MpinPromptAgain.runDeferred((MpinPromptAgain) this.target); case 2 -> Mpin.Sheet.runDeferred((Mpin.Sheet) this.target); case 3 -> { SplashDataListener listener = (SplashDataListener) this.target; try { listener.activity.getToken(); } catch (Exception ignored) {} } case 4 -> { UpdateCallback callback = (UpdateCallback) this.target; if (UpdateActivity.isForced(callback.activity)) callback.activity.finish(); } case 5 -> BetClock.runDeferred((BetClock) this.target); case 6 -> ChartActivity.runDeferred((ChartActivity) this.target); case 7 -> ((ConfettiView) this.target).start(); case 8 -> Login.runDeferred((Login) this.target); case 9 -> SupportFab.runDeferred((SupportFab) this.target); default -> WalletBus.deliver((WalletBus.Event) this.target); };
    }

}
