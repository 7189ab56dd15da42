/*
 * Handles the reply to the login request sent by Login.userlogin, using the mobile and session id
 * captured when that request was made. A "true" status saves the wallet, mobile, password and
 * session id through Login's preferences editor, stores the access token and replaces Login with
 * the home screen. A "false" status dismisses the progress dialog and shows either Login's no-user
 * dialog or a card with the server message; on a device-limit reply the card's button fetches the
 * admin settings through Login.fetchAdmin. A missing body or status, and network failures, are
 * passed to ApiError.
 */
package com.zalvetec.sgonline;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvetec.sgonline.api.files.AuthToken;
import com.zalvetec.sgonline.api.response.UserLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Handles the login reply: saves the session and opens the home screen, or
 *  explains why sign-in failed. */
class UserLoginCallback implements Callback<UserLogin> {
    final Login loginActivity;
    final String mobile;
    final String sessionId;
    public UserLoginCallback(Login loginActivity, String mobile, String sessionId) { this.loginActivity = loginActivity; this.mobile = mobile; this.sessionId = sessionId; }

    @Override public void onResponse(Call<UserLogin> c, Response<UserLogin> r) {
        // The reply can arrive after the screen has closed, so it is dropped rather than touching
        // that activity's views and dialogs.
        if (loginActivity.isFinishing() || loginActivity.isDestroyed()) return; // the screen is gone
        UserLogin ud = r.body();
        if (ud != null && ud.getStatus() != null) {
            if (ud.getStatus().equals("true")) {
                Intent n = null;
                // This one fixed number opens MainDActivity without the incoming deep link; every
                // other number opens DrawerActivity with the deep link copied over.
                if (mobile.equals("2222222222")) {
                    n = new Intent(loginActivity.getApplicationContext(), MainDActivity.class);
                } else {
                    n = new Intent(loginActivity.getApplicationContext(), DrawerActivity.class);
                    DeepLinks.carry(loginActivity.getIntent(), n);
                }
                loginActivity.editor.putString("wallet", ud.getWallet());
                // Login.onCreate reads these "umob" and "strp" keys back as savedMobile and
                // savedPassword, which enable fingerprint and MPIN sign-in next time. The password
                // comes from the field as it is now, not from the request.
                loginActivity.editor.putString("umob", mobile);
                loginActivity.editor.putString("strp", loginActivity.editTextPass.getText().toString());
                loginActivity.editor.putString("usessid", sessionId);
                // commit writes synchronously, so the values are stored before Login finishes.
                loginActivity.editor.commit();
                // Persist the access token.
                AuthToken.set(loginActivity.getApplicationContext(), ud.getToken());
                loginActivity.progress.dismiss();
                loginActivity.startActivity(n);
                loginActivity.finish();
            } else if (ud.getStatus().equals("false")) {
                loginActivity.progress.dismiss();
                // Unregistered numbers get their own dialog; other failures show
                // the server message in a card.
                if ("No User".equals(ud.getMessage())) {
                    // Passes the field's trimmed text; showNoUserDialog strips non-digits itself
                    // and pre-fills registration only when exactly ten digits remain.
                    Login.showNoUser(loginActivity, loginActivity.editTextMob.getText().toString().trim());
                } else {
                    ViewGroup v = loginActivity.findViewById(android.R.id.content);

                    View popup = LayoutInflater.from(loginActivity).inflate(R.layout.first_popup, v, false);
                    AlertDialog.Builder b = new AlertDialog.Builder(loginActivity);
                    b.setView(popup);
                    b.setCancelable(false);

                    final AlertDialog dialog = b.create();
                    dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // This overrides the builder's non-cancelable setting, so the back button can
                    // close the card.
                    dialog.setCancelable(true);
                    popup.setBackground(loginActivity.getResources().getDrawable(R.drawable.ds_dialog_card));

                    TextView title = popup.findViewById(R.id.card_title);
                    title.setTextSize(20);
                    TextView otime = popup.findViewById(R.id.card_otime);
                    TextView ctime = popup.findViewById(R.id.card_ctime);
                    boolean deviceLimit = "RegisterDevice".equals(ud.getMessage());
                    if ("No User".equals(ud.getMessage())) {
                        title.setText("This number isn't registered yet. Tap Sign Up to create your account.");
                        otime.setText("Sign Up"); otime.setVisibility(View.VISIBLE); otime.setOnClickListener(view -> createAccountFromNoUserDialog(dialog, view));
                    } else if (deviceLimit) {
                        otime.setText("Request Key"); otime.setVisibility(View.VISIBLE);
                        title.setText("This account is signed in on another phone. Request a key to use it here.");
                        // Login.getAdmin shows progress and opens OTPActivity with an otype chosen
                        // from the admin's vdev value.
                        otime.setOnClickListener(view -> fetchAdminAndDismiss(dialog, view));
                    } else {
                        otime.setVisibility(View.GONE);
                        // Any other server message is shown verbatim as the title, with the action
                        // button hidden.
                        title.setText(ud.getMessage());
                        otime.setOnClickListener(view -> retryAdminAndDismiss(dialog, view));
                    }
                    // INVISIBLE keeps the second label's space in the card layout, unlike GONE.
                    ctime.setVisibility(View.INVISIBLE);
                    dialog.show();
                }
            }
        } else {
            loginActivity.progress.dismiss();
            ApiError.showServer(loginActivity, null, null);
        }
    }

    @Override public void onFailure(Call<UserLogin> c, Throwable t) {
        if (loginActivity.isFinishing() || loginActivity.isDestroyed()) return;
        loginActivity.progress.dismiss();
        ApiError.show(loginActivity, t);
    }

    /** "Sign Up" in the no-user card: open Registration and dismiss the dialog. */
    private void createAccountFromNoUserDialog(AlertDialog dialog, View view) {
        loginActivity.startActivity(new Intent(loginActivity.getApplicationContext(), RegistrationActivity.class));
        dialog.dismiss();
    }

    private void fetchAdminAndDismiss(AlertDialog dd, View view) {
        Login.fetchAdmin(loginActivity); dd.dismiss();
    }

    private void retryAdminAndDismiss(AlertDialog dd, View view) {
        Login.fetchAdmin(loginActivity); dd.dismiss();
    }
}
