package com.zalvetec.sgonline;

/** Deferred step on Login: opens the MPIN prompt again. */
final class Login$4 {
    final Login login;

    Login$4(Login login) {
        this.login = login;
    }

    static void runDeferred(Login$4 step) {
        Login.resetMpinShown(step.login);
        Login.promptMpin(step.login);
    }
}
