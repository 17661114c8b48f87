package com.qualetor.fileshredder;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void everyScreenOpens() {
        Class<?>[] screens = {SplashScreenActivity.class, MainActivity.class, PasswordActivity.class, ResetPasswordActivity.class,
                FileShreddingActivity.class, EmptySpaceShreddingActivity.class, SettingActivity.class, LoginActivty.class, StoreActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
            assertNotNull(activity.findViewById(android.R.id.content));
        }
    }
}
