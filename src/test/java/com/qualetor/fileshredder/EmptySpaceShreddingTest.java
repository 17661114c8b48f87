/*
 * Robolectric tests for free-space shredding on main storage. They cover the start screen's checks
 * and confirmation, the progress screen's run that fills a temp folder and frees it, cancelling
 * with stop, a target that is not a folder, and cleanup of a run left unfinished. Each test resets
 * the device through AppHost and fakes free space with ShadowStatFs where the run needs it. Worker
 * threads are awaited with AppHost.waitFor before the main looper is drained.
 */
package com.qualetor.fileshredder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.alert.MessageDialog;
import app.listener.ParcelableSettings;
import app.prefs.PreferenceHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6 on main storage: fill the free space with shredded temp files, then clean up. */
@RunWith(RobolectricTestRunner.class)
public class EmptySpaceShreddingTest {
    private File root;
    private File temp;

    @Before
    public void storage() {
        AppHost.device();
        root = Environment.getExternalStorageDirectory();
        // This is the folder the run fills; the tests check that it is gone afterwards.
        temp = new File(root, "_qualetorTempFolder");
    }

    private static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void freeSpaceIsFilledWithShreddedTempFilesThenFreed() {
        // 1024 free blocks of 4096 bytes give 4 MiB, the size the statistics must show at the end.
        ShadowStatFs.registerStats(root, 8192, 1024, 1024); // 4 MiB free in 4 KiB blocks
        EmptySpaceShreddingActivity screen = Robolectric.buildActivity(EmptySpaceShreddingActivity.class).setup().get();
        // Start with no volume chosen only shows a toast.
        screen.findViewById(R.id.emptyspaceshreddingactivity_imagebutton_starthreding).performClick();
        assertEquals(screen.getString(R.string.select_volume_to_shred_warning), ShadowToast.getTextOfLatestToast());

        ListView volumes = screen.findViewById(R.id.emptyspaceshreddingactivity_listview_storageListview);
        // The volume row is tapped as a finger would tap it. Then the first shred type is clicked
        // before the confirmed start.
        AppHost.tap(screen, volumes.getChildAt(0).findViewById(R.id.listview_emptyspaceshredingactivity_storagevolmes_item_name));
        ((ListView) screen.findViewById(R.id.emptyspaceshreddingactivity_shredtypes_screen_listview_shredtypeslist)).performItemClick(null, 0, 0);
        AppHost.confirmStart(screen, R.id.emptyspaceshreddingactivity_imagebutton_starthreding);

        // The intent from the start screen is opened as the next screen, and its settings must ask
        // for the free space to be overwritten.
        ShreddingInProgressActivity progress = (ShreddingInProgressActivity) AppHost.open(shadowOf(screen).getNextStartedActivity());
        assertTrue(progress.shreddingDetails.overwrite);
        AppHost.waitFor(() -> progress.shredFileTask.finished);

        assertFalse(temp.exists());
        // The last path worked on is the fourth temp file, counting from temp00000.
        assertEquals(new File(temp, "temp00003.bin").getAbsolutePath(), ((ShreddingInProgressActivity.ShredTask) progress.progressListener).currentPath);
        // The run records its temp folder and marks itself finished in preferences; the last test
        // shows the start screen reading these keys when it opens.
        assertEquals(temp.getAbsolutePath(), PreferenceHelper.prefs.getString("KEY_LAST_EMPTY_SHRED_PATH", ""));
        assertTrue(PreferenceHelper.prefs.getBoolean("KEY_IS_LAST_EMPTY_SHRED_FINISHED", false));
        assertEquals(View.VISIBLE, progress.motionLayout.getVisibility());
        // The statistics show the full 4 << 20 bytes as shredded, formatted the way the progress
        // screen formats sizes.
        assertEquals(progress.storageHelper.formatSize(4 << 20),
                ((TextView) progress.findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_textview_value_deleted_files_size)).getText().toString());
    }

    /** The progress screen as a confirmed free-space run on main storage opens it, one random pass. */
    private static ShreddingInProgressActivity overwriteRun(File target) {
        ParcelableSettings details = new ParcelableSettings();
        details.overwrite = true;
        details.mode = 1;
        details.targetPath = target.getAbsolutePath();
        details.shredType = 1;
        // Opening the progress screen directly with these settings skips the choosing screen and
        // its confirmation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShreddingInProgressActivity.class);
        intent.putExtra("INTENT_KEY_SHREDDING_DETAILS", details);
        return (ShreddingInProgressActivity) AppHost.open(intent);
    }

    @Test
    public void stopCancelsTheRun() {
        // 100000 free blocks of 4 KiB, about 400 MiB, so the run is still going when stop is
        // confirmed.
        ShadowStatFs.registerStats(root, 200000, 100000, 100000); // about 400 MiB free
        prefs().setSelectedShredType(1);
        ShreddingInProgressActivity progress = overwriteRun(root);

        // Stop first asks for confirmation; its positive button cancels the run.
        progress.findViewById(R.id.shreddinginprogressactivity_linearlayout_button_stop).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling deletes the temp folder on the worker. Only after that are frames drawn until
        // the screen finishes, since MotionLayout advances only while drawn.
        AppHost.waitFor(() -> !temp.exists());
        AppHost.frames(progress, progress::isFinishing, 5000);

        assertEquals(progress.getString(R.string.toast_warning_file_shredding_cancelled_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, progress.motionLayout.getVisibility());
    }

    @Test
    public void aTargetThatIsNoFolderIsReported() throws Exception {
        // A plain file given as the target must be refused, and its content left unchanged.
        File plain = new File(root, "plain.txt");
        Files.write(plain.toPath(), "kept".getBytes());
        ShreddingInProgressActivity progress = overwriteRun(plain);
        AppHost.waitFor(() -> progress.shredFileTask.finished);

        assertEquals(progress.getString(R.string.toast_error_not_a_folder), ShadowToast.getTextOfLatestToast());
        assertEquals("kept", new String(Files.readAllBytes(plain.toPath())));
    }

    @Test
    public void interruptedRunIsCleanedUpOnOpen() throws Exception {
        // These steps set up what an interrupted run leaves: the temp folder with one file, its
        // path and volume saved, and the run marked unfinished.
        assertTrue(temp.mkdirs());
        Files.write(new File(temp, "temp00000.bin").toPath(), new byte[4096]);
        prefs().setLastEmptySavedPath(temp.getAbsolutePath());
        prefs().setLastEmptySavedVolume(1);
        prefs().setLastEmptyShredFinished(false);

        EmptySpaceShreddingActivity screen = Robolectric.buildActivity(EmptySpaceShreddingActivity.class).setup().get();
        ListView volumes = screen.findViewById(R.id.emptyspaceshreddingactivity_listview_storageListview);
        // Opening the screen alone removes the folder and marks the run finished. The volume list
        // then fills with its one entry for main storage.
        AppHost.waitFor(() -> !temp.exists());
        AppHost.frames(screen, () -> volumes.getAdapter().getCount() > 0, 5000);

        assertTrue(PreferenceHelper.prefs.getBoolean("KEY_IS_LAST_EMPTY_SHRED_FINISHED", false));
        assertEquals(1, volumes.getAdapter().getCount());
    }
}
