package com.qualetor.fileshredder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import app.prefs.PreferenceHelper;
import app.prefs.UIDimensionsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: the splash plays its chain of transitions and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @org.junit.Before
    public void freshPreferences() {
        AppHost.device();
    }

    private Activity startFrom(Intent intent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        return AppHost.follow(splash, 20000);
    }

    private static void storePassword(boolean active) {
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.setSelectedLocalPassword("Secret123");
        prefs.setPasswordActive(active);
    }

    @Test
    public void splashOpensMainMenuWithoutPassword() throws Exception {
        Activity next = startFrom(null);
        assertEquals(MainActivity.class, next.getClass());
        assertTrue(UIDimensionsHelper.screenWidth > 0);
        assertTrue(AppHost.screenshot(next, "start-main").length() > 0);
    }

    @Test
    public void splashAsksForStoredActivePassword() {
        storePassword(true);
        assertEquals(PasswordActivity.class, startFrom(null).getClass());
    }

    @Test
    public void storedButInactivePasswordIsNotAsked() {
        storePassword(false);
        assertEquals(MainActivity.class, startFrom(null).getClass());
    }

    @Test
    public void bypassExtraSkipsPassword() {
        storePassword(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        intent.putExtra("com.qualetor.fileshredder.INTENT_EXTRA_GLOBAL_KEY", "com.qualetor.fileshredder.INTENT_EXTRA_BYPASS_PASSWORD_SCREEN");
        assertEquals(MainActivity.class, startFrom(intent).getClass());
    }
}
