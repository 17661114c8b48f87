/*
 * Drives the settings screen and its MessageDialog with Robolectric, on preferences reset by
 * AppHost.device() before each test. The helpers idle the main looper before reading the latest
 * dialog, and they type into a dialog and press its positive button. The tests cover the default
 * shred type with its licence-only rows and the local password lifecycle of set, confirm, enable,
 * disable and reset. They also cover the forgot-password and email rows, which act differently
 * with and without a logged account. The last test builds a dialog directly to check its cancel
 * and confirmation-checkbox rules.
 */
package com.qualetor.fileshredder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.alert.MessageDialog;
import app.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 7 and the dialog every screen uses. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private PreferenceHelper prefs;

    @Before
    public void freshPreferences() {
        // Kept to preset and read stored values through the same helper the screen uses.
        prefs = AppHost.device();
    }

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static MessageDialog dialog() {
        // Dialogs may be shown through posted work, so the main looper is idled before the latest
        // dialog is read.
        ShadowLooper.idleMainLooper();
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the dialog's field and presses positive, the way a user submits input.
     */
    private static void type(MessageDialog dialog, String text) {
        dialog.editText.setText(text);
        dialog.positiveButton.performClick();
    }

    private static String text(SettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void defaultShredTypeIsStoredUnlessLicenceOnly() {
        SettingActivity screen = open();
        screen.findViewById(R.id.settingsactivity_setting_row_default_shred_type_root).performClick();
        ListView list = screen.findViewById(R.id.settingsactivity_shredtypes_screen_listview_shredtypeslist);
        // Row 7 is freely selectable and stores 128. The row subtitle and both shred-type screens
        // then show its name.
        list.performItemClick(null, 7, 0);
        assertEquals(128, prefs.getSelectedShredType());
        String name = screen.shredTypes[7].name;
        assertEquals(screen.getString(R.string.settings_activtiy_option_default_shred_type_subtitle_name, name, 3),
                text(screen, R.id.settingsactivity_setting_row_default_shred_type_name));
        assertEquals(name, text(screen, R.id.settingsactivity_shred_type_information_screen_textview_selectedshredtypename));
        assertEquals(name, text(screen, R.id.settingsactivity_shredtypes_screen_textview_selectedshredtype));

        // Row 1 needs a licence. It raises the pro dialog, whose positive button opens the store,
        // and the stored type stays 128.
        list.performItemClick(null, 1, 0);
        MessageDialog proOnly = dialog();
        assertEquals(screen.getString(R.string.pro_version_only_title), proOnly.titleText.getText().toString());
        proOnly.positiveButton.performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(128, prefs.getSelectedShredType());
    }

    @Test
    public void askForPasswordSetsAndConfirmsANewOne() {
        SettingActivity screen = open();
        // With no password stored and no account, the first click suggests logging in, and
        // declining it leads on to setting a password.
        screen.findViewById(R.id.settingsactivity_setting_row_ask_password).performClick();
        MessageDialog suggestLogin = dialog();
        assertEquals(screen.getString(R.string.password_setup_suggest_login_warning_message), suggestLogin.messageText.getText().toString());
        suggestLogin.negativeButton.performClick();

        MessageDialog set = dialog();
        assertTrue(set.builder.useEditText);
        // "abc" fails validation, so the dialog stays open and shows the warning instead of moving
        // on.
        type(set, "abc");
        assertTrue(set.isShowing());
        assertEquals(screen.getString(R.string.password_not_valid_warning), set.warningText.getText().toString());
        type(set, "Secret123");
        MessageDialog confirm = dialog();
        // A mismatched confirmation shows a warning and leaves the password inactive. Only the
        // matching entry stores it and enables the related rows.
        type(confirm, "Secret124");
        assertEquals(screen.getString(R.string.setting_activity_confirm_password_dialog_didnt_match_warning), confirm.warningText.getText().toString());
        assertFalse(PreferenceHelper.prefs.getBoolean("KEY_IS_PASSWORD_ACTIVE", false));
        type(confirm, "Secret123");

        assertEquals("Secret123", prefs.getSelectedLocalPassword());
        assertTrue(PreferenceHelper.prefs.getBoolean("KEY_IS_PASSWORD_ACTIVE", false));
        assertTrue(screen.askPasswordCheckBox.isChecked());
        assertTrue(screen.resetPasswordRow.isEnabled() && screen.forgotPasswordRow.isEnabled());
    }

    @Test
    public void storedPasswordTurnsOnAtOnceAndOffOnlyWithIt() {
        // With a password already stored, the reset row starts disabled. One click turns the
        // password on at once, with no dialog.
        prefs.setSelectedLocalPassword("Secret123");
        SettingActivity screen = open();
        assertFalse(screen.resetPasswordRow.isEnabled());
        screen.findViewById(R.id.settingsactivity_setting_row_ask_password).performClick();
        assertTrue(screen.askPasswordCheckBox.isChecked());
        assertTrue(PreferenceHelper.prefs.getBoolean("KEY_IS_PASSWORD_ACTIVE", false));

        // Turning it off asks for the current password. A wrong entry keeps the dialog open,
        // clears the field and warns. The right one turns it off and disables both rows.
        screen.findViewById(R.id.settingsactivity_setting_row_ask_password).performClick();
        MessageDialog current = dialog();
        type(current, "Wrong1234");
        assertTrue(current.isShowing());
        assertEquals("", current.editText.getText().toString());
        assertEquals(screen.getString(R.string.settings_activtiy_password_disable_dialog_wrong_password), current.warningText.getText().toString());
        type(current, "Secret123");
        assertFalse(PreferenceHelper.prefs.getBoolean("KEY_IS_PASSWORD_ACTIVE", true));
        assertFalse(screen.askPasswordCheckBox.isChecked());
        assertFalse(screen.resetPasswordRow.isEnabled() || screen.forgotPasswordRow.isEnabled());
    }

    @Test
    public void resetPasswordAsksTheCurrentOneFirst() {
        // Resetting first asks for the current password, then opens a new dialog to set the new
        // one.
        prefs.setSelectedLocalPassword("Secret123");
        prefs.setPasswordActive(true);
        SettingActivity screen = open();
        screen.resetPasswordRow.performClick();
        MessageDialog current = dialog();
        type(current, "Secret123");
        MessageDialog set = dialog();
        assertTrue(set != current && set.isShowing());
        assertEquals(screen.getString(R.string.setting_activity_password_dialog_title), set.titleText.getText().toString());
    }

    @Test
    public void forgotPasswordAndEmailRowsNeedTheAccount() {
        // Password active but no account: forgot-password shows a one-button dialog, and the email
        // row opens login with no mode extra.
        prefs.setPasswordActive(true);
        SettingActivity screen = open();
        screen.forgotPasswordRow.performClick();
        MessageDialog single = dialog();
        assertEquals(View.GONE, single.negativeButton.getVisibility());
        assertEquals(screen.getString(R.string.didnt_login_cant_reset_password_message), single.messageText.getText().toString());
        screen.findViewById(R.id.settingsactivity_setting_row_email_root).performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivty.class.getName(), login.getComponent().getClassName());
        assertNull(login.getStringExtra("com.qualetor.fileshredder.INTENT_EXTRA_GLOBAL_KEY"));

        // With a logged account, the email is shown and forgot-password opens login in reset mode.
        // The email row starts nothing until its dialog is confirmed, then opens login in logout
        // mode.
        prefs.setLoggedEmail("approved@example.com");
        SettingActivity loggedIn = open();
        assertEquals("approved@example.com", text(loggedIn, R.id.settingsactivity_setting_row_email_textview_email_address));
        loggedIn.forgotPasswordRow.performClick();
        assertEquals("com.qualetor.fileshredder.INTENT_EXTRA_LOGIN_FOR_RESETTING_PASSWORD",
                shadowOf(loggedIn).getNextStartedActivity().getStringExtra("com.qualetor.fileshredder.INTENT_EXTRA_GLOBAL_KEY"));
        loggedIn.findViewById(R.id.settingsactivity_setting_row_email_root).performClick();
        assertNull(shadowOf(loggedIn).getNextStartedActivity());
        dialog().positiveButton.performClick();
        assertEquals("com.qualetor.fileshredder.INTENT_EXTRA_FOR_LOGOUT_ACTION",
                shadowOf(loggedIn).getNextStartedActivity().getStringExtra("com.qualetor.fileshredder.INTENT_EXTRA_GLOBAL_KEY"));
    }

    @Test
    public void dialogKeepsItsCancelableAndConfirmationRules() {
        SettingActivity screen = open();
        // A one-element array, so the lambda can count positive clicks.
        int[] clicks = new int[1];
        // Each pass builds a dialog that requires confirmation, first not cancelable and then
        // cancelable.
        for (boolean cancelable : new boolean[]{false, true}) {
            MessageDialog.Builder builder = new MessageDialog.Builder(screen);
            builder.cancelable = cancelable;
            builder.requireConfirmation = true;
            builder.positiveListener = (d, v, e, w) -> clicks[0]++;
            MessageDialog shown = app.common.ui.util.DialogUtils.showDialog(builder);
            // A tap on the root layout closes the dialog only when it is cancelable.
            shown.rootLayout.performClick();
            assertEquals(!cancelable, shown.isShowing());
            if (!cancelable) {
                // With requireConfirmation, the positive button does nothing until the checkbox is
                // ticked. After that it runs the listener once and closes the dialog.
                shown.positiveButton.performClick();
                assertEquals(0, clicks[0]);
                assertTrue(shown.isShowing());
                shown.confirmationCheckBox.setChecked(true);
                shown.positiveButton.performClick();
                assertEquals(1, clicks[0]);
                assertFalse(shown.isShowing());
            }
        }
    }
}
