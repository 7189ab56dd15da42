package com.zalvetec.sgonline;

/** The review account's home screen: a screen of the larger app, whose own work is not in these files. */
public class MainDActivity extends ShreeActivity {
}
