/*
 * Uses a directory "storage/1A2B-3C4D" under the working directory as an SD card volume.
 * ExternalStorageProvider.install returns the document-tree URI the app must be granted. The card
 * tests reach the shredding screens through grantThroughPicker: access dialog, then tree picker,
 * then a result carrying that URI. They check on disk what was overwritten, removed or kept. The
 * USB tests build a UsbDevice by reflection and register it with the shadow UsbManager, with or
 * without permission, to exercise the licence and tree rules. Teardown removes the volume, and
 * removes storage too when this test created it.
 */
package com.qualetor.fileshredder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.dialog.alert.MessageDialog;
import app.prefs.PreferenceHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.ExternalStorageProvider;

/** Jobs 4 and 5 on an SD card, reached through the document tree the user grants. */
@RunWith(RobolectricTestRunner.class)
public class SdCardTest {
    /**
     * A relative path, so the volume sits under the test's working directory and not on a real
     * device path.
     */
    private final File storage = new File("storage");
    private final File volume = new File(storage, "1A2B-3C4D");
    private boolean madeStorage;
    private Uri tree;

    @Before
    public void card() {
        AppHost.device();
        // Recorded before mkdirs creates the parent, so teardown removes storage only when this
        // test made it.
        madeStorage = !storage.exists();
        // mkdirs returns false when the volume already exists, so a leftover from an earlier run
        // fails here instead of mixing files.
        assertTrue(volume.mkdirs());
        tree = ExternalStorageProvider.install(RuntimeEnvironment.getApplication(), "1A2B-3C4D");
    }

    @After
    public void removeCard() {
        delete(volume);
        // File.delete removes only empty directories, so storage goes only once the volume has
        // been removed and nothing else is in it.
        if (madeStorage) storage.delete();
    }

    /**
     * Depth-first, removing children before their parent because a non-empty directory cannot be
     * deleted. listFiles gives null for plain files, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /** The access dialog leads to the tree picker; the user's pick is the card's tree URI. */
    private void grantThroughPicker(Activity screen) {
        // Expects the card access dialog to be the latest one shown, so it must be called right
        // after the action that needs the tree.
        MessageDialog access = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.external_sd_card_permission_dialog_title), access.titleText.getText().toString());
        access.positiveButton.performClick();
        // The positive button must start the system tree picker for a result.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Feeds the picker's RESULT_OK, with the tree URI as data, back to the screen, which must
        // persist it as the SD card URI.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), PreferenceHelper.getInstance(screen).getSdcardPersistentUri());
    }

    @Test
    public void checkedFilesOnTheCardAreShreddedThroughTheTree() throws Exception {
        // Each file is also hard-linked into keep. When the originals are removed, the links still
        // reach the same bytes and show whether they were overwritten in place.
        File keep = new File(volume, "keep");
        assertTrue(new File(volume, "dir").mkdirs() && keep.mkdirs());
        for (String name : new String[]{"a.txt", "dir/b.txt"}) {
            File file = new File(volume, name);
            Files.write(file.toPath(), "card secret".getBytes());
            Files.createLink(new File(keep, file.getName()).toPath(), file.toPath());
        }
        FileShreddingActivity screen = Robolectric.buildActivity(FileShreddingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.fileshreddingactivity_listview_filelistview);
        // The root list has two rows and row 1 is the card. The first click only raises the access
        // dialog, and the click after granting opens the card.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        grantThroughPicker(screen);
        list.performItemClick(null, 1, 0);
        assertEquals(3, screen.fileAdapter.files.size()); // a.txt, dir, keep
        // Selects rows 0 and 1, a.txt and dir, and leaves keep unselected so its links survive.
        for (int row = 0; row < 2; row++)
            screen.fileAdapter.getView(row, null, list).findViewById(R.id.listview_main_activity_files_select_item).performClick();
        ((ListView) screen.findViewById(R.id.fileshreddingactivity_shredtypes_screen_listview_shredtypeslist)).performItemClick(null, 8, 0);
        // Confirms the start through the app's confirmation step and leaves the progress screen's
        // intent to be read next.
        AppHost.confirmStart(screen, R.id.fileshreddingactivity_imagebutton_starthreding);

        ShreddingInProgressActivity progress = (ShreddingInProgressActivity) AppHost.open(shadowOf(screen).getNextStartedActivity());
        // Both card runs expect mode 2 in the details handed to the progress screen.
        assertEquals(2, progress.shreddingDetails.mode);
        AppHost.waitFor(() -> progress.shredFilesTask.finished);

        // Only keep remains on the volume once a.txt and dir are gone.
        assertEquals(1, volume.list().length);
        // Each surviving link keeps the original 11 bytes ("card secret".length()), and every byte
        // equals the first one. So the content was replaced by one repeated value and not just
        // unlinked.
        for (String name : keep.list()) {
            byte[] left = Files.readAllBytes(new File(keep, name).toPath());
            assertEquals("card secret".length(), left.length);
            for (byte b : left) assertEquals(left[0], b);
        }
        // Three entries left the volume: a.txt, dir and dir/b.txt.
        assertEquals("3", ((TextView) progress.findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_textview_value_deleted_files_count)).getText().toString());
    }

    @Test
    public void emptySpaceOnTheCardAsksForTheTreeThenRuns() throws Exception {
        // A file already on the card must be left as it was by an empty-space run.
        File photo = new File(volume, "photo.jpg");
        Files.write(photo.toPath(), "kept".getBytes());
        ShadowStatFs.registerStats(volume.getAbsoluteFile(), 1024, 512, 512); // 2 MiB free in 4 KiB blocks
        EmptySpaceShreddingActivity screen = Robolectric.buildActivity(EmptySpaceShreddingActivity.class).setup().get();
        ((ListView) screen.findViewById(R.id.emptyspaceshreddingactivity_listview_storageListview)).performItemClick(null, 1, 0);
        ((ListView) screen.findViewById(R.id.emptyspaceshreddingactivity_shredtypes_screen_listview_shredtypeslist)).performItemClick(null, 0, 0);
        // No tree is stored yet, so the first start click raises the access dialog rather than the
        // start confirmation.
        screen.findViewById(R.id.emptyspaceshreddingactivity_imagebutton_starthreding).performClick();
        grantThroughPicker(screen);
        AppHost.confirmStart(screen, R.id.emptyspaceshreddingactivity_imagebutton_starthreding);

        ShreddingInProgressActivity progress = (ShreddingInProgressActivity) AppHost.open(shadowOf(screen).getNextStartedActivity());
        assertEquals(2, progress.shreddingDetails.mode);
        // The empty-space run is tracked by shredFileTask, a different field from the one the file
        // run uses.
        AppHost.waitFor(() -> progress.shredFileTask.finished);

        // The run's temporary folder must be removed when it ends.
        assertFalse(new File(volume, "_qualetorTempFolder").exists());
        assertEquals("kept", new String(Files.readAllBytes(photo.toPath())));
        // Read straight from the preferences with false as the default, so the test fails if the
        // run never wrote the flag.
        assertTrue(PreferenceHelper.prefs.getBoolean("KEY_IS_LAST_EMPTY_SHRED_FINISHED", false));
        // 2 << 20 is 2,097,152 bytes, the 512 free blocks of 4096 bytes each. Formatting it with
        // the screen's own storageHelper keeps the expected text in the screen's format.
        assertEquals(progress.storageHelper.formatSize(2 << 20),
                ((TextView) progress.findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_textview_value_deleted_files_size)).getText().toString());
    }

    @Test
    public void interruptedCardRunIsCleanedUpOnOpen() throws Exception {
        // Recreates what an interrupted run leaves behind: the temp folder with one 4096-byte file
        // in it.
        File temp = new File(volume, "_qualetorTempFolder");
        assertTrue(temp.mkdirs());
        Files.write(new File(temp, "temp00000.bin").toPath(), new byte[4096]);
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        // What a card run stores as it starts: the temp folder as the tree gives it.
        prefs.setLastEmptySavedPath(DocumentFile.fromTreeUri(RuntimeEnvironment.getApplication(), tree).findFile(temp.getName()).getUri().toString());
        // The volume number and an unfinished flag complete the saved state that the screen checks
        // when it opens.
        prefs.setLastEmptySavedVolume(2);
        prefs.setLastEmptyShredFinished(false);

        // Opening the screen alone must start the cleanup, which runs in the background, so the
        // test waits for the folder to disappear.
        Robolectric.buildActivity(EmptySpaceShreddingActivity.class).setup();
        AppHost.waitFor(() -> !temp.exists());

        assertFalse(temp.exists());
        // The cleanup must also mark the last run as finished.
        assertTrue(PreferenceHelper.prefs.getBoolean("KEY_IS_LAST_EMPTY_SHRED_FINISHED", false));
    }

    /** A USB stick plugged in, with or without the user's permission to use it. */
    private static void plugStick(boolean permitted) throws Exception {
        // IUsbSerialReader is not public, so it is loaded by name. A dynamic proxy that answers
        // every call with null fills that constructor parameter.
        Class<?> serialReader = Class.forName("android.hardware.usb.IUsbSerialReader");
        UsbDevice stick = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, 2), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "Maker"), ClassParameter.from(String.class, "Stick"),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(serialReader, java.lang.reflect.Proxy.newProxyInstance(serialReader.getClassLoader(), new Class<?>[]{serialReader}, (p, m, a) -> null)),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The permitted flag decides whether the shadow UsbManager reports permission for this
        // stick.
        shadowOf(usb).addOrUpdateUsbDevice(stick, permitted);
    }

    @Test
    public void usbVolumesNeedALicence() throws Exception {
        // No licence is activated in this test, so the stick's row must lead to the pro-version
        // dialog.
        plugStick(false);
        FileShreddingActivity files = Robolectric.buildActivity(FileShreddingActivity.class).setup().get();
        ListView roots = files.findViewById(R.id.fileshreddingactivity_listview_filelistview);
        // The stick is the last root row. pathStack staying at size 1 shows the click opened
        // nothing.
        roots.performItemClick(null, roots.getAdapter().getCount() - 1, 0);
        assertEquals(files.getString(R.string.pro_version_only_title), ((MessageDialog) ShadowDialog.getLatestDialog()).titleText.getText().toString());
        assertEquals(1, files.pathStack.size());

        EmptySpaceShreddingActivity space = Robolectric.buildActivity(EmptySpaceShreddingActivity.class).setup().get();
        ListView volumes = space.findViewById(R.id.emptyspaceshreddingactivity_listview_storageListview);
        volumes.performItemClick(null, volumes.getAdapter().getCount() - 1, 0);
        ((ListView) space.findViewById(R.id.emptyspaceshreddingactivity_shredtypes_screen_listview_shredtypeslist)).performItemClick(null, 0, 0);
        space.findViewById(R.id.emptyspaceshreddingactivity_imagebutton_starthreding).performClick();
        MessageDialog proOnly = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(space.getString(R.string.pro_version_only_title), proOnly.titleText.getText().toString());
        // The pro dialog's positive button leads to the store screen.
        proOnly.positiveButton.performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());

        plugStick(true); // permitted, but no tree picked for it yet
        // A screen built now must list exactly as many rows as the ones built before permission,
        // because the stick still has no tree.
        assertEquals(roots.getAdapter().getCount(), Robolectric.buildActivity(FileShreddingActivity.class).setup().get().fileAdapter.getCount());
        assertEquals(volumes.getAdapter().getCount(), ((ListView) Robolectric.buildActivity(EmptySpaceShreddingActivity.class).setup().get()
                .findViewById(R.id.emptyspaceshreddingactivity_listview_storageListview)).getAdapter().getCount());
    }

    @Test
    public void aUsbFolderThatIsGoneLeavesAnEmptyListOnReturn() throws Exception {
        File dir = new File(volume, "dir");
        assertTrue(dir.mkdirs());
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        // With a licence, a stored tree URI for the stick and permission, the last root row opens
        // that tree. The tree holds only dir, which is one row. Opening dir makes the stack three
        // deep: roots, stick and dir.
        prefs.setLicenseKeyActivated(true);
        prefs.setOtgUsbDeviceTreeUri(tree.toString());
        plugStick(true);
        ActivityController<FileShreddingActivity> screen = Robolectric.buildActivity(FileShreddingActivity.class).setup();
        FileShreddingActivity files = screen.get();
        ListView list = files.findViewById(R.id.fileshreddingactivity_listview_filelistview);
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertEquals(1, files.fileAdapter.getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(3, files.pathStack.size());

        assertTrue(dir.delete()); // the stick was pulled while the user was away
        // Returning to the foreground must reload the current folder, and a folder that no longer
        // exists gives zero rows instead of stale ones.
        screen.pause().stop().restart().start().resume();
        assertEquals(0, files.fileAdapter.getCount());
    }
}
