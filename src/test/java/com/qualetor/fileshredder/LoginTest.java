/*
 * Drives the login screen through Robolectric against an AccountServer that is started before each
 * test and stopped after it, with preferences taken fresh from AppHost.device(). Each test opens
 * the screen, optionally with a mode extra, and then calls login(). That helper types the
 * credentials, clicks login and pumps frames until the login task clears. The test then checks
 * which dialog appeared, what logged email is stored and whether the screen finished. A test with
 * no dialog expects login() to return null, which only works because the helper resets the dialog
 * shadow first.
 */
package com.qualetor.fileshredder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.dialog.alert.MessageDialog;
import app.prefs.PreferenceHelper;
import app.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.AccountServer;

/** Job 8: login against the account server stand-in, in each of its modes. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server, which start()
     * and stop() bracket.
     */
    private final AccountServer server = new AccountServer();
    private PreferenceHelper prefs;

    @Before
    public void start() throws Exception {
        // Kept so that the tests can read and preset the logged email through the same helper the
        // screen uses.
        prefs = AppHost.device();
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A null mode sends no extra, which is the plain login case. Any other mode is prefixed with
     * the package name, so "INTENT_EXTRA_FOR_LOGOUT_ACTION" travels as
     * "com.qualetor.fileshredder.INTENT_EXTRA_FOR_LOGOUT_ACTION".
     */
    private static LoginActivty open(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivty.class);
        if (mode != null) intent.putExtra("com.qualetor.fileshredder.INTENT_EXTRA_GLOBAL_KEY", "com.qualetor.fileshredder." + mode);
        return Robolectric.buildActivity(LoginActivty.class, intent).setup().get();
    }

    /** Types the e-mail and password, taps login and waits for the answer; returns the dialog shown, if any. */
    private static MessageDialog login(LoginActivty screen, String email, String password) {
        // Clearing the shadow first means the dialog returned below can only come from this click,
        // and null means none was shown.
        ShadowDialog.reset();
        ((EditText) screen.findViewById(R.id.loginactivity_edittext_email_round)).setText(email);
        ((EditText) screen.findViewById(R.id.loginactivity_edittext_pasword_round_text)).setText(password);
        screen.loginButton.performClick();
        // The server's reply is handled once loginTask is back to null, so the helper pumps frames
        // until then rather than reading the dialog straight away.
        AppHost.frames(screen, () -> screen.loginTask == null, 10000);
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertMessage(LoginActivty screen, MessageDialog dialog, int message) {
        assertEquals(screen.getString(message), dialog.messageText.getText().toString());
    }

    @Test
    public void approvedAccountIsStored() {
        LoginActivty screen = open(null);
        screen.onRequestPermissionsResult(3655, new String[0], new int[0]); // an interrupted request
        assertEquals(StringUtils.hashDeviceId("a1b2c3d4"), prefs.getDeviceUniqueId());
        // No dialog means the approved account was accepted; the email is stored and the screen
        // closes.
        assertNull(login(screen, "approved@example.com", "Secret123"));
        assertEquals("approved@example.com", prefs.getLoggedEmail());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void badInputIsRefusedBeforeSending() {
        LoginActivty screen = open(null);
        // An empty address, a malformed address and then a three-letter password are each refused
        // with a warning. loading stays false, showing that no request was started.
        assertMessage(screen, login(screen, "", "Secret123"), R.string.please_enter_valid_email);
        assertMessage(screen, login(screen, "not-an-email", "Secret123"), R.string.please_enter_valid_email);
        assertMessage(screen, login(screen, "approved@example.com", "abc"), R.string.password_not_valid_warning);
        assertFalse(screen.loading);
        assertEquals("", prefs.getLoggedEmail());
    }

    @Test
    public void serverAnswersAreShown() {
        LoginActivty screen = open(null);
        assertMessage(screen, login(screen, "approved@example.com", "Wrong1234"), R.string.credentials_are_invalid_message);
        assertMessage(screen, login(screen, "pending@example.com", "Secret123"), R.string.account_doesnt_verified_message);
        // With the server down, the next attempt can only end in the connection error.
        server.stop();
        assertMessage(screen, login(screen, "approved@example.com", "Secret123"), R.string.error_connecting_server);
        assertEquals("", prefs.getLoggedEmail());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void logoutClearsTheVerifiedAccount() {
        prefs.setLoggedEmail("approved@example.com");
        // In logout mode the typed address must equal the stored one. A different account is
        // refused, and the matching one clears the stored email instead of setting it.
        LoginActivty screen = open("INTENT_EXTRA_FOR_LOGOUT_ACTION");
        assertMessage(screen, login(screen, "pending@example.com", "Secret123"), R.string.email_did_not_matched);
        assertNull(login(screen, "approved@example.com", "Secret123"));
        assertEquals("", prefs.getLoggedEmail());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resetModesOpenResetPassword() {
        prefs.setLoggedEmail("approved@example.com");
        LoginActivty reset = open("INTENT_EXTRA_LOGIN_FOR_RESETTING_PASSWORD");
        assertNull(login(reset, "approved@example.com", "Secret123"));
        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // The stored email is cleared first, so the later check shows that login-and-reset mode
        // stores the address itself before opening ResetPasswordActivity.
        prefs.setLoggedEmail("");
        LoginActivty loginAndReset = open("INTENT_EXTRA_FOR_LOGIN_AND_RESET_PASSWORD");
        assertNull(login(loginAndReset, "approved@example.com", "Secret123"));
        assertEquals("approved@example.com", prefs.getLoggedEmail());
        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(loginAndReset).getNextStartedActivity().getComponent().getClassName());
    }
}
