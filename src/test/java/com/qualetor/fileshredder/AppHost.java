package com.qualetor.fileshredder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import app.dialog.alert.MessageDialog;
import app.prefs.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the host does for a user: draws frames, follows started screens, and takes pictures. */
public final class AppHost {
    private AppHost() {
    }

    /**
     * The device as a user has it before a test: the app's preferences read anew (the helper is
     * a process-wide singleton), storage permission granted, main storage mounted, an ANDROID_ID.
     */
    public static PreferenceHelper device() {
        PreferenceHelper.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** MotionLayout only advances while drawn, timed by the real clock: draw frames until done. */
    public static void frames(Activity activity, BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            draw(activity.getWindow().getDecorView());
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits, drawing frames, until the activity starts another one, and opens that one. */
    public static Activity follow(Activity from, long timeoutMillis) {
        frames(from, () -> shadowOf(from).peekNextStartedActivity() != null, timeoutMillis);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no screen was started from " + from.getClass().getSimpleName());
        return open(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the device to landscape; returns the screen that shows afterwards. */
    public static Activity turn(ActivityController<? extends Activity> screen) {
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /** Taps the centre of a shown view as a finger does. */
    public static void tap(Activity activity, View view) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lays the screen out
        float[] centre = centre(view);
        View window = activity.getWindow().getDecorView();
        if (!view.isShown() || view.getWidth() == 0 || centre[0] >= window.getWidth() || centre[1] >= window.getHeight())
            throw new AssertionError("not on screen: " + view);
        tap(activity, centre[0], centre[1]);
    }

    /** Taps where a view lies, whatever hides or covers it. */
    public static void tapOver(Activity activity, View view) {
        float[] centre = centre(view);
        tap(activity, centre[0], centre[1]);
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A touch down and up at a point of the window, sent through it as a device does. */
    public static void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Taps start, then ticks the confirm box of the dialog it opens and taps its positive button. */
    public static void confirmStart(Activity screen, int startId) {
        screen.findViewById(startId).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.confirmationCheckBox.setChecked(true);
        dialog.positiveButton.performClick();
    }

    /** Waits until a worker thread is done, then runs what it posted to the main looper. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + Duration.ofSeconds(60).toMillis();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Writes what the screen shows to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = draw(decor);
        File file = new File(System.getProperty("basedir", "."), "target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
