package com.zalvetec.sgonline;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvetec.sgonline.api.response.AddMoney;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Forgot-MPIN OTP verify. On a good OTP dismisses its own dialog, then opens
 * the set-MPIN dialog, shows the MPIN-changed dialog, and prompts for the
 * MPIN again.
 */
class ForgotMpinOtpCallback implements Callback<AddMoney> {
    final Login login;
    final TextView errorView; final AlertDialog dialog;
    public ForgotMpinOtpCallback(Login login,TextView errorView, AlertDialog dialog) { this.login = login; this.errorView = errorView; this.dialog = dialog; }
    @Override public void onFailure(Call<AddMoney> c, Throwable t) {
        if (login.isFinishing() || login.isDestroyed()) return;
        String detail = ApiError.message(login, t);
        login.progress.dismiss();
        errorView.setText(!detail.isEmpty() ? detail : login.getString(R.string.mpin_forgot_send_failed));
    }
    @Override public void onResponse(Call<AddMoney> c, Response<AddMoney> r) {
        if (login.isFinishing() || login.isDestroyed()) return;
        login.progress.dismiss();
        AddMoney resp = r.body();
        if (resp == null || resp.getStatus() == null || !resp.getStatus().equals("true")) {
            errorView.setText(resp != null && resp.getMessage() != null
                    ? resp.getMessage() : login.getString(R.string.mpin_forgot_bad_otp));
            return;
        }
        // Verified — set a new MPIN, then confirm the change.
        dialog.dismiss();
        Mpin.setDialog(login, this::showMpinChangedDialog, null);
    }
    private void runMpinChangeSuccess() {
        Login.resetMpinShown(login); // allow the now-valid MPIN to be re-collected for login
        Login.promptMpin(login);
    }
    private void showMpinChangedDialog() {
        ResultDialog.success(login).title(login.getString(R.string.mpin_changed_title))
                .message(login.getString(R.string.mpin_changed_body))
                .button(login.getString(android.R.string.ok), this::runMpinChangeSuccess).show();
    }
}
