/*
 * Drives the Login screen against the local backend. It covers typed sign-in, the refusal dialogs
 * for a wrong password, an unknown number and another device, MPIN and fingerprint sign-in from
 * saved credentials, MPIN reset by a one-time key, deep links, replies after leaving, and the
 * notification permission. Saved values are written through Host.prefs before open() builds the
 * screen, because the screen reads them at start. Dialogs and started screens are polled, since
 * backend replies arrive over real HTTP.
 */
package com.zalvetec.sgonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.hardware.biometrics.BiometricManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Host {

    /**
     * Set by open(), or directly in tests that keep the controller, and read by signIn.
     */
    private Login login;

    private Login open() {
        prefs("onboarding_seen", true);
        return login = Robolectric.buildActivity(Login.class).setup().get();
    }

    private void signIn(String mobile, String password) {
        ((EditText) login.findViewById(R.id.mobile_num)).setText(mobile);
        ((EditText) login.findViewById(R.id.user_password)).setText(password);
        // Only clicks the button; it does not wait for the reply, so callers poll afterwards for a
        // dialog or the next screen.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The newest dialog, once one other than the loading dialog shows. */
    private static Dialog dialog() {
        // Also requiring isShowing means a dismissed dialog that is still the latest one is not
        // taken again.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button and waits for the dialog to close. */
    private static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        // Waiting for the close keeps the next dialog() call from returning this same dialog.
        until(() -> !d.isShowing());
    }

    private static void enter(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.otp_input)).setText(text);
        // The MPIN, OTP and new-MPIN dialogs all use these same input and verify ids.
        d.findViewById(R.id.otp_verify).performClick();
    }

    private static String error(Dialog d) {
        // This waits only for non-empty text. A second call returns the new message only if the
        // screen replaced or cleared the old error before the poll runs; otherwise it returns the
        // stale one.
        until(() -> ((TextView) d.findViewById(R.id.otp_error)).length() > 0);
        return ((TextView) d.findViewById(R.id.otp_error)).getText().toString();
    }

    private void savedAccount() {
        // umob and strp hold the saved mobile number and password; the sign-in test checks that
        // strp is written on success.
        prefs("umob", "9876543210");
        prefs("strp", "secret");
    }

    @Test
    public void signInSavesSessionAndOpensHome() {
        open();
        // The backend matches the user by mobile, compares the password, and binds the sent imei
        // as the device when none is bound yet.
        signIn("9876543210", "secret");
        assertEquals(DrawerActivity.class, follow(login).getClass());
        // The wallet value is taken from the login reply; 500 is what the test data holds for this
        // user.
        assertEquals("500", PreferenceManager.getDefaultSharedPreferences(app).getString("wallet", null));
        assertEquals("secret", PreferenceManager.getDefaultSharedPreferences(app).getString("strp", null));
    }

    @Test
    public void reviewNumberOpensReviewHome() {
        open();
        // This number and password are expected to lead to MainDActivity instead of the usual home
        // screen.
        signIn("2222222222", "review");
        assertEquals(MainDActivity.class, follow(login).getClass());
    }

    @Test
    public void emptyFieldsAreMarkedAndNotSent() {
        open();
        // A blank field gets an error mark and nothing is sent, which is why no dialog exists at
        // all afterwards.
        signIn("", "secret");
        assertNotNull(((EditText) login.findViewById(R.id.mobile_num)).getError());
        signIn("9876543210", "");
        assertNotNull(((EditText) login.findViewById(R.id.user_password)).getError());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusalsExplainThemselves() {
        open();
        // The backend answers "Wrong password", which the card shows as its title.
        signIn("9876543210", "wrong");
        Dialog card = dialog();
        assertEquals("Wrong password", ((TextView) card.findViewById(R.id.card_title)).getText().toString());
        // Dismissing this first lets the next dialog() wait for the no-user card instead of
        // returning this one.
        card.dismiss();

        // No user has this number, so usrLogin answers "No User". The card shows the number in the
        // +91 grouped form and passes it on to registration as rmob.
        signIn("9111111111", "secret");
        Dialog noUser = dialog();
        assertEquals("+91 91111 11111", ((TextView) noUser.findViewById(R.id.nu_number)).getText().toString());
        noUser.findViewById(R.id.nu_create).performClick();
        Activity registration = follow(login);
        assertEquals(RegistrationActivity.class, registration.getClass());
        assertEquals("9111111111", registration.getIntent().getStringExtra("rmob"));
    }

    @Test
    public void anotherPhoneRequestsAKey() {
        open();
        // This number is expected to be bound to another device in the test data, so usrLogin
        // answers RegisterDevice. Choosing card_otime then opens OTPActivity with otype 2.
        signIn("9000000001", "secret");
        dialog().findViewById(R.id.card_otime).performClick();
        Activity otp = follow(login);
        assertEquals(OTPActivity.class, otp.getClass());
        assertEquals("2", otp.getIntent().getStringExtra("otype"));
        assertEquals("9000000001", otp.getIntent().getStringExtra("rmob"));
    }

    @Test
    public void mpinSignsInOnlyWhenRight() {
        savedAccount();
        prefs("mpin", "1234");
        open();
        // With an MPIN saved, the password is not filled in; an MPIN sheet opens instead.
        assertEquals("", ((EditText) login.findViewById(R.id.user_password)).getText().toString());
        Dialog sheet = dialog();
        enter(sheet, "");
        assertEquals("Enter your MPIN", error(sheet));
        enter(sheet, "9999");
        assertEquals("Wrong MPIN", error(sheet));
        enter(sheet, "1234");
        assertEquals(DrawerActivity.class, follow(login).getClass());
    }

    @Test
    public void forgotMpinResetsItByOtp() {
        savedAccount();
        prefs("mpin", "1234");
        open();
        // The neutral button starts the forgotten-MPIN path, which requests a one-time key for the
        // saved number.
        press(dialog(), Dialog.BUTTON_NEUTRAL);
        // createKey stores the key in backend.keys, so waiting here confirms the request reached
        // the backend before the OTP dialog is read.
        until(() -> backend.keys.containsKey("9876543210"));
        Dialog otp = dialog();
        enter(otp, "");
        // An empty entry is refused on the device with the hint text; "Wrong OTP" below comes from
        // the backend's key check.
        assertEquals(login.getString(R.string.mpin_forgot_otp_hint), error(otp));
        enter(otp, "wrong");
        assertEquals("Wrong OTP", error(otp));
        // A correct key is removed when checked, so it works once only.
        enter(otp, backend.keys.get("9876543210"));

        until(() -> !otp.isShowing());
        Dialog set = dialog();
        // The new MPIN is entered twice, as entry and confirmation, before the set dialog closes.
        enter(set, "4321");
        enter(set, "4321");
        until(() -> !set.isShowing());
        // The dialog after the new MPIN is accepted with its positive button, after which the MPIN
        // sheet opens again for sign-in.
        press(dialog(), Dialog.BUTTON_POSITIVE);
        Dialog again = dialog();
        enter(again, "4321");
        assertEquals(DrawerActivity.class, follow(login).getClass());
    }

    @Test
    public void fingerprintSignsIn() {
        savedAccount();
        prefs("biometric_login", true);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        open();
        assertEquals("", ((EditText) login.findViewById(R.id.user_password)).getText().toString());
        until(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(DrawerActivity.class, follow(login).getClass());
    }

    @Test
    public void shortDeepLinkStillOpensLogin() {
        prefs("onboarding_seen", true);
        // The link path has only one segment, unlike the /game/42 link in the splash test.
        Intent link = new Intent(app, Login.class).setData(Uri.parse("https://example.org/games"));
        assertNotNull(Robolectric.buildActivity(Login.class, link).setup().get().findViewById(R.id.btn_login));
    }

    @Test
    public void replyAfterLeavingIsLeftAlone() {
        prefs("onboarding_seen", true);
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        login = screen.get();
        signIn("9876543210", "wrong");
        // The screen is destroyed before the wrong-password reply can arrive.
        screen.pause().stop().destroy();
        int[] ticks = {0};
        // The counter makes until run exactly 100 looper rounds, about 1 s of real time, well
        // below its 500-round limit.
        until(() -> ++ticks[0] > 100);
        // The loading dialog may still be the latest, which is why only the AlertDialog type of
        // the refusal card is checked.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void deniedNotificationsAreNotAskedAgain() {
        open();
        // Opening the screen requests a permission, which the test then refuses.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // The same request object afterwards means no new request was made after the refusal.
        assertSame(asked, shadowOf(login).getLastRequestedPermission());
    }
}
