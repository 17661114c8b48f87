/*
 * Drives the splash screen's animation chain. Each time the motion layout completes a known state,
 * the listener picks the next transition and runs it to its end. Completing the first state starts
 * the logo scale transition, the second the fade-out to the main logo, and the third the
 * show-buttons transition. Completing the fourth state ends the splash: it sets the activity's
 * navigating flag, opens either the password screen or the main screen, applies a fade animation
 * pair and finishes the activity. The start, trigger and change callbacks do nothing.
 */
package app.core;

import android.content.Intent;
import android.util.Log;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.util.StringUtils;
import app.prefs.PreferenceHelper;

import com.qualetor.fileshredder.MainActivity;
import com.qualetor.fileshredder.PasswordActivity;
import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.SplashScreenActivity;

public class SplashTransitionListener implements MotionLayout.TransitionListener {

    private final SplashScreenActivity activity;

    public SplashTransitionListener(final SplashScreenActivity act) {
        this.activity = act;
    }

    @Override
    public void onTransitionStarted(final MotionLayout layout, final int startId, final int endId) {
    }

    @Override
    public void onTransitionTrigger(final MotionLayout layout, final int triggerId, final boolean positive, final float progress) {
    }

    @Override
    public void onTransitionChange(final MotionLayout layout, final int startId, final int endId, final float progress) {
    }

    @Override
    public void onTransitionCompleted(final MotionLayout layout, final int state) {
        // The body changes the motion layout and starts activities, so it is posted to the UI
        // thread; if already on that thread, runOnUiThread runs it immediately.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any state id not listed below keeps this default message and is only logged.
                String message = "_innerParentMotionLayout > onTransitionCompleted: default çalıştı";
                switch (state) {
                    case R.id.splashscreenactivity_constraintset_inner_splash_anim_state1:
                        message = "_innerParentMotionLayout > onTransitionCompleted > run: state1";

                        activity.motionLayout.setTransition(R.id.splashscreenactivity_transition_splash_animation_1_scale_logo);
                        activity.motionLayout.transitionToEnd();

                        break;

                    case R.id.splashscreenactivity_constraintset_inner_splash_anim_state2:
                        message = "_innerParentMotionLayout > onTransitionCompleted > run: state2";

                        activity.motionLayout.setTransition(R.id.splashscreenactivity_transition_splash_animation_2_fade_out_to_main_logo);
                        activity.motionLayout.transitionToEnd();

                        break;

                    case R.id.splashscreenactivity_constraintset_inner_splash_anim_state3:
                        message = "_innerParentMotionLayout > onTransitionCompleted > run: state3";

                        activity.motionLayout.setTransition(R.id.splashscreenactivity_transition_splash_animation_3_show_buttons);
                        activity.motionLayout.transitionToEnd();

                        break;

                    case R.id.splashscreenactivity_constraintset_inner_splash_anim_state4:
                        activity.navigating = true;

                        final PreferenceHelper prefs = PreferenceHelper.getInstance(activity.getApplicationContext());
                        // Password protection counts as on only when KEY_IS_PASSWORD_ACTIVE is
                        // true; a missing key counts as off.
                        boolean activePassword = PreferenceHelper.prefs.getBoolean("KEY_IS_PASSWORD_ACTIVE", false);

                        final String savedPassword = prefs.getSelectedLocalPassword();

                        // PasswordActivity opens only when the password flag is on, a non-empty
                        // password is saved and the activity's passwordRequired is true. If any
                        // one of these fails, navigation goes straight to MainActivity.
                        final Intent intent = !activePassword || StringUtils.isEmpty(savedPassword) || !activity.passwordRequired ?
                                new Intent(activity, MainActivity.class) :
                                new Intent(activity, PasswordActivity.class);
                        activity.startActivity(intent);
                        // This call must come right after startActivity so the fade-in and
                        // fade-out animations replace the default window animation.
                        activity.overridePendingTransition(R.anim.custom_dialog_fade_in_animation_500ms, R.anim.custom_dialog_fade_out_animation_500ms);

                        // Finishing removes the splash from the back stack, so pressing Back on
                        // the next screen does not return here. The return also skips the log call
                        // below.
                        activity.finish();
                        return; // navigation

                    default:
                        break;
                }

                Log.d("EXAMPLESOFTSHREDDERLOG", message);

            }
        });

    }
}
