/*
 * Opens every activity with Robolectric to check that each one builds a content view. It then
 * walks the main menu's buttons and its animated about pager through a configuration turn, a back
 * press and a full recreate. It also changes the local password on the reset screen and checks
 * that the unlock screen then accepts only the new one. It follows "forgot password" into the
 * login screen in its reset mode as well. Every test starts from preferences reset by
 * AppHost.device().
 */
package com.qualetor.fileshredder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Every screen opens; jobs 2, 3 and 9: unlock, main menu with its about screen, reset password. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void freshPreferences() {
        // Called only for its reset of stored preferences; the returned helper is not needed here.
        AppHost.device();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenOpens() throws Exception {
        // The licence server is started before any screen is built and keeps running for the rest
        // of this test.
        stubs.LicenseServer licences = new stubs.LicenseServer();
        licences.start();
        Class<?>[] screens = {SplashScreenActivity.class, MainActivity.class, PasswordActivity.class, ResetPasswordActivity.class,
                FileShreddingActivity.class, EmptySpaceShreddingActivity.class, SettingActivity.class, LoginActivty.class, StoreActivity.class};
        for (Class<?> screen : screens) {
            // setup() runs create, start and resume, so a missing or broken layout surfaces here
            // as an exception or a null content view.
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
            assertNotNull(activity.findViewById(android.R.id.content));
        }
        // ShreddingInProgressActivity reads its settings from the intent, so it is opened
        // separately, with a default ParcelableSettings under the key it expects.
        Intent progress = new Intent(RuntimeEnvironment.getApplication(), ShreddingInProgressActivity.class);
        progress.putExtra("INTENT_KEY_SHREDDING_DETAILS", new app.listener.ParcelableSettings());
        ShreddingInProgressActivity screen = (ShreddingInProgressActivity) AppHost.open(progress);
        assertNotNull(screen.pathText);
        assertFalse(screen.isFinishing());
    }

    /**
     * Returns the intent the click started, or null if the click started nothing.
     */
    private static Intent click(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainMenuOpensEachScreenAndTheAboutCards() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        assertEquals(FileShreddingActivity.class.getName(), click(main, R.id.mainactivity_button_file_shredding).getComponent().getClassName());
        assertEquals(EmptySpaceShreddingActivity.class.getName(), click(main, R.id.mainactivity_button_empty_space_shredding).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), click(main, R.id.mainactivity_button_settings).getComponent().getClassName());
        assertEquals(StoreActivity.class.getName(), click(main, R.id.mainactivity_button_store).getComponent().getClassName());

        ViewPager cards = main.findViewById(R.id.mainactivity_viewpager_about);
        main.findViewById(R.id.mainactivity_button_about).performClick();
        // The about button runs a MotionLayout transition, so frames are pumped until the pager is
        // visible and the progress has reached 1.
        AppHost.frames(main, () -> cards.getVisibility() == View.VISIBLE && main.motionLayout.getProgress() == 1f, 5000);
        assertEquals(View.VISIBLE, main.descriptionView.getVisibility());
        assertEquals(View.VISIBLE, cards.getVisibility());
        // The pager holds three pages, and the first card shows the first entry of
        // about_info_pages.
        assertEquals(3, cards.getAdapter().getCount());
        TextView card = cards.getChildAt(0).findViewById(R.id.fragment_cardshapeview_layout_qualetor_info_textview);
        assertEquals(main.getResources().getStringArray(R.array.about_info_pages)[0], card.getText().toString());

        // The turn must hand back the same MainActivity instance, and the about pager must keep
        // its visibility and all three pages afterwards.
        assertSame(main, AppHost.turn(screen));
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(3, cards.getAdapter().getCount());

        // Back closes the about view, and the motion layout settles on the default constraint set.
        main.onBackPressed();
        AppHost.frames(main, () -> main.motionLayout.getCurrentState() == R.id.mainactivity_constraintset_default, 5000);
        assertEquals(R.id.mainactivity_constraintset_default, main.motionLayout.getCurrentState());

        // recreate() builds a new instance. Its pager fills in later, so frames are pumped until
        // it has a child before the first card's text is checked.
        MainActivity restored = screen.recreate().get(); // as after the system ended the app's process
        ViewPager restoredCards = restored.findViewById(R.id.mainactivity_viewpager_about);
        AppHost.frames(restored, () -> restoredCards.getChildCount() > 0, 5000);
        assertEquals(main.getResources().getStringArray(R.array.about_info_pages)[0],
                ((TextView) restoredCards.getChildAt(0).findViewById(R.id.fragment_cardshapeview_layout_qualetor_info_textview)).getText().toString());
    }

    private static void unlockWith(PasswordActivity screen, String typed) {
        ((EditText) screen.findViewById(R.id.passwordactivity_edittext_password)).setText(typed);
        screen.findViewById(R.id.passwordactivity_button_unlock).performClick();
    }

    @Test
    public void resetPasswordIsTheOneThePasswordScreenAccepts() {
        // The old password is stored first, so the unlock screen can later prove it was replaced.
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setSelectedLocalPassword("OldSecret1");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        EditText first = reset.findViewById(R.id.resetpasswordactivity_edittext_password);
        EditText second = reset.findViewById(R.id.resetpasswordactivity_edittext_password_confirm);
        TextView warning = reset.findViewById(R.id.resetpasswordactivity_textview_warning);
        // The save button is checked three times in order. A too-short password gets the validity
        // warning, a mismatched confirmation gets the mismatch warning, and a matching pair saves
        // and closes the screen.
        first.setText("short");
        reset.findViewById(R.id.resetpasswordactivity_button_save).performClick();
        assertEquals(reset.getString(R.string.password_not_valid_warning), warning.getText().toString());
        first.setText("NewSecret1");
        second.setText("NewSecret2");
        reset.findViewById(R.id.resetpasswordactivity_button_save).performClick();
        assertEquals(reset.getString(R.string.setting_activity_confirm_password_dialog_didnt_match_warning), warning.getText().toString());
        second.setText("NewSecret1");
        reset.findViewById(R.id.resetpasswordactivity_button_save).performClick();
        assertTrue(reset.isFinishing());

        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // After the reset, the old password only shows the wrong-password warning and an empty
        // field starts nothing. The new password opens MainActivity and finishes the unlock
        // screen.
        unlockWith(screen, "OldSecret1");
        assertEquals(screen.getString(R.string.settings_activtiy_password_disable_dialog_wrong_password),
                ((TextView) screen.findViewById(R.id.passwordactivity_textview_warning)).getText().toString());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        unlockWith(screen, "");
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        unlockWith(screen, "NewSecret1");
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasswordOpensLoginToResetIt() {
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        // The forgot-password link must open the login screen with loginAndResetPassword set,
        // which the intent extras decide once it is opened.
        Intent login = click(screen, R.id.passwordactivity_textview_forgot_password);
        assertEquals(LoginActivty.class.getName(), login.getComponent().getClassName());
        LoginActivty opened = (LoginActivty) AppHost.open(login);
        assertTrue(opened.loginAndResetPassword);
    }
}
