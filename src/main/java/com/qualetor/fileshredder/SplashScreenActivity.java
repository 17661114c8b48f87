package com.qualetor.fileshredder;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.motion.widget.MotionLayout;

import app.core.SplashTransitionListener;
import app.core.SplashTransitionRunnable;
import app.prefs.UIDimensionsHelper;

/**
 * Launcher: plays the splash animation, whose last state opens the main menu or the password screen.
 */
public class SplashScreenActivity extends AppCompatActivity {
    public MotionLayout motionLayout;
    public boolean navigating = false;
    public boolean passwordRequired = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The list adapters size their rows from the screen width in pixels.
        UIDimensionsHelper.screenWidth = getResources().getDisplayMetrics().widthPixels;

        // A finished shredding run comes back here with the bypass extra and skips the password.
        passwordRequired = !"com.qualetor.fileshredder.INTENT_EXTRA_BYPASS_PASSWORD_SCREEN"
                .equals(getIntent().getStringExtra("com.qualetor.fileshredder.INTENT_EXTRA_GLOBAL_KEY"));

        motionLayout = findViewById(R.id.splashscreenactivity_motionlayout_root);
        motionLayout.setTransitionListener(new SplashTransitionListener(this));
        motionLayout.post(new SplashTransitionRunnable(this));
    }
}
