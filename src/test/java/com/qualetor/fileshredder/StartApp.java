package com.qualetor.fileshredder;

import android.app.Activity;

import app.prefs.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app in its host from the launcher, follows it to the next
 * screen and writes a picture of each screen to target/screens/. With -Dstart.password=PASSWORD a
 * local password is stored and switched on first, as a user would have set it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String password = System.getProperty("start.password", "");
        if (!password.isEmpty()) {
            PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
            prefs.setSelectedLocalPassword(password);
            prefs.setPasswordActive(true);
        }
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show(splash);
        show(AppHost.follow(splash, 20000));
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("On screen: " + name + " (" + AppHost.screenshot(activity, name) + ")");
    }
}
