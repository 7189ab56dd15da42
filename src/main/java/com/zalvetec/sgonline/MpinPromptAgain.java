package com.zalvetec.sgonline;

/** Deferred step on Login: opens the MPIN prompt again. */
final class MpinPromptAgain {
    final Login login;

    MpinPromptAgain(Login login) {
        this.login = login;
    }

    static void runDeferred(MpinPromptAgain step) {
        Login.resetMpinShown(step.login);
        Login.promptMpin(step.login);
    }
}
