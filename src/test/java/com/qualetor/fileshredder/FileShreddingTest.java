/*
 * Robolectric tests of file shredding, from picking files on main storage to the statistics
 * screen. Each test gets a fresh device from AppHost, a work folder holding dir, and an empty keep
 * folder. Linked files leave a hard link in keep, so the bytes written over them can still be read
 * after the originals are deleted. Screens are driven by taps, list clicks and the confirm dialog.
 * The progress screen is opened from the started intent or built directly from ParcelableSettings,
 * and its worker is awaited through its finished flag.
 */
package com.qualetor.fileshredder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 6 on main storage: pick files, a method, confirm, and watch them shredded. */
@RunWith(RobolectricTestRunner.class)
public class FileShreddingTest {
    private File root;
    private File work;
    private File keep;

    @Before
    public void storage() throws Exception {
        AppHost.device();
        root = Environment.getExternalStorageDirectory();
        work = new File(root, "work");
        keep = new File(root, "keep");
        // Both folders must be newly made for each test; the && skips making keep if work/dir
        // fails.
        assertTrue(new File(work, "dir").mkdirs() && keep.mkdirs());
    }

    /** A file of known text, with a hard link outside the selection that keeps its inode. */
    private File linked(String path, String text) throws Exception {
        // The path may name a subfolder such as dir/c.txt, which setup has already made.
        File file = new File(work, path);
        Files.write(file.toPath(), text.getBytes());
        // Deleting the original leaves this link, so its content is whatever the shredder last
        // wrote to the shared file.
        Files.createLink(new File(keep, file.getName()).toPath(), file.toPath());
        return file;
    }

    private static String[] files(File dir) {
        // list() gives names in no set order, so they are sorted to make comparisons stable.
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    /** Taps the name of the row at a position of the file list. */
    private static void tapRow(FileShreddingActivity screen, int position) {
        ListView list = screen.findViewById(R.id.fileshreddingactivity_listview_filelistview);
        // getChildAt counts only the rows on screen, so the list position is shifted by the first
        // visible one.
        AppHost.tap(screen, list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.listview_main_activity_files_item_name));
    }

    /** Opens main storage, then the work folder, as a user taps them. */
    private FileShreddingActivity openWorkFolder() {
        FileShreddingActivity screen = Robolectric.buildActivity(FileShreddingActivity.class).setup().get();
        // At the roots, row 0 is main storage.
        tapRow(screen, 0);
        // workRow stays -1 if no row is named work.
        int workRow = -1;
        for (int i = 0; i < screen.fileAdapter.files.size(); i++)
            if (screen.fileAdapter.files.get(i).file.getName().equals("work")) workRow = i;
        tapRow(screen, workRow);
        // The current path shown ends with the work folder once it is open.
        assertTrue(((TextView) screen.findViewById(R.id.fileshreddingactivity_textview_currentpath)).getText().toString().endsWith("work/"));
        return screen;
    }

    private static void chooseType(Activity screen, int listId, int position) {
        ListView types = screen.findViewById(listId);
        // The click uses the list position directly, without a touch, and the looper is then
        // drained so the choice takes effect.
        types.performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    private static MessageDialog startAndConfirm(Activity screen, int startId) {
        // The first confirm is made with the box unticked and must start nothing. Only after the
        // box is ticked does the positive button start the progress screen.
        screen.findViewById(startId).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.positiveButton.performClick();
        assertNull("confirm without the box ticked does nothing", shadowOf(screen).peekNextStartedActivity());
        dialog.confirmationCheckBox.setChecked(true);
        dialog.positiveButton.performClick();
        return dialog;
    }

    @Test
    public void checkedFilesAndFoldersAreOverwrittenAndRemoved() throws Exception {
        linked("a.txt", "first secret");
        linked("b.txt", "second secret text");
        linked("dir/c.txt", "third secret");
        FileShreddingActivity screen = openWorkFolder();
        // Select all checks every row of work, which are a.txt, b.txt and dir; dir/c.txt is
        // shredded along with dir.
        AppHost.tap(screen, screen.findViewById(R.id.fileshreddingactivity_view_checkbox_select_all_touch_area));
        // 256: two fixed-byte passes, then one random byte written over the whole file
        chooseType(screen, R.id.fileshreddingactivity_shredtypes_screen_listview_shredtypeslist, 8);
        // Row 8 of the type list stores the type value 256.
        assertEquals(256, PreferenceHelper.getInstance(screen).getSelectedShredType());
        startAndConfirm(screen, R.id.fileshreddingactivity_imagebutton_starthreding);

        ShreddingInProgressActivity progress = (ShreddingInProgressActivity) AppHost.open(shadowOf(screen).getNextStartedActivity());
        // This waits for the worker's finished flag, then drains what it posted to the main
        // looper.
        AppHost.waitFor(() -> progress.shredFilesTask.finished);

        // Every checked entry, dir included, is removed.
        assertEquals(0, work.list().length);
        for (String name : files(keep)) {
            byte[] left = Files.readAllBytes(new File(keep, name).toPath());
            assertFalse(new String(left).contains("secret"));
            // Each kept link holds one byte value repeated over its whole length, with no trace of
            // the text.
            for (byte b : left) assertEquals(left[0], b);
        }
        // The percentage text puts the sign before the number.
        assertEquals("%100", progress.percentageText.getText().toString());
        assertEquals(View.VISIBLE, progress.motionLayout.getVisibility());
        progress.findViewById(R.id.shreddinginprogressactivity_show_details_button).performClick();
        View results = progress.findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_results_parent_linearlayout);
        // Show details animates through MotionLayout, so frames are drawn until the third state is
        // reached and the results are visible.
        AppHost.frames(progress, () -> progress.motionLayout.getCurrentState() == R.id.shreddinginprogressactivity_shreddingstatistics_screen_show_details_state3
                && results.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, results.getVisibility());
        // Three files and the dir folder were selected or contained, and the count reads 4.
        assertEquals("4", ((TextView) progress.findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_textview_value_deleted_files_count)).getText().toString());
        // Earlier dialogs are cleared, so only a dialog opened by the next tap would be seen.
        ShadowDialog.reset();
        // This taps where the stop button lies; with the statistics covering it, no stop dialog
        // may open.
        AppHost.tapOver(progress, progress.findViewById(R.id.shreddinginprogressactivity_linearlayout_button_stop));
        assertNull("the statistics take their own taps", ShadowDialog.getLatestDialog());

        progress.findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_button_ok).performClick();
        // OK returns to the splash screen with the bypass value under the global key, so the
        // password screen is skipped.
        Intent back = shadowOf(progress).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("com.qualetor.fileshredder.INTENT_EXTRA_BYPASS_PASSWORD_SCREEN", back.getStringExtra("com.qualetor.fileshredder.INTENT_EXTRA_GLOBAL_KEY"));
    }

    @Test
    public void oneRandomPassReplacesTheContent() throws Exception {
        linked("a.txt", "a secret of some length");
        FileShreddingActivity screen = openWorkFolder();
        ((ListView) screen.findViewById(R.id.fileshreddingactivity_listview_filelistview)).performItemClick(null, 0, 0);
        // Type row 0 is a single random pass, so the file keeps its length but loses its text.
        chooseType(screen, R.id.fileshreddingactivity_shredtypes_screen_listview_shredtypeslist, 0);
        startAndConfirm(screen, R.id.fileshreddingactivity_imagebutton_starthreding);
        ShreddingInProgressActivity progress = (ShreddingInProgressActivity) AppHost.open(shadowOf(screen).getNextStartedActivity());
        AppHost.waitFor(() -> progress.shredFilesTask.finished);

        byte[] left = Files.readAllBytes(new File(keep, "a.txt").toPath());
        assertEquals("a secret of some length".length(), left.length);
        assertFalse(new String(left).contains("secret"));
        assertArrayEquals(new String[]{"dir"}, files(work));
    }

    @Test
    public void startNeedsACheckedFileThenAShredType() throws Exception {
        linked("a.txt", "text");
        FileShreddingActivity screen = openWorkFolder();
        // With nothing checked, start only shows a toast. With a file checked but no type chosen,
        // a different toast shows and no dialog opens.
        screen.findViewById(R.id.fileshreddingactivity_imagebutton_starthreding).performClick();
        assertEquals(screen.getString(R.string.please_select_file_to_delete), ShadowToast.getTextOfLatestToast());

        ((ListView) screen.findViewById(R.id.fileshreddingactivity_listview_filelistview)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.fileshreddingactivity_imagebutton_starthreding).performClick();
        assertEquals(screen.getString(R.string.toast_warning_please_select_shred_type), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storageIsListedOncePermissionIsGrantedAndARefusalLeaves() {
        // Permission is denied before the screen is built, so the screen asks for it with request
        // code 3652 and lists nothing yet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FileShreddingActivity screen = Robolectric.buildActivity(FileShreddingActivity.class).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(3652, request.requestCode);
        assertTrue(screen.pathStack.isEmpty());
        // Granting (0 for each permission) loads the roots, giving one level on the path stack and
        // one row, main storage.
        screen.onRequestPermissionsResult(3652, request.requestedPermissions, new int[]{0, 0});
        assertEquals(1, screen.pathStack.size());
        assertEquals(1, screen.fileAdapter.getCount());

        FileShreddingActivity refused = Robolectric.buildActivity(FileShreddingActivity.class).setup().get();
        // Refusing (-1 for each) opens a dialog whose negative button leaves the screen.
        refused.onRequestPermissionsResult(3652, request.requestedPermissions, new int[]{-1, -1});
        ((MessageDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
        assertTrue("go back leaves the screen", refused.isFinishing());
    }

    @Test
    public void leavingTheProgressScreenStopsTheRun() throws Exception {
        ParcelableSettings details = new ParcelableSettings();
        details.mode = 1;
        details.shredType = 524288; // 35 passes
        details.paths = new ArrayList<>();
        // 20 files of 1 MiB each, with 35 passes per file, so the run cannot finish before the
        // screen is torn down.
        for (int i = 0; i < 20; i++) {
            File file = new File(work, "big" + i);
            Files.write(file.toPath(), new byte[1 << 20]);
            details.paths.add(file.getAbsolutePath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShreddingInProgressActivity.class);
        intent.putExtra("INTENT_KEY_SHREDDING_DETAILS", details);
        ActivityController<ShreddingInProgressActivity> progress = Robolectric.buildActivity(ShreddingInProgressActivity.class, intent).setup();
        // Taking the screen through pause, stop and destroy must stop the worker, and more than
        // half of the 20 files must remain.
        progress.pause().stop().destroy();
        AppHost.waitFor(() -> progress.get().shredFilesTask.finished);

        assertTrue("files left: " + work.list().length, work.list().length > 10);
    }

    @Test
    public void foldersOpenAndGoBackUpToTheRoots() throws Exception {
        linked("dir/c.txt", "text");
        FileShreddingActivity screen = openWorkFolder();
        // work holds only dir, so row 0 opens it.
        tapRow(screen, 0);
        TextView path = screen.findViewById(R.id.fileshreddingactivity_textview_currentpath);
        assertEquals("/" + screen.getString(R.string.storage_names_main) + "/work/dir/", path.getText().toString());
        assertEquals("c.txt", screen.fileAdapter.files.get(0).file.getName());
        View arrow = screen.findViewById(R.id.fileshreddingactivity_imageview_back_button);
        // The back arrow goes up one folder per tap, and a second tap reaches the top of main
        // storage.
        AppHost.tap(screen, arrow);
        assertEquals("/" + screen.getString(R.string.storage_names_main) + "/work/", path.getText().toString());
        AppHost.tap(screen, arrow);
        // Back from there returns to the roots list, leaving one stack level and hiding start; a
        // further back leaves the screen.
        screen.onBackPressed();
        assertEquals(1, screen.pathStack.size());
        assertEquals(View.INVISIBLE, screen.startButton.getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void licenceOnlyMethodLeadsToTheStore() {
        FileShreddingActivity screen = openWorkFolder();
        AppHost.tap(screen, screen.findViewById(R.id.fileshreddingactivity_shred_selection_button_row_parent));
        // Tapping the selection row opens the type list, and frames are drawn until the
        // animation's progress reaches 1.
        AppHost.frames(screen, () -> screen.motionRoot.getProgress() == 1f, 5000);
        AppHost.tap(screen, 12, screen.blurOverlay.getHeight() / 2f); // the dimmed backdrop beside the list's card
        View card = screen.findViewById(R.id.fileshreddingactivity_cardview_shredtypes_screen_outer_shell);
        // The tap on the backdrop closes the card, and frames are drawn until it is hidden.
        AppHost.frames(screen, () -> card.getVisibility() == View.INVISIBLE, 5000);
        assertEquals(View.INVISIBLE, card.getVisibility());
        // Row 1 is a licence-only type. Its dialog leads to the store, and the stored type stays
        // 0.
        chooseType(screen, R.id.fileshreddingactivity_shredtypes_screen_listview_shredtypeslist, 1);
        MessageDialog proOnly = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.pro_version_only_feature_message), proOnly.messageText.getText().toString());
        proOnly.positiveButton.performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, PreferenceHelper.getInstance(screen).getSelectedShredType());
    }

    @Test
    public void goingBackCancelsTheRun() throws Exception {
        // 300 files of 64 KiB each, so the run is still going when stop is confirmed.
        for (int i = 0; i < 300; i++) Files.write(new File(work, "f" + i).toPath(), new byte[65536]);
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setSelectedShredType(128);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShreddingInProgressActivity.class);
        app.listener.ParcelableSettings details = new app.listener.ParcelableSettings();
        details.paths = new java.util.ArrayList<>();
        // Paths are added in sorted name order.
        for (String name : files(work)) details.paths.add(new File(work, name).getAbsolutePath());
        details.shredType = 128;
        details.mode = 1;
        intent.putExtra("INTENT_KEY_SHREDDING_DETAILS", details);
        ShreddingInProgressActivity progress = (ShreddingInProgressActivity) AppHost.open(intent);

        progress.findViewById(R.id.shreddinginprogressactivity_linearlayout_button_stop).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        ShadowLooper.idleMainLooper();
        // The cancelled worker still sets its finished flag, which the wait needs.
        AppHost.waitFor(() -> progress.shredFilesTask.finished);

        assertEquals(progress.getString(R.string.toast_warning_file_shredding_cancelled_message), ShadowToast.getTextOfLatestToast());
        assertTrue(progress.isFinishing());
        // Some files must be left, which shows the run stopped early.
        assertTrue(work.list().length > 0);
        assertEquals(View.INVISIBLE, progress.motionLayout.getVisibility());
    }
}
