/*
 * Drives the account screens under Robolectric against the server held by the base class:
 * registering, OTP checks, login, settings, menu logout and token expiry. Each test opens screens
 * through the inherited helpers, types into fields and clicks buttons, then uses waitUntil
 * wherever a server answer must arrive, because that answer is not there yet when the click
 * returns. Each test takes its own number from newMobile, and shared preferences carry the token
 * and user fields from one screen to the next. assertBackAtLogin is the check that tests share for
 * a finished logout.
 */
package com.mellator.mygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTestBase {

    @Test
    public void registerOpensOtpScreenForThatMobile() throws Exception {
        String mobile = newMobile();
        // The OTP screen must show the registered number, and the server must hold an OTP for it.
        OTPActivity otp = register(mobile, "secret");
        assertEquals(mobile, text(otp, R.id.mobileOTP));
        assertNotNull(server.otpOf(mobile));
    }

    @Test
    public void registerChecksShowErrorsAndSendNothing() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        // Each input fails its own check: a two-letter name, a nine-digit mobile and a
        // three-letter password.
        type(register, R.id.nameEditText, "Ra");
        type(register, R.id.mobileNumberText, "987654321");
        type(register, R.id.password, "abc");
        register.findViewById(R.id.registerButton).performClick();
        assertEquals(register.getString(R.string.error_invalid_name), error(register, R.id.nameEditText).toString());
        assertEquals(register.getString(R.string.error_invalid_email), error(register, R.id.mobileNumberText).toString());
        assertEquals(register.getString(R.string.error_invalid_password), error(register, R.id.password).toString());
        // A negative outcome cannot be awaited, so the test waits a fixed time and runs the queued
        // main-looper work before asserting that no OTP was issued.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.otpOf("987654321"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void registerWithUnknownReferenceMarksReferenceField() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.nameEditText, "Ravi");
        type(register, R.id.mobileNumberText, newMobile());
        type(register, R.id.password, "secret");
        type(register, R.id.referenceId, "999");
        register.findViewById(R.id.registerButton).performClick();
        // The reference id is judged by the server, so the error appears only after its answer.
        waitUntil(() -> error(register, R.id.referenceId) != null);
        assertEquals(register.getString(R.string.WRONG_REFERENCE_ID), error(register, R.id.referenceId).toString());
        assertFalse(register.isFinishing());
    }

    @Test
    public void registerAndSettingsWithoutAnswerCloseDialogAndStay() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        // Replaced after onCreate so the request gets no usable answer; the screen must still
        // close its progress dialog and stay open.
        register.baseUrl = NO_SERVER;
        type(register, R.id.nameEditText, "Ravi");
        type(register, R.id.mobileNumberText, newMobile());
        type(register, R.id.password, "secret");
        register.findViewById(R.id.registerButton).performClick();
        waitUntilDialogCloses();
        assertFalse(register.isFinishing());

        SettingsActivity settings = open(SettingsActivity.class);
        settings.baseUrl = NO_SERVER;
        type(settings, R.id.email, "Ravi Patil");
        type(settings, R.id.password, "newsecret");
        settings.findViewById(R.id.updateButton).performClick();
        waitUntilDialogCloses();
        assertFalse(settings.isFinishing());
    }

    @Test
    public void otpVerifiesUserAndCloses() throws Exception {
        String mobile = newMobile();
        verify(register(mobile, "secret"), mobile);
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        assertNull(server.otpOf(mobile));
    }

    @Test
    public void otpEmptyShowsErrorAndWrongShowsServerError() throws Exception {
        String mobile = newMobile();
        OTPActivity otp = register(mobile, "secret");
        // An empty code is refused locally, without waiting for the server.
        otp.findViewById(R.id.submitButton).performClick();
        assertEquals(otp.getString(R.string.otpInvalid), error(otp, R.id.otpScreen).toString());
        for (String notNumber : new String[]{"   ", "12a4", "12345678901"}) {
            ((EditText) otp.findViewById(R.id.otpScreen)).setError(null);
            type(otp, R.id.otpScreen, notNumber);
            otp.findViewById(R.id.submitButton).performClick();
            assertEquals(notNumber, otp.getString(R.string.otpInvalid), String.valueOf(error(otp, R.id.otpScreen)));
        }
        // Picks 1001 when the real code is 1000 and 1000 otherwise, so the typed code always
        // differs from the real one; the expected toast has two spaces after the colon.
        type(otp, R.id.otpScreen, server.otpOf(mobile).equals("1000") ? "1001" : "1000");
        otp.findViewById(R.id.submitButton).performClick();
        waitUntil(() -> "Error:  WRONG_OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(otp.isFinishing());
    }

    @Test
    public void otpResendGreysLinkForThirtySeconds() throws Exception {
        String mobile = newMobile();
        OTPActivity otp = register(mobile, "secret");
        TextView resend = otp.findViewById(R.id.resendOTP);
        // The link must be disabled at once and stay disabled for 29 seconds of looper time, then
        // be enabled one second later; the OTP must still verify after the resend.
        resend.performClick();
        assertFalse(resend.isEnabled());
        waitUntil(() -> otp.getString(R.string.otpSent).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(resend.isEnabled());
        verify(otp, mobile);
    }

    @Test
    public void loginStoresUserAndOpensMarkets() throws Exception {
        String mobile = newMobile();
        verify(register(mobile, "secret"), mobile);
        LoginActivity login = login(mobile, "secret");
        waitUntil(login::isFinishing);
        SharedPreferences prefs = prefs();
        // Login must store the token, the name, the balance as the text "1000", the mobile and a
        // positive userId, and then start the markets screen.
        assertNotNull(prefs.getString("TOKEN", null));
        assertEquals("Ravi Kumar", prefs.getString("NAME", null));
        assertEquals("1000", prefs.getString("BALANCE", null));
        assertEquals(mobile, prefs.getString("mobile", null));
        assertTrue(prefs.getInt("userId", 0) > 0);
        assertEquals(MyGamesActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginMarksUnknownMobileAndWrongPassword() throws Exception {
        LoginActivity unknown = login(newMobile(), "secret");
        // The mobile is typed into the field whose id is email, so an unknown number is marked
        // there.
        waitUntil(() -> error(unknown, R.id.email) != null);
        assertEquals(unknown.getString(R.string.NOT_REGISTERED), error(unknown, R.id.email).toString());

        String mobile = newMobile();
        verify(register(mobile, "secret"), mobile);
        LoginActivity wrong = login(mobile, "wrong-password");
        waitUntil(() -> error(wrong, R.id.password) != null);
        assertEquals(wrong.getString(R.string.WRONG_PASSWORD), error(wrong, R.id.password).toString());
        // A refused login must leave no token behind.
        assertNull(prefs().getString("TOKEN", null));
    }

    @Test
    public void loginOfUnverifiedUserSendsNewOtpAndOpensOtpScreen() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret");
        LoginActivity login = login(mobile, "secret");
        // A one-element array lets the lambda hand back the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(OTPActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(mobile, started[0].getStringExtra("mobileNumber"));
        // Verifying on a screen opened from that same intent proves a new OTP was issued for the
        // number.
        verify(open(OTPActivity.class, started[0]), mobile);
    }

    @Test
    public void settingsUpdatesNameAndPassword() throws Exception {
        String mobile = loggedIn();
        SettingsActivity settings = open(SettingsActivity.class);
        // The field with id email shows the stored name on this screen.
        assertEquals("Ravi Kumar", text(settings, R.id.email));
        type(settings, R.id.email, "Ravi Patil");
        type(settings, R.id.password, "newsecret");
        settings.findViewById(R.id.updateButton).performClick();
        waitUntil(settings::isFinishing);
        assertEquals("Ravi Patil", prefs().getString("NAME", null));

        // After the update the old password must fail and the new one must succeed.
        LoginActivity old = login(mobile, "secret");
        waitUntil(() -> error(old, R.id.password) != null);
        LoginActivity renewed = login(mobile, "newsecret");
        waitUntil(renewed::isFinishing);
    }

    @Test
    public void settingsChecksShowErrors() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class);
        type(settings, R.id.email, "Ravi");
        type(settings, R.id.password, "abc");
        // With "Ravi" and "abc" the password error is checked; then three letters give the
        // short-name message and an empty name gives a different one.
        settings.findViewById(R.id.updateButton).performClick();
        assertEquals(settings.getString(R.string.error_invalid_password), error(settings, R.id.password).toString());
        type(settings, R.id.email, "Rav");
        settings.findViewById(R.id.updateButton).performClick();
        assertEquals(settings.getString(R.string.error_short_username), error(settings, R.id.email).toString());
        type(settings, R.id.email, "");
        settings.findViewById(R.id.updateButton).performClick();
        assertEquals(settings.getString(R.string.error_invalid_name), error(settings, R.id.email).toString());
        assertFalse(settings.isFinishing());
    }

    static void assertBackAtLogin(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Skips any other started screens until one for LoginActivity is found.
        while (intent != null && !intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(intent);
        // assertEquals requires exactly these two flags and no others, matching what logout sets.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertNull(prefs().getString("TOKEN", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuLogoutForgetsTokenAndShowsLogin() throws Exception {
        loggedIn();
        GuessorActivity guessor = open(GuessorActivity.class);
        guessor.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 6, the last entry, must be logout; the listener is called directly rather than by
        // clicking a popup view.
        assertEquals(guessor.getString(R.string.logout), menu.getMenu().getItem(6).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(6));
        assertBackAtLogin(guessor);
    }

    @Test
    public void tokenExpiryAnswerLogsOut() throws Exception {
        loggedIn();
        // An invalid token makes the result screen's request fail on the server, and the screen
        // must then log out by itself.
        prefs().edit().putString("TOKEN", "expired").commit();
        ResultActivity stale = open(ResultActivity.class);
        waitUntil(stale::isFinishing);
        assertBackAtLogin(stale);
    }
}
