package com.zalvetec.sgonline;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

/** First-run screen: Continue marks onboarding seen and opens Login with the deep link. */
public class OnboardingActivity extends ShreeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button next = new Button(this);
        next.setText("Continue");
        next.setOnClickListener(v -> {
            Onboarding.markSeen(this);
            startActivity(DeepLinks.carry(getIntent(), new Intent(this, Login.class)));
            finish();
        });
        setContentView(next);
    }
}
