package com.zalvetec.sgonline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import channels.NotificationChannels;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.AddMoney;
import com.zalvetec.sgonline.api.response.Admin;
import com.zalvetec.sgonline.firebasedir.NotificationHelper;
import com.zalvetec.sgonline.firebasedir.NotificationPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends ShreeActivity {

    public static final String CHANNEL_DESC = "DESC";
    String umob = "", utkn = "", usessid = "", dev_id = "", token = "";
    String savedPassword = "";
    String savedMobile = "";
    Button buttonLogin, buttonRegister;
    EditText editTextMob, editTextPass;
    TextView textViewFP;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    ProgressDialog progress;
    // Handles the user's response to the system notification-permission dialog.
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onNotificationPermissionResult);

    /** Launch the native notification-permission prompt once (API 33+). */
    private void askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                // Permission already granted — subscribe to the notification topic.
                FirebaseMessaging.getInstance().subscribeToTopic(NOTIFICATION_TOPIC);
            } else if (!notificationAsked && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // Directly ask for the permission
                notificationAsked = true;
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /** Central notification topic. */
    public static final String NOTIFICATION_TOPIC = "noti";

    /**
     * Subscribe the device to the per-topic notification topics.
     * Everything is swallowed — a notification misconfiguration must never block sign-in.
     * Returns false so the idle handler runs only once.
     */
    private static boolean subscribeTopics(Context context) {
        try {
            NotificationPrefs.applyTopics(context);
            FirebaseMessaging fcm = FirebaseMessaging.getInstance();
            // Per-topic subscriptions: topics "2" to "10".
            for (int topicId = 2; topicId <= 10; topicId++) {
                String topic = String.valueOf(topicId);
                fcm.subscribeToTopic(topic);
            }
        } catch (Exception e) {
            Log.w("Login", "topic subscribe failed", e);
        }
        return false;
    }
    private boolean mpinShown = false;
    private boolean notificationAsked = false;
    private boolean biometricShown = false;

    private void onNotificationPermissionResult(Boolean isGranted) {
        if (isGranted) {
        } else {
            askNotificationPermission();
        }
    }

    @Override
    @SuppressLint("HardwareIds")
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // Hand off to the onboarding flow when it should show. A restored
        // activity never re-triggers it.
        if (b == null && Onboarding.shouldShow(this)) {
            startActivity(DeepLinks.carry(getIntent(), new Intent(this, OnboardingActivity.class)));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        SystemBars.match(this, R.color.white, true);

        // Slogan line; selecting it starts its marquee.
        TextView slogan = findViewById(R.id.login_slogan);
        Slogan.apply(slogan);
        if (slogan != null) {
            slogan.setSelected(true);
        }

        // Show the app version on the login screen.
        TextView version = findViewById(R.id.login_version);
        if (version != null) {
            version.setText(getString(R.string.login_version, "1.3"));
        }

        // Show/hide password toggle
        ImageView eye = findViewById(R.id.login_eye);
        EditText pw = findViewById(R.id.user_password);
        if (eye != null && pw != null) {
            eye.setOnClickListener(v ->
                    togglePasswordVisibility(pw, eye, v));
        }

        // Ask for notification permission (API 33+).
        askNotificationPermission();

        final Context context = getApplicationContext();

        // Subscribe to the notification topics once the main thread is idle,
        // so it never blocks the UI.
        Looper.myQueue().addIdleHandler(() -> subscribeTopics(context));

        /* handle deep link */
        Uri data = this.getIntent().getData();
        if (data != null && data.getPathSegments().size() > 1) {
            String scheme = data.getScheme();
            String host = data.getHost();
            List<String> params = data.getPathSegments();
            String first = params.get(0);
            String second = params.get(1);
            Toast.makeText(this, second, Toast.LENGTH_SHORT).show();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create and register both notification channels.
            NotificationChannel channel = NotificationChannels.createDefault();
            NotificationChannels.setUp(channel);
            NotificationChannel channelGlobal = NotificationChannels.createGlobal();
            NotificationChannels.setUp(channelGlobal);
            ArrayList<NotificationChannel> channelList = new ArrayList<>();
            channelList.add(channel);
            channelList.add(channelGlobal);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannels(channelList);
        }
        NotificationHelper.ensureAllChannels(this);
        progress = new LoadingDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        editor = settings.edit();
        savedMobile = settings.getString("umob", "");
        savedPassword = settings.getString("strp", "");

        editTextMob = findViewById(R.id.mobile_num);
        editTextPass = findViewById(R.id.user_password);
        editTextMob.setText(savedMobile);
        // A saved password waits behind fingerprint or MPIN when either is on.
        if (!settings.getBoolean("biometric_login", false) && !Mpin.isOn(this)) editTextPass.setText(savedPassword);

        buttonRegister = findViewById(R.id.btn_sing_up);
        buttonLogin = findViewById(R.id.btn_login);
        textViewFP = findViewById(R.id.forgot_password);
        umob = editTextMob.getText().toString();
        dev_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        utkn = SessionIds.lastToken(getApplicationContext());

        usessid = SessionIds.of(getApplicationContext(), dev_id, utkn);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Get new FCM registration token
                token = task.getResult();
                utkn = token;

                usessid = dev_id + utkn;
                editor.putString("token", utkn);
                editor.commit();
            }
        });

        buttonLogin.setOnClickListener(v -> handleLoginClick(v));

        textViewFP.setOnClickListener(v -> onForgotPasswordClick(v));

        // Fingerprint login: shown and auto-prompted when it is switched on, the
        // device supports it and credentials are saved.
        findViewById(R.id.btn_biometric).setOnClickListener(v -> onBiometricButtonClick(v));
        // MPIN entry — same pattern: shown + auto-prompted when an MPIN is set.
        findViewById(R.id.btn_mpin).setOnClickListener(v -> onMpinButtonClick(v));
        // Initial visibility; each auto-prompts only the first time. Explicit taps pass true.
        biometric(false);
        if (!biometricShown) {
            mpin(false);
        }

        // On tap, open the registration page.
        buttonRegister.setOnClickListener(v -> openRegistration(v));
    }
    public void goToWebPage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /* --- accessors for the login callbacks --- */
    public static void fetchAdmin(Login login) {
        login.getAdmin();
    }

    public static void resetMpinShown(Login login) {
        login.mpinShown = false;
    }

    public static void promptMpin(Login login) {
        login.mpin(true);
    }

    /** Signs in with the saved credentials (the MPIN and fingerprint prompts' success step). */
    public static void runDeferred(Login login) {
        login.loginWithMpinCredentials();
    }

    public static void showNoUser(Login login, String mobile) {
        login.showNoUserDialog(mobile);
    }

    /* --- click handlers --- */

    private void handleLoginClick(View v) {
        // Tell the user which field is missing instead of failing silently.
        if (editTextMob.getText().toString().isEmpty()) {
            editTextMob.requestFocus();
            editTextMob.setError("Enter mobile number");
            return;
        }
        if (editTextPass.getText().toString().isEmpty()) {
            editTextPass.requestFocus();
            editTextPass.setError("Enter password");
            return;
        }

        progress.show();
        int v_code = 0; //set version code default as 0
        try {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            v_code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        userlogin(editTextMob.getText().toString(), editTextPass.getText().toString(), utkn, usessid, dev_id, String.valueOf(v_code));
    }
    private void onForgotPasswordClick(View v) {
        startActivity(new android.content.Intent(getApplicationContext(), ForgotPasswordActivity.class));
    }

    private void onBiometricButtonClick(View v) {
        biometric(true);
    }
    private void onMpinButtonClick(View v) {
        mpin(true);
    }

    private void openRegistration(View v) {
        startActivity(new Intent(getApplicationContext(), RegistrationActivity.class));
    }

    private void createAccountFromNoUserDialog(AlertDialog dialog, String mobile, View view) {
        dialog.dismiss();
        Intent i = new Intent(getApplicationContext(), RegistrationActivity.class);
        if (mobile.length() == 10) i.putExtra("rmob", mobile);
        startActivity(i);
    }

    private void changeNumberFromNoUserDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
        editTextMob.requestFocus();
        editTextMob.selectAll();
        android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editTextMob, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
    }

    /** Offer cached fingerprint login once the user's switched on and we have
     *  the saved credentials. {@code prompt=true} (a button tap) always shows the
     *  dialog; {@code false} only prompts the first time this screen appears. */
    private void biometric(boolean prompt) {
        View btn = findViewById(R.id.btn_biometric);
        boolean hasSaved = !savedMobile.isEmpty() && !savedPassword.isEmpty();
        boolean switchedOn = settings.getBoolean("biometric_login", false);
        // One readiness check powers both the button visibility and the login.
        boolean deviceReady = BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        boolean canLogin = hasSaved && switchedOn && deviceReady;
        btn.setVisibility(canLogin ? View.VISIBLE : View.GONE);
        if (canLogin && (prompt || !biometricShown)) {
            biometricShown = true;
            biometricLogin();
        } else if (prompt && !canLogin) {
            Toast.makeText(this, "Turn on fingerprint login in Settings first", Toast.LENGTH_SHORT).show();
        }
    }

    /** Prompt fingerprint on the login screen, then sign in with the saved credentials. */
    private void biometricLogin() {
        Executor executor = ContextCompat.getMainExecutor(this);
        BiometricPrompt.AuthenticationCallback cb = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                editTextMob.setText(savedMobile);
                editTextPass.setText(savedPassword);
                buttonLogin.performClick();
            }

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // The negative button switches to the MPIN prompt when an MPIN is set.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    if (Mpin.isOn(Login.this)) {
                        mpin(true);
                    }
                }
            }
        };
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, cb);
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(fallbackTitle())
                .setSubtitle(savedMobile)
                .setNegativeButtonText(getString(Mpin.isOn(this) ? R.string.use_mpin : R.string.use_password))
                .build();
        biometricPrompt.authenticate(info);
    }

    /** App-branded fingerprint sheet title. */
    private String fallbackTitle() {
        return "Log in to Lucky 777";
    }

    /** Offer the MPIN prompt once an MPIN is set and credentials are saved.
     *  {@code prompt=true} (a button tap) always shows; {@code false} only the first
     *  time this screen appears. On a correct MPIN it signs in like the biometric path. */
    private void mpin(boolean prompt) {
        View btn = findViewById(R.id.btn_mpin);
        boolean hasSaved = !savedMobile.isEmpty() && !savedPassword.isEmpty();
        boolean canLogin = hasSaved && Mpin.isOn(this);
        btn.setVisibility(canLogin ? View.VISIBLE : View.GONE);
        if (canLogin && (prompt || !mpinShown)) {
            mpinShown = true;
            showMpinPrompt();
        } else if (prompt && !canLogin) {
            Toast.makeText(this, getString(R.string.mpin_turn_on_first), Toast.LENGTH_SHORT).show();
        }
    }

    /** Prompt for the MPIN and, when correct, log in with the saved credentials
     *  (mirrors {@link #biometricLogin()}); "forgot" starts the OTP reset. */
    private void showMpinPrompt() {
        Mpin.askDialog(this, savedMobile, this::loginWithMpinCredentials, null, this::forgotMpin);
    }

    /** Signs in with the saved mobile/password once the MPIN is accepted. */
    private void loginWithMpinCredentials() {
        editTextMob.setText(savedMobile);
        editTextPass.setText(savedPassword);
        buttonLogin.performClick();
    }

    /** Toggle the password field between hidden dots and plain text. */
    private void togglePasswordVisibility(EditText pw, ImageView eye, View v) {
        boolean hidden = pw.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
        pw.setTransformationMethod(hidden
                ? null
                : android.text.method.PasswordTransformationMethod.getInstance());
        eye.setImageResource(hidden ? R.drawable.ic_eye_off : R.drawable.ic_eye);
        eye.setContentDescription(getString(hidden ? R.string.login_hide_password : R.string.login_show_password));
        pw.setSelection(pw.length()); // keep cursor at end
    }

    /** Tell the user the number has no account; offer to create one or
     *  change the number. */
    private void showNoUserDialog(String mob10) {
        if (isFinishing()) return;
        View content = android.view.LayoutInflater.from(this).inflate(R.layout.dialog_no_user, null, false);
        String digits = mob10.replaceAll("[^0-9]", "");
        String masked = digits.length() == 10
                ? "+91 " + digits.substring(0, 5) + " " + digits.substring(5)
                : "+91 " + digits;
        ((TextView) content.findViewById(R.id.nu_number)).setText(masked);
        ((TextView) content.findViewById(R.id.nu_body)).setText(getString(R.string.nu_body, getString(R.string.app_name)));
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setView(content);
        AlertDialog dialog = b.create();
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        content.findViewById(R.id.nu_create).setOnClickListener(v -> createAccountFromNoUserDialog(dialog, digits, v));
        content.findViewById(R.id.nu_change).setOnClickListener(v -> changeNumberFromNoUserDialog(dialog, v));
        dialog.show();
    }

    /** Forgot MPIN: ask the server to send a one-time key to the saved
     *  mobile, then prompt for that OTP and set a fresh MPIN. */
    private void forgotMpin() {
        String mob10 = savedMobile == null ? "" : savedMobile.replaceAll("\\D", "");
        if (mob10.length() != 10) {
            ResultDialog.error(this, getString(R.string.mpin_forgot_no_account));
            return;
        }
        progress.show();
        UrlFile.getInstance1().getMyApi1().createKey(mob10).enqueue(new Callback<AddMoney>() {
            @Override
            public void onFailure(Call<AddMoney> c, Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                ApiError.message(Login.this, t);
                progress.dismiss();
                ResultDialog.error(Login.this, getString(R.string.mpin_forgot_send_failed));
            }

            @Override
            public void onResponse(Call<AddMoney> c, Response<AddMoney> r) {
                if (isFinishing() || isDestroyed()) return;
                progress.dismiss();
                AddMoney body = r.body();
                if (body == null || body.getStatus() == null || !body.getStatus().equals("true")) {
                    ResultDialog.error(Login.this, body != null && body.getMessage() != null
                            ? body.getMessage() : getString(R.string.mpin_forgot_send_failed));
                    return;
                }
                askOtpThenSetMpin(mob10);
            }
        });
    }

    /** Prompt for the OTP, verify it, and on success set a new MPIN. */
    private void askOtpThenSetMpin(String mob10) {
        android.view.View content = android.view.LayoutInflater.from(this)
                .inflate(R.layout.dialog_otp_entry, null, false);
        ((TextView) content.findViewById(R.id.otp_sub))
                .setText(getString(R.string.mpin_forgot_otp_body, mob10));
        EditText otpInput = content.findViewById(R.id.otp_input);
        TextView otpError = content.findViewById(R.id.otp_error);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setView(content);
        b.setCancelable(false);
        AlertDialog dialog = b.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        content.findViewById(R.id.otp_cancel).setOnClickListener(v -> dialog.dismiss());
        content.findViewById(R.id.otp_verify).setOnClickListener(v -> {
            String otp = otpInput.getText().toString().trim();
            if (otp.isEmpty()) {
                otpError.setText(getString(R.string.mpin_forgot_otp_hint));
                return;
            }
            otpError.setText("");
            verifyOtpThenSetMpin(mob10, otp, dialog, otpError);
        });
        dialog.show();
    }

    /** Verify the OTP; on success set a fresh MPIN. */
    private void verifyOtpThenSetMpin(String mob10, String otp,
                                      AlertDialog dialog, TextView otpError) {
        progress.show();

        UrlFile.getInstance1().getMyApi1().dcreateKey(mob10, otp)
                .enqueue(new ForgotMpinOtpCallback(this, otpError, dialog));
    }

    /** Fetch the admin settings and route the user to device verification. */
    private void getAdmin() {
        progress.show();
        UrlFile.getInstance1().getMyApi1().getAdmin().enqueue(new Callback<Admin>() {
            @Override
            public void onResponse(Call<Admin> c, Response<Admin> r) {
                if (isFinishing() || isDestroyed()) return;
                Admin body = r.body();
                if (body == null || body.getStatus() == null) {
                    progress.dismiss();
                    ApiError.showServer(Login.this, null, null);
                    return;
                }
                if (body.getStatus().equals("false")) {
                    progress.dismiss();
                    return;
                }
                if (body.getStatus().equals("true")) {
                    // read device info
                    if ("0".equals(body.getVdev())) {
                        Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                        intent.putExtra("rmob", editTextMob.getText().toString());
                        intent.putExtra("otype", "0");
                        startActivity(intent);
                        String url = "https://wa.me/" + body.getWapp() + "?text=%20Hi%20Admin%20Verify%20Device%20" + editTextMob.getText().toString();
                        goToWebPage(url);
                    } else if ("1".equals(body.getVdev())) {
                        Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                        intent.putExtra("rmob", editTextMob.getText().toString());
                        intent.putExtra("otype", "2");
                        startActivity(intent);
                    }
                    progress.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Admin> c, Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                progress.dismiss();
                ApiError.show(Login.this, t);
            }
        });
    }

    /** Send the login request; {@link UserLoginCallback} handles the reply. */
    private void userlogin(String u_mob,String u_password,String u_token,String u_sessid, String u_imei, String u_ver) {
        UrlFile.getInstance1().getMyApi1().usrLogin(u_mob, u_password, u_token, u_sessid, u_imei, u_ver).enqueue(new UserLoginCallback(Login.this, u_mob, u_sessid));
    }

}
