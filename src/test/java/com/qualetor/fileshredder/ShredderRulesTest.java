package com.qualetor.fileshredder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.listener.ParcelableSettings;
import app.listener.ShredType;
import app.listener.ShredTypes;
import app.prefs.PreferenceHelper;
import app.prefs.Shredder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules the shredding runs rest on: methods and their passes, licence locks, error codes. */
@RunWith(RobolectricTestRunner.class)
public class ShredderRulesTest {
    @Before
    public void freshPreferences() {
        AppHost.device();
    }

    @Test
    public void everyMethodOverwritesTheWholeFileBeforeRemovingIt() throws Exception {
        // Methods whose last pass writes one byte over the whole file; the others end with random data.
        List<Integer> patternLast = Arrays.asList(2, 4, 16, 32, 64, 256, 1024, 2048, 4096, 8192, 131072);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        byte[] secret = new byte[3000];
        for (int i = 0; i < secret.length; i++) secret[i] = (byte) ('a' + i % 26);
        for (int type : ShredTypes.passFlags) {
            File file = new File(dir, "f" + type);
            File link = new File(dir, "link" + type);
            Files.write(file.toPath(), secret);
            Files.createLink(link.toPath(), file.toPath());
            new Shredder(RuntimeEnvironment.getApplication(), null).shredFile(file, null, type, true, false);

            assertFalse(file.exists());
            assertEquals("files left in " + Arrays.toString(dir.list()), 0, dir.list((d, n) -> n.startsWith("f")).length);
            byte[] left = Files.readAllBytes(link.toPath());
            assertEquals(secret.length, left.length);
            int same = 0;
            for (byte b : left) if (b == left[0]) same++;
            assertEquals("method " + type, patternLast.contains(type), same == left.length);
            // the secret runs through the alphabet, so a last pass of one byte, even a random one, keeps at most 1 in 26 of it
            int kept = 0;
            for (int i = 0; i < left.length; i++) if (left[i] == secret[i]) kept++;
            assertTrue("method " + type + " kept " + kept, kept < left.length / 10);
            link.delete();
        }
    }

    @Test
    public void methodListMatchesTheShredderAndLocksLicenceOnlyMethods() {
        ShredType[] types = ShredTypes.loadShredTypes(RuntimeEnvironment.getApplication());
        int[] passes = new int[types.length];
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            passes[i] = types[i].passCount;
            assertEquals(1 << i, types[i].typeId);
            if (types[i].enabled) free.add(types[i].typeId);
        }
        assertArrayEquals(new int[]{1, 1, 1, 7, 1, 3, 3, 3, 3, 7, 3, 3, 3, 3, 7, 7, 7, 3, 8, 35, 3, 3}, passes);
        assertEquals(Arrays.asList(1, 4, 128, 256, 8192, 1048576), free);

        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setLicenseKeyActivated(true);
        for (ShredType type : ShredTypes.loadShredTypes(RuntimeEnvironment.getApplication())) assertTrue(type.enabled);
    }

    @Test(expected = Shredder.ShreddingTypeException.class)
    public void noMethodIsRefused() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "x");
        Files.write(file.toPath(), new byte[10]);
        new Shredder(RuntimeEnvironment.getApplication(), null).shredFile(file, null, 0, true, false);
    }

    private static ShreddingInProgressActivity idleProgressScreen() {
        ParcelableSettings details = new ParcelableSettings();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShreddingInProgressActivity.class);
        intent.putExtra("INTENT_KEY_SHREDDING_DETAILS", details);
        return (ShreddingInProgressActivity) AppHost.open(intent);
    }

    @Test
    public void errorCodesBecomeToasts() {
        ShreddingInProgressActivity screen = idleProgressScreen();
        int[] messages = {R.string.toast_error_file_cannot_found, R.string.toast_error_cant_delete_the_file, R.string.toast_error_not_a_folder,
                R.string.toast_error_creating_idrectory_failed, R.string.toast_error_not_a_file, R.string.toast_warning_please_select_shred_type,
                0, R.string.toast_error_wrong_parameteres_received};
        for (int code = 1; code <= 8; code++) {
            ShadowToast.reset();
            screen.progressListener.onOpFailure(null, "", code);
            ShadowLooper.idleMainLooper();
            if (code == 7) {
                assertTrue("cancel only flags the screen", screen.isPaused);
                assertEquals(0, ShadowToast.shownToastCount());
            } else {
                assertEquals(screen.getString(messages[code - 1]), ShadowToast.getTextOfLatestToast());
            }
        }
        assertFalse(screen.isFinishing());

        screen.progressListener.onError(null, "", 1);
        ShadowLooper.idleMainLooper();
        assertTrue("a missing target leaves the screen", screen.isFinishing());
    }
}
