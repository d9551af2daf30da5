/*
 * Base for the Robolectric tests that need the local game server. One GameServer on
 * GameServer.PORT is started before a test class and stopped after it. The helpers open screens,
 * type into and read views, and read the app's preferences. The account helpers walk
 * RegisterActivity, OTPActivity and LoginActivity as a user would, reading the OTP straight from
 * the server, so loggedIn() ends with the app logged in as a fresh verified user.
 */
package com.mellator.mygame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the game server's stand-in for a test class and walks the account screens as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Static and reassigned by tests that restart the server on other data, so stopServer always
     * stops the current one.
     */
    static GameServer server;
    /**
     * Counts the mobiles handed out. The server keeps every user until it stops, and it rejects a
     * mobile that is already registered, so each registration needs a new one.
     */
    static int users = 0;
    /** A port where nothing listens: a request sent there fails with no answer at all. */
    static final String NO_SERVER = "http://localhost:1";

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer(GameServer.PORT, "stubs/operator.json");
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where Volley delivers its answers, until done holds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails the test with "timed out" once ten seconds pass without done holding.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background network threads time to answer between runs of the
            // looper.
            Thread.sleep(10);
        }
    }

    /** Waits until the last dialog shown, the request's progress dialog, is closed. */
    static void waitUntilDialogCloses() throws InterruptedException {
        // A dialog must have been shown before this call, or getLatestDialog gives null and the
        // check fails.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that activity started last. */
    static Activity next(Activity activity) throws ClassNotFoundException {
        // Consumes the started Intent; if nothing was started it is null and the lookup fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyGamePrefs", Context.MODE_PRIVATE);
    }

    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    static String newMobile() {
        // Nine digits padded from the counter after a leading 9 make ten digits, so the first call
        // gives 9000000001.
        return String.format("9%09d", ++users);
    }

    /** Registers through RegisterActivity and returns the OTP screen it opened. */
    static OTPActivity register(String mobile, String password) throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.nameEditText, "Ravi Kumar");
        type(register, R.id.mobileNumberText, mobile);
        type(register, R.id.password, password);
        register.findViewById(R.id.registerButton).performClick();
        // The register screen finishes once its request has succeeded and it has started the OTP
        // screen.
        waitUntil(register::isFinishing);
        return (OTPActivity) next(register);
    }

    static void verify(OTPActivity otp, String mobile) throws Exception {
        // otpOf gives null for a mobile the server does not know.
        type(otp, R.id.otpScreen, server.otpOf(mobile));
        otp.findViewById(R.id.submitButton).performClick();
        waitUntil(otp::isFinishing);
    }

    /** Logs in through LoginActivity and returns the markets screen it opened. */
    static LoginActivity login(String mobile, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.email, mobile);
        type(login, R.id.password, password);
        // Returns right after the click, so callers wait for the login screen to finish
        // themselves, as loggedIn does.
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    /** A new verified user, logged in; returns its mobile. */
    static String loggedIn() throws Exception {
        String mobile = newMobile();
        verify(register(mobile, "secret"), mobile);
        LoginActivity login = login(mobile, "secret");
        waitUntil(login::isFinishing);
        return mobile;
    }
}
