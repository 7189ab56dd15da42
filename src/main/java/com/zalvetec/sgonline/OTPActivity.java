package com.zalvetec.sgonline;

/** Device verification by key: a screen of the larger app, whose own work is not in these files. */
public class OTPActivity extends ShreeActivity {
}
