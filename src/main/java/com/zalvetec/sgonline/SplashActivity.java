/*
 * Runs the launch check: it picks the API base, sends the device id and developer-options flag to
 * the version endpoint, and then either offers an update sheet or moves on to onboarding or login,
 * carrying any deep link. Failed or bodiless replies go through verFailed, which retries on a
 * main-looper handler with doubling delays and then once resolves a new base through
 * Bases.resolveBlocking and starts over. A second exhaustion, or a request that cannot even be
 * built, shows an offline view whose retry button resets both verTries and basesRescued.
 * Separately, geturl and getToken read a credential location from Firebase Database and refresh a
 * scoped Google credential.
 */
package com.zalvetec.sgonline;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.splashscreen.SplashScreen;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvetec.sgonline.api.files.Bases;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.GetUPI;
import com.zalvetec.sgonline.update.UpdateSheet;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launch screen: each successful route out ends in finishAffinity, so this activity does not stay
 * under the next screen.
 */
public class SplashActivity extends ShreeActivity {

    /**
     * Fixed fallback base. onCreate replaces apiBase with Bases.current before any request, and
     * SplashDataListener resets apiBase to this value when database data arrives.
     */
    public static final String BASES_URL = "https://backend.example/api2/index.php/api/";

    // API base URL read by the rest of the app.
    public static String apiBase = BASES_URL;
    /**
     * Set by SplashDataListener from the database's "fcm" child; getToken opens it as a URL and
     * reads a Google credential from it, so it must be set before getToken runs.
     */
    public static String fcmCredentialsUrl;
    /**
     * Set by SplashDataListener from the "ins" child of the database root.
     */
    public static String value2;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Fields from the version reply: vcode from getMessage, parsed as a version code; vtype from
     * getApi_sts, passed on as the version name; v_url from getApi_limit, used as the download
     * URL.
     */
    String vcode, v_url, vtype;

    private FirebaseDatabase database;

    /**
     * Counts failed version attempts since the last reset; onBasesRescued and the offline retry
     * button set it back to zero.
     */
    private int verTries = 0;
    private static final int VER_MAX_TRIES = 4;
    /**
     * Holds the delayed retries on the main looper so they can all be dropped in onDestroy.
     */
    private final Handler verRetry = new Handler(Looper.getMainLooper());
    // After a failed rescue we don't loop forever; show a retry affordance instead.
    private boolean basesRescued = false;
    // Spares from the latest version response, saved in updateApp().
    private String lastSpares = null;

    @Override
    public void onDestroy() {
        // Clearing pending retries here stops a backoff runnable from cloning and resending the
        // request after the activity is gone.
        verRetry.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Install the splash screen before super.onCreate.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getWindow().setStatusBarColor(Color.parseColor("#7A1E1E"));
        getWindow().setNavigationBarColor(Color.parseColor("#7A1E1E"));
        // Dismiss result notification 7301 if it is still showing.
        try { NotificationManagerCompat.from(this).cancel(7301); } catch (Exception ignored) {}

        // The stored base is chosen before the first request, so the version call uses whatever
        // Bases currently holds instead of the fixed default.
        apiBase = Bases.current(this);
        getVer();
    }

    // Builds the version request off the main thread and sends it from the UI thread.
    // Failed responses retry with backoff (see verFailed()); a request that cannot be
    // built at all shows the offline screen.
    private void getVer() {
        // The device id and the developer-options flag ("1" or "0") are read here and captured by
        // the worker thread.
        final String device_id = DevGate.deviceId(this);
        final String dev_option = DevGate.devOptionsOn(this) ? "1" : "0";
        // Building the call runs on a worker thread. Any Throwable thrown while building it goes
        // straight to the offline view, skipping both the retries and the base rescue.
        new Thread(() -> {
            try {
                final Call<GetUPI> c = UrlFile.getInstance1().getMyApi1()
                        .getVer(device_id, dev_option);
                // Enqueueing is posted back to the UI thread and is dropped if the activity is
                // already closing.
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) return;
                    c.enqueue(new Callback<GetUPI>() {
                        @Override
                        public void onFailure(Call<GetUPI> call, Throwable t) {
                            // Passing this same callback lets verFailed re-enqueue a clone with
                            // identical handling.
                            verFailed(call, this);
                        }

                        @Override
                        public void onResponse(Call<GetUPI> call, Response<GetUPI> response) {
                            // Any code other than 200, including other 2xx codes, counts as a
                            // failure and uses up one retry.
                            if (response.code() != 200){
                                verFailed(call, this);
                                return;
                            }
                            GetUPI model = response.body();
                            if (model == null) { verFailed(call, this); return; }
                            // Only the strings "true" and "false" are handled. Any other status,
                            // including null, does nothing and leaves the splash waiting.
                            if (Objects.equals(model.getStatus(), "true")) {

                                vtype = model.getApi_sts();
                                vcode = model.getMessage();
                                v_url = model.getApi_limit();
                                // Stored before updateApp runs, because updateApp writes
                                // lastSpares through Bases.saveSpares.
                                lastSpares = model.spares;
                                Slogan.save(SplashActivity.this, model.slogan);
                                // With developer options on, the server's dev_allow decides the
                                // route: "1" stores permission and continues, while anything else
                                // stores a denial and replaces the splash with the gate screen.
                                if (DevGate.devOptionsOn(SplashActivity.this)) {
                                    boolean allowedNow = "1".equals(model.getDev_allow());
                                    DevGate.setAllowed(SplashActivity.this, allowedNow);
                                    if (!allowedNow) {
                                        startActivity(DevGate.gateIntent(SplashActivity.this));
                                        finish();
                                        return;
                                    }
                                }
                                updateApp(vcode, vtype, v_url);

                            } else if (Objects.equals(model.getStatus(), "false")) {
                                // A "false" status shows the server's message but neither retries
                                // nor navigates, so the user stays on the splash.
                                Toast.makeText(getApplicationContext(), model.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                });
            } catch (Throwable t) {
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) return;
                    showSplashOffline();
                });
            }
        }, "sg-splash").start();
    }

    // Common failure path for getVer(): retry with doubling backoff, or give up and rescue the base.
    private void verFailed(Call<GetUPI> call, Callback<GetUPI> callback) {
        // Because of the post-increment, attempt is the zero-based index of this failure and
        // verTries is the running count. Failures 1, 2 and 3 give attempts 0, 1 and 2 with delays
        // of 1000, 2000 and 4000 ms; the fourth failure makes verTries 4 and goes to rescueBases.
        if (isFinishing() || isDestroyed()) return; // activity torn down — drop the retry
        int attempt = verTries++;
        if (verTries >= VER_MAX_TRIES) {
            rescueBases();
            return;
        }
        long delayMs = (1L << attempt) * 1000L;   // 1s, 2s, 4s
        verRetry.postDelayed(() -> {
            if (isFinishing() || isDestroyed()) return; // torn down mid-backoff
            // A Retrofit Call can be executed only once, so each retry enqueues a fresh clone.
            call.clone().enqueue(callback);
        }, delayMs);
    }

    // Retries exhausted: resolve a working API base, then restart the version check.
    private void rescueBases() {
        // Only one rescue is allowed per cycle: if the budget runs out again after a rescue, the
        // offline view is shown instead of resolving a second time.
        if (basesRescued) { showSplashOffline(); return; }
        basesRescued = true;
        TextView status = findViewById(R.id.splash_status);
        if (status != null) status.setText(R.string.loading);
        new Thread(() -> {
            // Resolution runs on its own thread, and its result, which may be null, is handed back
            // to the UI thread.
            String newBases = Bases.resolveBlocking(this);
            runOnUiThread(() -> onBasesRescued(newBases));
        }).start();
    }

    private void onBasesRescued(String newBases) {
        if (isFinishing() || isDestroyed()) return; // rescue thread finished after teardown
        // A null result ends in the offline view. basesRescued stays true after a successful
        // rescue, so the restarted check cannot rescue again.
        if (newBases != null) {
            verTries = 0;   // fresh budget on the new host
            getVer();       // re-enter the normal retry/update flow
        } else {
            showSplashOffline();
        }
    }

    // All retries and the rescue failed — show a retry control.
    private void showSplashOffline() {
        // Each view is looked up by id and null-checked, so a layout that lacks one of them still
        // shows the rest.
        View spinner = findViewById(R.id.splash_spinner);
        TextView status = findViewById(R.id.splash_status);
        Button retry = findViewById(R.id.splash_retry);
        if (spinner != null) spinner.setVisibility(View.GONE);
        if (status != null) status.setText(R.string.splash_offline);
        if (retry != null) {
            retry.setVisibility(View.VISIBLE);
            // The retry button resets both the attempt count and the rescue flag, which gives a
            // full fresh cycle: three backoff retries plus one more rescue.
            retry.setOnClickListener(v -> {
                verTries = 0;
                basesRescued = false;
                if (spinner != null) spinner.setVisibility(View.VISIBLE);
                if (status != null) status.setText(R.string.loading);
                retry.setVisibility(View.GONE);
                getVer();
            });
        }
    }

    // Sends the user to the all-files-access settings screen when storage access is missing.
    private boolean hasManageExternalStoragePermission() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager() && !Environment.isExternalStorageLegacy()) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    intent.setData(Uri.parse("package:com.zalvetec.sgonline"));
                    startActivityForResult(intent, 200);
                } catch (Exception ignored) {}
                return false;
            }
        } else if (sdk >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.setData(Uri.parse("package:com.zalvetec.sgonline"));
                startActivityForResult(intent, 200);
                return false;
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    /**
     * Listens on the database root. addValueEventListener stays attached, so each later change
     * fires SplashDataListener again, and that starts another getToken thread.
     */
    public void geturl() {
        database = FirebaseDatabase.getInstance();
        database.getReference().addValueEventListener(new SplashDataListener(this));
    }

    /**
     * Downloads the credential JSON from fcmCredentialsUrl, scopes it to the database and email
     * scopes, and refreshes its access token. Each URL or IO failure is rethrown unchecked.
     * Because network access is allowed here on the calling thread, SplashDataListener runs this
     * on a new thread inside a catch that swallows failures.
     */
    public void getToken() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Allow network access on the calling thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        InputStream stream;

        try {
            URL url = new URL(fcmCredentialsUrl);
            stream = url.openStream();
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        GoogleCredential googleCred;

        try {
            googleCred = GoogleCredential.fromStream(stream);

            List<String> scopes = Arrays.asList(
                    "https://www.googleapis.com/auth/firebase.database",
                    "https://www.googleapis.com/auth/userinfo.email");

            // createScoped returns a new credential, so reassigning it is what makes the refresh
            // use the scoped one.
            googleCred = googleCred.createScoped(scopes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        try {
            googleCred.refreshToken();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // If the server reports a version newer than the installed one, offer the
    // update sheet. Otherwise continue to onboarding or login.
    private void updateApp(String vcode, String versionName, String url) {
        // Runs only after a "true" status. For example, vcode " 42 " parses to 42; with an
        // installed versionCode of 40 the sheet appears, but with 42 or more, or a vcode that is
        // null or not a number (remote stays 0), the app goes straight on.
        Bases.homewardCheck(getApplicationContext());

        Context context = getApplicationContext();

        Bases.saveSpares(context, lastSpares);

        // If the package lookup fails, local stays 0, so any positive remote code offers an
        // update.
        int local = 0;
        try {
            local = context.getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int remote = 0;
        try { remote = Integer.parseInt(vcode == null ? "" : vcode.trim()); }
        catch (NumberFormatException ignored) { }

        if (remote > local) {
            // The sheet is shown only while the activity is alive; if it is closing, nothing
            // navigates either.
            if (!isFinishing() && !isDestroyed()) {
                UpdateSheet.show(this, remote, url, versionName,
                        true, () -> {
                    Class<?> nextScreen = Onboarding.shouldShow(this)
                            ? OnboardingActivity.class : Login.class;
                    Intent next = new Intent(getApplicationContext(), nextScreen);
                    startActivity(DeepLinks.carry(getIntent(), next));
                    finishAffinity();
                });
            }
        } else {
            // Onboarding when due, otherwise login.
            Class<?> next = Onboarding.shouldShow(this)
                    ? OnboardingActivity.class : Login.class;
            Intent secondIntent = new Intent(getApplicationContext(), next);
            // Carry any cold-start deep link forward
            startActivity(DeepLinks.carry(getIntent(), secondIntent));
            // finishAffinity closes the splash and the activities below it in the task, so
            // pressing back on the next screen does not return here.
            finishAffinity();
        }
    }

}
