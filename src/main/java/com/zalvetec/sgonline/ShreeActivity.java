package com.zalvetec.sgonline;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Base activity of the app's screens: the app's default bars. */
public class ShreeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBars.legacy(this);
    }
}
