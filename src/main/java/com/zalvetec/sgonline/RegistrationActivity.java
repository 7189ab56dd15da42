package com.zalvetec.sgonline;

/** Sign-up: a screen of the larger app, whose own work is not in these files. */
public class RegistrationActivity extends ShreeActivity {
}
