package com.zalvetec.sgonline;

/** Password reset: a screen of the larger app, whose own work is not in these files. */
public class ForgotPasswordActivity extends ShreeActivity {
}
