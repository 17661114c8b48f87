/*
 * Starts the splash animation by setting the logo scale transition on the splash activity's motion
 * layout and running it to its end. This is the same call pair the splash transition listener uses
 * when the first state completes.
 */
package app.core;

import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.SplashScreenActivity;

public class SplashTransitionRunnable implements Runnable {

    private final SplashScreenActivity activity;

    public SplashTransitionRunnable(final SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.motionLayout.setTransition(R.id.splashscreenactivity_transition_splash_animation_1_scale_logo);
        activity.motionLayout.transitionToEnd();
    }
}
