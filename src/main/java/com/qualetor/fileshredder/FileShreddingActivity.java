/*
 * Shows a file browser whose first level lists storage roots: main external storage, further
 * storage roots, and attached USB devices. The user checks files and folders, picks a shred type,
 * and confirms a dialog whose positive action receives the checked items. Navigation state lives
 * in pathStack, which holds a synthetic "/" entry, then the chosen root, then each opened folder;
 * a size of 1 means the roots list is showing. Item clicks, navigateUp, loadRootEntries and
 * loadDirectory keep the path label and the list in step with that stack. Plain storage is read
 * through java.io.File, while USB entries (mode 3) go through the Storage Access Framework using a
 * tree Uri kept in PreferenceHelper. Storage permission is requested before anything is listed,
 * and the chosen shred type is stored in preferences and mirrored in the labels.
 */
package com.qualetor.fileshredder;

import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import app.core.FileFolderPickerListener;
import app.core.FileShredListener;
import app.core.FileShredReceiver;
import app.core.FileShredStoreListener;
import app.core.ShredUriListener;
import app.dialog.alert.MessageDialog;
import app.listener.DeviceSource;
import app.listener.DocumentEntry;
import app.listener.ShredTask;
import app.listener.ShredType;
import app.listener.ShredTypes;
import app.pager.FileListAdapter;
import app.pager.ShredTypeListAdapter;
import app.prefs.FileNameComparator;
import app.prefs.NamedItemComparator;
import app.prefs.PreferenceHelper;
import app.prefs.StorageHelper;

import app.common.ui.util.DialogUtils;

import com.qualetor.fileshredder.ui.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

//Main Ui Activity for the file shredding
public class FileShreddingActivity extends AppCompatActivity {

    /**
     * Ignores the counts, so the adapter built in loadRootEntries gets a selection listener that
     * adds no behavior here.
     */
    public class EmptySelectionListener implements FileListAdapter.SelectionListener
    {
        @Override
        public void onNotify(int selectedCount, int totalCount) {
        }
    }

    /**
     * Re-requests storage permission whenever the rationale dialog is dismissed, so a user who
     * keeps denying with rationale shown keeps being asked until permission is granted or further
     * prompts are refused.
     */
    public class RetryPermissionDismissListener implements DialogInterface.OnDismissListener {
        public RetryPermissionDismissListener() {

        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The result comes back to onRequestPermissionsResult under request code 3652, which
            // may show this dialog again.
            FileShreddingActivity.this.requestStoragePermission();
        }
    }

    /**
     * Positive action of the pro-only dialog raised from the shred type list; it starts
     * StoreActivity without closing this activity.
     */
    public class OpenStoreListener implements MessageDialog.DialogButtonListener {
        @Override
        public void onButtonClick(MessageDialog dialog, View view, AppCompatEditText editText, TextView messageView) {
            Intent storeIntent = new Intent(FileShreddingActivity.this, StoreActivity.class);
            FileShreddingActivity.this.startActivity(storeIntent);
        }
    }

    /**
     * Used both as the first array slot when reading grant results and as the starting value for
     * ShredTask indexes and counters.
     */
    public static final int ZERO_INDEX = 0; //zero index to be used in the code

    /**
     * A FileShredReceiver that is registered in onCreate for media mounted and removed broadcasts,
     * and unregistered in onDestroy.
     */
    public BroadcastReceiver mountReceiver;    //receiver for storage mount events
    /**
     * Replaced wholesale by StorageHelper.getStorageRoots on every loadRootEntries call; the first
     * element also seeds the initial Uri in openDocumentTree.
     */
    public ArrayList<File> StorageRoots;    //the storage root folders
    /**
     * Bottom entry is always the synthetic "/" root added by loadRootEntries, index 1 is the
     * chosen storage root, and later entries are opened folders; the last entry is the folder on
     * screen. It stays empty until storage permission lets loadRootEntries run.
     */
    public LinkedList<ShredTask> pathStack;    //the stack of paths we have navigated into
    public StorageHelper storageHelper; // the storage helper
    public MotionLayout motionRoot; // main ui motion layout
    public ListView fileListView; //the main file listview
    public FileListAdapter fileAdapter; //the custom file listView adapter
    public TextView currentPathText;    //the current path text view
    public ImageView currentPathIcon; //the current path icon
    public boolean canReadStorage = false; //can the program read from the phone storage
    public boolean canWriteStorage = false; //can the program write to the phone storage
    /**
     * Set from the mode of each clicked item (true only for mode 1), so inside a folder it follows
     * the root the folder came from, because children inherit their parent's mode.
     */
    public boolean internalStorage = true; // is the current storage is internal or external

    public TextView selectedTypeTitle, selectedTypeInfo, shredTypeDescription, shredTypeButtonText; //information related textviews

    public ShredType[] shredTypes;    // The shred types as a ShredType Object array
    public ImageView infoButton; //information button for the shredding process
    public CircleImageView startButton; //start the shredding process
    public CheckBox selectAllCheckBox; // check box to mark all the files for deletion
    public ConstraintLayout selectionButtonRow; //button row on the lower side of the ui for selecting shredding type
    /**
     * One-shot flag: when set, the next select-all change is swallowed and the flag clears itself,
     * so the items keep their individual checks.
     */
    public boolean ignoreCheckChange = false; //should the ui ignore check change

    /**
     * Keeps onStart from re-reading the guideline percentages from preferences every time the
     * activity becomes visible.
     */
    public boolean guidelinesApplied; //guidelines applied before

    public ImageView blurOverlay; //view to show blured overlay

    /**
     * Rebuilt in loadRootEntries from UsbManager's device list; each entry pairs a UsbDevice with
     * a File made from its device name, which is how clicks and picker results find their device
     * again.
     */
    public LinkedList<DeviceSource> usbEntries; //keeps usb entries
    public UsbManager usbManager; // usb manager class
    public PendingIntent usbPermissionIntent; // pending intent for requesting permission for opening usb devices
    /**
     * Written when the USB permission broadcast reports a grant, then compared with each entry's
     * file path in onActivityResult to decide which device receives the picked tree Uri.
     */
    public String usbDeviceName = ""; // the current usb device name for requesting permissions

    //usb receiver for usb actions
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        // Handles three actions on one receiver: the USB permission reply, which leads to the tree
        // picker; detach, which drops the stored tree Uri; and attach, which refreshes the roots.
        // The attach and detach handlers reload the list only while the roots are showing.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each action is tested with its own if, not else-if; only the attach branch returns
            // early.
            String action = intent.getAction();

            //received from requesting permission
            if ("com.example.fileshredder.USB_PERMISSION".equals(action)) {
                // Locks on the receiver object itself, so overlapping permission replies on this
                // receiver are handled one at a time.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(
                            UsbManager.EXTRA_DEVICE);

                    // A missing grant extra counts as denied, because false is the default.
                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            // Stored so that onActivityResult, under request code 3656, can attach
                            // the picked tree Uri to this device's entry.
                            FileShreddingActivity.this.usbDeviceName = device.getDeviceName();
                            FileShreddingActivity.this.openDocumentTree();
                        }
                    } else {
                        Log.d("FILESHREDDERLOG", "permission denied for device " + device);

                    }
                }
            }

            //an usb device has been detached
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Log.d("TAG", "onReceive: ACTION_USB_DEVICE_DETACHED");
                // Any detached device clears the single saved OTG tree Uri; loadRootEntries reads
                // that one value for every permitted device.
                if(device!=null){

                    PreferenceHelper.getInstance(getApplicationContext()).setOtgUsbDeviceTreeUri("");
                    if(pathStack!=null) {
                        // A size of 1 means only the "/" entry is on the stack, so the roots list
                        // is on screen and must be rebuilt to drop the device. Deeper in a folder,
                        // the list is left as is.
                        if (pathStack.size() == 1) {
                            loadRootEntries();
                        }
                    }
                }
            }

            //an usb device has been attached
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                Log.d("TAG", "onReceive: ACTION_USB_ACCESSORY_ATTACHED");
                if(device!=null) {
                    // Removes at most one entry whose device name matches the attached device;
                    // break stops after the first match, so a duplicate name would stay.
                    int i = 0;
                    while(i<usbEntries.size()){
                        DeviceSource temp = usbEntries.get(i);
                        if(device.getDeviceName().equals(temp.usbDevice.getDeviceName())){
                            usbEntries.remove(i);
                            break;
                        }
                        i++;
                    }

                    if(pathStack!=null) {
                        if (pathStack.size() == 1) {
                            loadRootEntries();
                        }
                    }
                    // Returns only when a device was present; the broadcast is otherwise left
                    // unhandled.
                    return;
                }
            }
        }
    };


    /**
     * Passed to every FileListAdapter created in loadRootEntries.
     */
    public FileListAdapter.SelectionListener selectionListener = new EmptySelectionListener();





    //creation function for this activity
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Layout inflation must come before every findViewById call below.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_file_shredding);

        // Reset on each creation so onStart applies the stored guideline percentages to the
        // freshly inflated layout.
        guidelinesApplied = false;
        //main back button for the ui and its on click listener
        final ImageView backButton = findViewById(R.id.fileshreddingactivity_imageview_back_button);
        final LinearLayout backButtonTouchArea = findViewById(R.id.fileshreddingactivity_backbutton_touch_area);


        //main file list view
        fileListView = findViewById(R.id.fileshreddingactivity_listview_filelistview);
        currentPathText = findViewById(R.id.fileshreddingactivity_textview_currentpath);
        currentPathIcon = findViewById(R.id.fileshreddingactivity_imageview_currentpath);
        // Created empty here; loadRootEntries is the only place shown that puts the "/" entry at
        // its bottom.
        pathStack = new LinkedList<>(); // last is the current

        //shredtype ui  texts
        selectedTypeTitle = findViewById(R.id.fileshreddingactivity_shredtypes_screen_textview_selectedshredtype_on_title);
        selectedTypeInfo = findViewById(R.id.fileshreddingactivity_shred_type_information_screen_textview_selectedshredtype);
        shredTypeDescription = findViewById(R.id.fileshreddingactivity_shred_type_information_screen_shred_type_description);

        //checkbox selectall
        View selectAllTouchArea = findViewById(R.id.fileshreddingactivity_view_checkbox_select_all_touch_area);


        shredTypeButtonText = findViewById(R.id.fileshreddingactivity_button_select_shred_type);
        selectionButtonRow = findViewById(R.id.fileshreddingactivity_shred_selection_button_row_parent);

        //load the shred type objects
        shredTypes = ShredTypes.loadShredTypes(getApplicationContext());
        //write the shred type name and or description to the displaying on the ui
        updateShredTypeLabels();

        //information and start buttons
        infoButton = findViewById(R.id.fileshreddingactivity_imagebutton_information_about_shredding);
        LinearLayout infoButtonUnderLayer = findViewById(R.id.fileshreddingactivity_imagebutton_information_about_shredding_underlayer);
        startButton = findViewById(R.id.fileshreddingactivity_imagebutton_starthreding);
        // Visibility of the checkbox, start button, selection row, info button and path widgets is
        // switched together: hidden by loadRootEntries and shown when a root is first opened.
        selectAllCheckBox = findViewById(R.id.fileshreddingactivity_checkbox_select_all);


        //the layout to show blurred background
        blurOverlay = findViewById(R.id.fileshreddingactivity_imageview_blurredview);

        //information card
        CardView shred_type_inforamtion_screen_card = findViewById(R.id.fileshreddingactivity_shred_type_information_screen_cardview_root);


        //storage helper
        storageHelper = new StorageHelper(this);

        //handle unmounted and mounted events for storage
        mountReceiver = new FileShredReceiver(this);
        // Media mounted and removed broadcasts go to FileShredReceiver, which is given this
        // activity.
        final IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Registered before loadRootEntries can run, so a mount change during loading still
        // reaches the receiver.
        this.registerReceiver(mountReceiver, mediaFilter);

        //check the storage state
        updateStorageState();

        //list of the storage root folders
        StorageRoots = new ArrayList<>();

        //load the main motion layout
        motionRoot = findViewById(R.id.fileshreddingactivity_motionlayout_root);

        //load the shredtype list view for selecting the shredtype
        final ListView shredTypeListView = findViewById(R.id.fileshreddingactivity_shredtypes_screen_listview_shredtypeslist);


        //create the list view from the loaded shred types
        ArrayList<ShredType> shredTypes_ = new ArrayList<>(Arrays.asList(shredTypes));
        ShredTypeListAdapter adapter2 = new ShredTypeListAdapter(this, shredTypes_);
        shredTypeListView.setAdapter(adapter2);

        // Must be set before loadRootEntries runs below, because that method enumerates
        // usbManager.getDeviceList().
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        usbDeviceName = "";
        // Created before loadRootEntries and before the USB receiver can fire, because both read
        // and clear this list.
        usbEntries = new LinkedList<>();

        //a pending intent for asking permission to access an usb device
        usbPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.example.fileshredder.USB_PERMISSION"), 0);
        // One filter carries the custom permission action used by usbPermissionIntent plus the
        // attach and detach actions, all handled by usbReceiver.
        IntentFilter filter = new IntentFilter("com.example.fileshredder.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbReceiver, filter);


        //if storage permison is not granded request the permission
        //then continie loading the entries for the file list
        if (hasStoragePermission()) {
            // With permission already held the roots are listed now; otherwise
            // onRequestPermissionsResult calls loadRootEntries after a grant, and the list stays
            // empty until then.
            loadRootEntries();
        } else {
            requestStoragePermission();
        }




        // Handles clicks on the back button of the main direcotry
        backButton.setOnClickListener(new View.OnClickListener() {
            // The back button, the path text and the wider touch area all call navigateUp, so they
            // behave the same way.
            @Override
            public void onClick(View v) {

                navigateUp();

            }
        });

        // Handle clicks on current pathText
        currentPathText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //go up one folder
                navigateUp();

            }
        });

        // Handle clicks on the back button touch area
        backButtonTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //go up one folder
                navigateUp();

            }
        });

        // Handle clicks on an item.
        //check for file mode and for the selected folder
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the list from the adapter currently set on the ListView, which
                // loadRootEntries replaces and loadDirectory refills.
                final FileListAdapter adapter = (FileListAdapter) fileListView.getAdapter();

                ShredTask picked = null;
                if(adapter!=null) {
                    if(adapter.files!=null) {
                        picked = adapter.files.get(position);
                    }
                }

                // A click with no adapter or no file list does nothing.
                if(picked==null){
                    return;
                }
                // Mode 1 is the main storage entry made from
                // Environment.getExternalStorageDirectory; modes 2 and 3 are other storage roots
                // and USB devices, so both count as not internal.
                internalStorage = picked.mode ==1;

                // USB entries take the DocumentFile path; if their document is missing or is not a
                // directory, control falls through to the checkbox toggle at the end, not to the
                // File branch.
                if(picked.mode==3){

                    if(pathStack!=null) {
                        // The license check and the permission lookup only apply when opening a
                        // device from the roots list; folders deeper down already carry their
                        // DocumentFile.
                        if (pathStack.size() == 1) {

                            final Context context = getApplicationContext();
                            final PreferenceHelper prefs = PreferenceHelper.getInstance(context);
                            final boolean isActivated = prefs.isLicenseKeyActivated();
                            // Without an activated license key the USB root cannot be opened, and
                            // the dialog's positive action is a FileShredStoreListener.
                            if (!isActivated) {
                                //usb storage is only available in the pro version
                                final MessageDialog.Builder dlg = new MessageDialog.Builder(FileShreddingActivity.this);
                                dlg.title = getString(R.string.pro_version_only_title);
                                dlg.message = getString(R.string.pro_version_only_feature_message);
                                dlg.positiveListener = new FileShredStoreListener(FileShreddingActivity.this);
                                DialogUtils.showDialog(dlg);
                                return;
                            }


                            // Matches the clicked root to its DeviceSource by the File built from
                            // the device name in loadRootEntries.
                            for(DeviceSource device :usbEntries){
                                if (picked.file.getAbsolutePath().equals(device.file.getAbsolutePath())){
                                    if(!usbManager.hasPermission(device.usbDevice))
                                    {
                                        // Leaves the click unhandled; usbReceiver continues with
                                        // openDocumentTree once the grant broadcast arrives, and
                                        // the user must tap the device again afterwards.
                                        usbManager.requestPermission(device.usbDevice, usbPermissionIntent);
                                        return;
                                    }else{
                                        // Copies the tree DocumentFile from the device entry onto
                                        // the task, because the root ShredTask may have been built
                                        // before onActivityResult set it.
                                        picked.document = device.document;
                                    }
                                }


                            }




                        }
                    }

                    if(picked.document!=null && picked.document.isDirectory()){

                        if(pathStack!=null) {
                            // Opening a root from the roots list shows the browsing controls and
                            // lets the list fill the screen; opening deeper folders leaves them as
                            // they are.
                            if (pathStack.size() == 1) {

                                selectAllCheckBox.setVisibility(View.VISIBLE);
                                startButton.setVisibility(View.VISIBLE);
                                selectionButtonRow.setVisibility(View.VISIBLE);
                                infoButton.setVisibility(View.VISIBLE);
                                currentPathIcon.setVisibility(View.VISIBLE);
                                currentPathText.setVisibility(View.VISIBLE);

                                //Disk Main
                                if(internalStorage){
                                    currentPathIcon.setImageDrawable(AppCompatResources.getDrawable(FileShreddingActivity.this, R.drawable.ic_qualetor_phone_01));
                                }else {//SD Card
                                    currentPathIcon.setImageDrawable(AppCompatResources.getDrawable(FileShreddingActivity.this, R.drawable.ic_qualetor_sd_card_01));
                                }

                                //update the list view size
                                fileListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            }
                        }


                        //remember current position
                        pathStack.add(picked);

                        //create the new current directory path
                        StringBuilder currentpath = new StringBuilder();
                        // USB path label: the "/" entry's name, then either the root task's path
                        // followed by File.separator or its document name, then each deeper
                        // folder's document name. Every part is followed by File.separator.
                        currentpath.append(pathStack.get(0).file.getName()).append(File.separator);

                        // Index 1 is the USB root itself; from index 2 on, entries are folders
                        // with a DocumentFile, so getName comes from the document.
                        if(pathStack.size()>1) {
                            if (pathStack.get(1).path != null) {
                                currentpath.append(pathStack.get(1).path + File.separator);
                            } else {
                                currentpath.append(pathStack.get(1).document.getName()).append(File.separator);
                            }

                            if (pathStack.size() > 2) {
                                for (int i = 2; i < pathStack.size(); i++) {
                                    currentpath.append(pathStack.get(i).document.getName()).append(File.separator);
                                }
                            }
                        }


                        //show the new path and load the folder contents
                        currentPathText.setText(currentpath.toString());
                        // Loads the folder just pushed; the early return keeps the click from
                        // reaching the checkbox toggle below.
                        loadDirectory(pathStack.getLast());

                        return;
                    }

                }else if(picked.file!=null && picked.file.isDirectory()){

                    if(pathStack!=null) {
                        // The SD-card access check only runs when leaving the roots list, not for
                        // folders inside a root.
                        if (pathStack.size() == 1) {



                            //if the sd card is not accessable show permission diaolog
                            boolean show = true;
                            if(internalStorage){
                                show = false;
                            }else{

                                // Any persisted Uri grant at all, such as the one taken in
                                // onActivityResult for request 3654, is enough to skip the access
                                // dialog.
                                if(getContentResolver().getPersistedUriPermissions().size()>=1){
                                    show = false;
                                }
                            }

                            //to save on nesting
                            if(show){

                                //warning message
                                String msg = getString(R.string.external_sd_card_gain_access_explanation_message, getString(R.string.app_name));


                                final MessageDialog.Builder dlg = new MessageDialog.Builder(FileShreddingActivity.this);
                                dlg.title = getString(R.string.external_sd_card_permission_dialog_title);
                                dlg.message = msg;
                                // The dialog's positive action is a FileFolderPickerListener; the
                                // folder is not opened, so the user taps it again after access is
                                // granted.
                                dlg.positiveListener = new FileFolderPickerListener(FileShreddingActivity.this);

                                DialogUtils.showDialog(dlg);
                                return;
                            }

                            selectAllCheckBox.setVisibility(View.VISIBLE);
                            startButton.setVisibility(View.VISIBLE);
                            selectionButtonRow.setVisibility(View.VISIBLE);
                            infoButton.setVisibility(View.VISIBLE);
                            currentPathIcon.setVisibility(View.VISIBLE);
                            currentPathText.setVisibility(View.VISIBLE);

                            //Disk Main
                            if (internalStorage) {
                                currentPathIcon.setImageDrawable(AppCompatResources.getDrawable(FileShreddingActivity.this, R.drawable.ic_qualetor_phone_01));
                            } else {//SD Card
                                currentPathIcon.setImageDrawable(AppCompatResources.getDrawable(FileShreddingActivity.this, R.drawable.ic_qualetor_sd_card_01));
                            }




                            //update  fileListView size
                            fileListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                    }



                    //remember current position
                    pathStack.add(picked);
                    //create the new current directory path
                    StringBuilder currentpath = new StringBuilder();
                    // Builds the label from every stack entry's name, but at position 1 a mode-1
                    // root shows the main-storage string instead of its directory name. For
                    // example, a stack of "/", main storage, DCIM and Camera gives the "/" entry's
                    // name, the main-storage label, then DCIM and Camera, each followed by
                    // File.separator.
                    int counter = 0;
                    for (ShredTask file : pathStack) {
                        if (counter == 1 && file.mode == 1) {
                            currentpath.append(getString(R.string.storage_names_main));
                        } else {
                            currentpath.append(file.file.getName());
                        }
                        currentpath.append(File.separator);

                        counter += 1;

                    }

                    //show the new path and load the folder contents
                    currentPathText.setText(currentpath.toString());
                    // Reads the folder just pushed; the return keeps the click from toggling the
                    // item's check.
                    loadDirectory(pathStack.getLast());

                    return;
                }

                //not an openable folder so update the checkbox
                picked.enabled = !picked.enabled;
                //notify the adapter for items changed
                fileAdapter.notifyDataSetChanged();

            }
        });


        //the start button onclick listener
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final FileListAdapter adapter = (FileListAdapter) fileListView.getAdapter();
                // The last stack entry decides the branch: on a USB folder the checked items'
                // DocumentFiles are collected, otherwise their Files.
                ShredTask picked = pathStack.getLast();

                if(picked.mode == 3){
                    //collect the checked usb documents
                    ArrayList<DocumentFile> SelectedFiles = new ArrayList<>();
                    // Reads the adapter's current list, so only items shown in the open folder can
                    // be selected.
                    for (ShredTask item : adapter.files) {
                        if (item.enabled) {
                            SelectedFiles.add(item.document);
                        }
                    }

                    // With no item checked, a toast is shown and no dialog opens.
                    if(!(SelectedFiles.size()>=1)){
                        Toast.makeText(FileShreddingActivity.this, getString(R.string.please_select_file_to_delete), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //show confirmation dialog
                    if(SelectedFiles.size()<1){

                        return;
                    }


                    //get shared preferences helper
                    Context context = getApplicationContext();
                    PreferenceHelper prefs = PreferenceHelper.getInstance(context);
                    // A stored value of 0 means no shred type has been chosen, the same rule
                    // updateShredTypeLabels uses with its greater-than-zero test.
                    int selectedShredType = prefs.getSelectedShredType();
                    if(selectedShredType==0){
                        //no shred type is selected
                        String msg = getString(R.string.toast_warning_please_select_shred_type);
                        Toast.makeText(FileShreddingActivity.this, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Looks the type up by the stored id in the array loaded in onCreate; its name
                    // fills the confirmation message.
                    final ShredType shredType = ShredTypes.findShredType(PreferenceHelper.getInstance(context).getSelectedShredType(), shredTypes);
                    //confirmation dialog for the shredding
                    String title = getString(R.string.file_shredding_activity_alertdialog_delete_selected_title);
                    String message = getString(R.string.file_shredding_activity_alertdialog_delete_selected_message, shredType.name);
                    final MessageDialog.Builder dlg = new MessageDialog.Builder(FileShreddingActivity.this);
                    dlg.title = title;
                    dlg.message = message;
                    // The user must tick the confirmation text before the positive action is
                    // offered; ShredUriListener receives the collected DocumentFiles.
                    dlg.requireConfirmation = true;
                    dlg.confirmationText = getString(R.string.file_shredding_activity_alertdialog_delete_selected_checkbox_text);
                    dlg.positiveListener = new ShredUriListener(FileShreddingActivity.this, SelectedFiles);
                    DialogUtils.showDialog(dlg);



                }else{

                    //collect the checked files
                    ArrayList<File> normalFiles = new ArrayList<>();
                    // Same flow as the USB branch, but with File objects and FileShredListener as
                    // the positive action.
                    for (ShredTask item : adapter.files) {
                        if (item.enabled) {
                            normalFiles.add(item.file);
                        }
                    }

                    if(!(normalFiles.size()>=1)){
                        Toast.makeText(FileShreddingActivity.this, getString(R.string.please_select_file_to_delete), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //show confirmation dialog
                    if(normalFiles.size()<1){

                        return;
                    }


                    //get shared preferences helper
                    Context context = getApplicationContext();
                    PreferenceHelper prefs = PreferenceHelper.getInstance(context);
                    int selectedShredType = prefs.getSelectedShredType();
                    if(selectedShredType==0){
                        //no shred type is selected
                        String msg = getString(R.string.toast_warning_please_select_shred_type);
                        Toast.makeText(FileShreddingActivity.this, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final ShredType shredType = ShredTypes.findShredType(PreferenceHelper.getInstance(context).getSelectedShredType(), shredTypes);
                    //confirmation dialog for the shredding
                    String title = getString(R.string.file_shredding_activity_alertdialog_delete_selected_title);
                    String message = getString(R.string.file_shredding_activity_alertdialog_delete_selected_message, shredType.name);
                    final MessageDialog.Builder dlg = new MessageDialog.Builder(FileShreddingActivity.this);
                    dlg.title = title;
                    dlg.message = message;
                    dlg.requireConfirmation = true;
                    dlg.confirmationText = getString(R.string.file_shredding_activity_alertdialog_delete_selected_checkbox_text);
                    // Gets the list built at click time; later check changes do not alter what
                    // this dialog passes.
                    dlg.positiveListener = new FileShredListener(FileShreddingActivity.this, normalFiles);
                    DialogUtils.showDialog(dlg);


                }










            }
        });

        // Handles clicks on the select all check box
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Lets code that sets the checkbox directly skip exactly one mass update, so
                // per-item checks survive.
                if (ignoreCheckChange) {
                    ignoreCheckChange = false;
                    return;
                }
                //mark all items with the new check value
                FileListAdapter adapter = (FileListAdapter) fileListView.getAdapter();
                // Applies the new state to every item in the open folder, including folders, then
                // redraws the list.
                for(ShredTask item : adapter.files){
                    item.enabled = isChecked;
                }
                adapter.notifyDataSetChanged();

            }
        });

        //handles the touch area of the checkbox
        selectAllTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //invert the check box check value
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
            }
        });

        //the selction button row initially will show up the shredtypes screen
        selectionButtonRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show shred type selection screen
                motionRoot.transitionToState(R.id.fileshreddingactivity_constraintset_state3_show_shred_type_list);
                // The overlay is clickable only while a secondary screen is up, so a tap on it
                // leads back through informationScreenBackListener.
                blurOverlay.setClickable(true);
            }
        });

        //shred type listview onselect listener
        shredTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Disabled types stop here with the pro-only dialog; the stored selection and
                // labels are left unchanged.
                ShredType selectedTetsType = ((ShredTypeListAdapter) parent.getAdapter()).getItem(position);
                if(!selectedTetsType.enabled){

                    //this shred type is only available in the pro version
                    final MessageDialog.Builder dlg = new MessageDialog.Builder(FileShreddingActivity.this);
                    dlg.title = getString(R.string.pro_version_only_title);
                    dlg.message = getString(R.string.pro_version_only_feature_message);
                    dlg.positiveListener = new OpenStoreListener();
                    DialogUtils.showDialog(dlg);


                    return;
                }

                // Saves the type id, which is the value the start button and updateShredTypeLabels
                // read back.
                PreferenceHelper.getInstance(getApplicationContext()).setSelectedShredType(selectedTetsType.typeId);

                updateShredTypeLabels();
                // Called with the main state id, then the overlay is made non-clickable again, the
                // same pair the back listener and onBackPressed use.
                motionRoot.transitionToState(R.id.fileshreddingactivity_constraintset_state1);
                blurOverlay.setClickable(false);
            }
        });

        //handles touches on information screen
        View.OnClickListener informatopnScreenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show informatıon screen
                motionRoot.transitionToState(R.id.fileshreddingactivity_constraintset_state4_show_information_screen);
                // Clicks on the info button and on its underlayer share this listener.
                blurOverlay.setClickable(true);
            }
        };

        //information button of the file list activity
        infoButton.setOnClickListener(informatopnScreenListener);
        //float button on do circle for the information button
        infoButtonUnderLayer.setOnClickListener(informatopnScreenListener);

        //information screen touch listener
        //returns the motion layout to its main ui state
        View.OnClickListener informationScreenBackListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //return to the main ui screen
                motionRoot.transitionToState(R.id.fileshreddingactivity_constraintset_state1);
                // The info card and the blurred overlay share this listener.
                blurOverlay.setClickable(false);
            }
        };

        //when user touches to the information screen return to main ui screen
        shred_type_inforamtion_screen_card.setOnClickListener(informationScreenBackListener);

        //when we touch the blured overlay return to main ui screen
        blurOverlay.setOnClickListener(informationScreenBackListener);
        // The overlay starts non-clickable, so it does not take touches meant for the list until
        // another screen is shown.
        blurOverlay.setClickable(false);



    }

    //unregister the storage receiver when the activity is destroyed
    @Override
    public void onDestroy() {
        unregisterReceiver(mountReceiver);
        unregisterReceiver(usbReceiver);
        Log.d("FILESHREDDERLOG", "onDestroy: FileShreddingActivity");
        super.onDestroy();
    }

    //applies the stored ui measurements to the guidelines of the layout once
    //and picks the select all checkbox drawable for phones or tablets
    @Override
    public void onStart() {
        super.onStart();

        // Runs once per creation because the flag is reset in onCreate; the checkbox drawable
        // below is set on every start.
        if (!guidelinesApplied) {

            final PreferenceHelper prefs = PreferenceHelper.getInstance(getApplicationContext());
            Guideline about_icon_top_point = findViewById(R.id.fileshreddingactivity_guideline_about_icon_top_point);
            Guideline about_icon_bottom_point = findViewById(R.id.fileshreddingactivity_guideline_about_icon_bottom_point);

            Guideline activity_logo_top = findViewById(R.id.fileshreddingactivity_guideline_activity_icon_top);
            Guideline activity_logo_bottom = findViewById(R.id.fileshreddingactivity_guideline_activity_icon_bottom);

            Guideline filelistview_top = findViewById(R.id.fileshreddingactivity_guideline_filelistview_toppoint);
            Guideline filelistview_bottom = findViewById(R.id.fileshreddingactivity_guideline_filelistview_bottompoint);


            // Both about-icon guidelines use typed getters; the four below read raw keys from
            // PreferenceHelper.prefs with a default of 0f, which puts a guideline at the very top
            // when a key is missing.
            about_icon_top_point.setGuidelinePercent(prefs.getAboutIconTopMargin());
            about_icon_bottom_point.setGuidelinePercent(prefs.getAboutIconBottomPoint());


            // PreferenceHelper.prefs is read directly, after getInstance was called above.
            activity_logo_top.setGuidelinePercent(PreferenceHelper.prefs.getFloat("KEY_UI_MEASUREMENTS_FILESHREDDING_AND_EMPTYSPACESHREDDING_ACTIVITY_LOGO_TOP", 0f));
            activity_logo_bottom.setGuidelinePercent(PreferenceHelper.prefs.getFloat("KEY_UI_MEASUREMENTS_FILESHREDDING_AND_EMPTYSPACESHREDDING_ACTIVITY_LOGO_BOTTOM", 0f));
            filelistview_top.setGuidelinePercent(PreferenceHelper.prefs.getFloat("KEY_UI_MEASUREMENTS_FILESHREDDING_AND_EMPTYSPACESHREDDING_ACTIVITY_LISTVIEW_TOP", 0f));
            filelistview_bottom.setGuidelinePercent(PreferenceHelper.prefs.getFloat("KEY_UI_MEASUREMENTS_FILESHREDDING_AND_EMPTYSPACESHREDDING_ACTIVITY_LISTVIEW_BOTTOM", 0f));


            // Set after all six guidelines are applied.
            guidelinesApplied = true;
        }


        //tablet or phone select all drawable
        if (getResources().getBoolean(R.bool.isTabletScreen)) {
            // Chooses the tablet or phone selector from the isTabletScreen resource boolean.
            selectAllCheckBox.setButtonDrawable(AppCompatResources.getDrawable(FileShreddingActivity.this, R.drawable.selector_fileshreddingactivity_select_all_checkbox_tablet));
        } else {
            selectAllCheckBox.setButtonDrawable(AppCompatResources.getDrawable(FileShreddingActivity.this, R.drawable.selector_fileshreddingactivity_select_all_checkbox_phone));
        }





    }

    //request permission results function
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // 3652 is the request code used by requestStoragePermission.
            case 3652: {

                //if permission granted continie
                if (grantResults.length > ZERO_INDEX && grantResults[ZERO_INDEX] == PackageManager.PERMISSION_GRANTED) {

                    // The first grant result is checked; since the two permissions are requested
                    // together, the roots list appears once the first of them is granted.
                    loadRootEntries();
                } else {

                    //permission denied, explain and ask again after the dialog is dismissed
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // The rationale dialog has no buttons; RetryPermissionDismissListener asks
                        // again as soon as it is dismissed.
                        String title = getString(R.string.storage_permission_required_alert_dialog_title);
                        String msg = getString(R.string.storage_permission_dialog_explanation);

                        //show permission alert dialog without buttons
                        final MessageDialog.Builder dlg = new MessageDialog.Builder(FileShreddingActivity.this);
                        dlg.title = title;
                        dlg.message = msg;
                        dlg.hideButtons = true;
                        MessageDialog dialog = new MessageDialog(dlg);
                        dialog.setOnDismissListener(new RetryPermissionDismissListener());
                        dialog.show();



                    }
                    //never ask again is selected, offer the app settings or leave
                    else {
                        // Reached when the system will not show the rationale, for example after
                        // "don't ask again"; the dialog offers the app settings or going back.
                        String title = getString(R.string.storage_permission_required_alert_dialog_title);
                        String msg = getString(R.string.storage_permission_dialog_explanation_never_ask);
                        final MessageDialog.Builder dlg = new MessageDialog.Builder(FileShreddingActivity.this);
                        dlg.title = title;
                        dlg.message = msg;
                        dlg.hideButtons = false;
                        //open the app settings
                        dlg.positiveListener = new MessageDialog.DialogButtonListener(){

                            @Override
                            public void onButtonClick(MessageDialog dialog, View view, AppCompatEditText editText, TextView messageView) {
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Builds a "package:" Uri with this app's package name, which the
                                // application details settings screen uses to open this app's
                                // entry.
                                intent.setData(Uri.parse(new StringBuilder("package:")
                                        .append(FileShreddingActivity.this.getPackageName()).toString()));
                                FileShreddingActivity.this.startActivity(intent);
                            }
                        };
                        //go back
                        dlg.negativeListener = new MessageDialog.DialogButtonListener(){

                            @Override
                            public void onButtonClick(MessageDialog dialog, View view, AppCompatEditText editText, TextView messageView) {
                                // Goes through this activity's onBackPressed, which navigates up
                                // or leaves the activity depending on the motion layout state.
                                FileShreddingActivity.this.onBackPressed();
                            }
                        };
                        MessageDialog dialog = new MessageDialog(dlg);
                        // Not cancelable, so the user must pick settings or back.
                        dialog.setCancelable(false);
                        dialog.show();

                    }

                }
                // Any other request code is ignored.
                return;
            }
        }
    }

    //function for loading the storage root folders which
    //are the main storage, the sd card storages and the usb devices
    //if they exist
    public final void loadRootEntries() {
        // Resets navigation to the roots level; pathStack gets only the "/" entry again near the
        // end of this method.
        pathStack.clear();
        usbEntries.clear();
        File mneralStorage = null;
        // Main storage is listed only when updateStorageState found it mounted read-write; a
        // read-only mount leaves it out.
        if(canReadStorage&&canWriteStorage){
            mneralStorage = Environment.getExternalStorageDirectory();
        }


        StorageRoots.clear();
        // The list is replaced by a new one from StorageHelper, so any copy held elsewhere keeps
        // the old roots.
        StorageRoots = storageHelper.getStorageRoots();

        for(UsbDevice device: usbManager.getDeviceList().values()){

            // The label joins the manufacturer and product names with a space.
            String name = device.getManufacturerName()+" "+device.getProductName();
            String token = device.getDeviceName();
            // A File from the device name gives USB roots the same File shape as other roots;
            // click handling and onActivityResult match devices by its absolute path.
            File fl = new File(token);
            DeviceSource temp = new DeviceSource(device,null,fl,name,null);

            // Only devices that already have USB permission get a tree Uri, and all of them take
            // the single Uri stored in preferences. Devices without permission or without a stored
            // Uri keep a null document until the user grants access.
            if(usbManager.hasPermission(device) && !PreferenceHelper.getInstance(getApplicationContext()).getOtgUsbDeviceTreeUri().isEmpty()){
                temp.uri = Uri.parse(PreferenceHelper.getInstance(getApplicationContext()).getOtgUsbDeviceTreeUri());
                DocumentFile documentRoot = DocumentFile.fromTreeUri(
                        FileShreddingActivity.this, temp.uri);
                temp.document = documentRoot;
            }
            usbEntries.add(temp);
        }

        //check whether main and sd cards are supported
        ArrayList<ShredTask> list = new ArrayList<>();
        //if storage supported
        //add it to the list
        if(mneralStorage!=null){
            // Mode 1 marks the main storage entry, which later drives the internal-storage icon
            // and the main-storage label in paths.
            list.add(new ShredTask(mneralStorage,null,false,ZERO_INDEX,null,1,ZERO_INDEX));
        }

        int counter = ZERO_INDEX;
        for(File file : StorageRoots){
            // Mode 2 roots get a running counter from 0 in StorageHelper's order; USB entries
            // restart the counter at 0 with mode 3.
            list.add(new ShredTask(file,null,false,ZERO_INDEX,null,2,counter));
            counter+=1;
        }
        counter = ZERO_INDEX;
        for(DeviceSource device : usbEntries){
            list.add(new ShredTask(device.file,device.document,false,ZERO_INDEX,device.name,3,counter));
            counter += 1;

        }


        //set the custom list view adapter to the listview
        fileAdapter = new FileListAdapter(this, list, selectionListener);
        // A new adapter replaces the old one, and the item click and start button listeners read
        // it back from the ListView.
        fileListView.setAdapter(fileAdapter);

        // Mode 0 and index -1 mark the synthetic root, which is never shown as a list item;
        // loadDirectory gives children of an entry its index plus one.
        ShredTask root = new ShredTask(new File("/"), null, false, -1, null,0,ZERO_INDEX);

        pathStack.add(root);
        // The text is set although the label is hidden below while the roots are showing.
        currentPathText.setText("/");


        //hide the controls while the storage roots are shown
        selectAllCheckBox.setVisibility(View.INVISIBLE);
        // Hidden on the roots list because shredding only runs inside a root folder.
        startButton.setVisibility(View.INVISIBLE);
        selectionButtonRow.setVisibility(View.INVISIBLE);
        infoButton.setVisibility(View.INVISIBLE);
        currentPathIcon.setVisibility(View.INVISIBLE);
        currentPathText.setVisibility(View.INVISIBLE);

        //update list view height depending on the number of roots
        if(list.size()==1) {

            //update the list view size
            fileListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }else if(list.size()>1){
            //update the list view size
            fileListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

    }

    // Goes one folder up, back to the storage roots, or leaves the activity at the root
    public final void navigateUp() {
        // An empty stack means loadRootEntries has not run yet, for example while permission is
        // refused, so there is no folder to go back to and the activity is left.
        if (pathStack.isEmpty()) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (pathStack.size() == 1) {
            //leave the activity if the user is on the main folder
            getOnBackPressedDispatcher().onBackPressed();
        } else if (pathStack.size() == 2) {
            // Going up from a root rebuilds the roots list, refreshing storage and USB entries,
            // instead of popping the stack.
            loadRootEntries();
        } else {
            //navigate up
            pathStack.removeLast();

            StringBuilder currentpath = new StringBuilder();
            // The remaining last entry decides how the label is rebuilt, using the same two
            // schemes as the item click listener.
            ShredTask picked = pathStack.getLast();

            // USB label: the "/" entry's name, then the USB root's path or document name, then
            // each deeper document name.
            if(picked.mode==3) {
                currentpath.append(pathStack.get(0).file.getName()).append(File.separator);

                if(pathStack.size()>1) {
                    if (pathStack.get(1).path != null) {
                        currentpath.append(pathStack.get(1).path + File.separator);
                    } else {
                        currentpath.append(pathStack.get(1).document.getName()).append(File.separator);
                    }

                    if (pathStack.size() > 2) {
                        for (int i = 2; i < pathStack.size(); i++) {
                            currentpath.append(pathStack.get(i).document.getName()).append(File.separator);
                        }
                    }
                }

            }else{

                //create the current path names and display them to the user
                int counter = 0;
                // Non-USB label: each entry's file name, but a mode-1 root at position 1 shows the
                // main-storage string.
                for (ShredTask file : pathStack) {
                    if (counter == 1 && file.mode == 1) {
                        currentpath.append(getString(R.string.storage_names_main));
                    } else {
                        currentpath.append(file.file.getName());
                    }
                    currentpath.append(File.separator);

                    counter += 1;
                }

            }

            //set current path
            currentPathText.setText(currentpath.toString());

            // Always true here, because the stack had at least three entries before one was
            // removed.
            if (!pathStack.isEmpty()) {
                loadDirectory(pathStack.getLast());
            }
        }
    }
    // Shows the contents of the directory specified by item.
    public final void loadDirectory(final ShredTask item) {
        //notify the list view adapter to delete old data first
        fileAdapter.clear();
        // Children get their parent's index plus one, so a root at index 0 yields children at
        // index 1; path, mode and count are copied from the parent.
        final int up_index = item.index;
        int first_index_helper = up_index + 1;

        //get the files and folder names
        ArrayList<ShredTask> shredTasks = new ArrayList<>();

        Cursor cursor = null;
        ArrayList<File> directories = null;
        ArrayList<DocumentFile> usb = null;
        // Mode 3 lists through the Storage Access Framework; other modes use File.listFiles.
        if(item.mode==3){
            DocumentFile folder = item.document;
            if (folder.isDirectory()) {
                //query the children of the usb folder through the storage access framework
                Uri treeUri = folder.getUri();
                ContentResolver resolver = storageHelper.contextRef.get().getContentResolver();
                // Builds the children Uri from the tree Uri and the document id of the folder's
                // own Uri.
                Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getDocumentId(treeUri));
                ArrayList<DocumentEntry> entries = new ArrayList<>();
                try {
                    // "_display_name" and "document_id" are the column names of
                    // DocumentsContract.Document; the provider sorts by display name, and the list
                    // is sorted again below.
                    cursor = resolver.query(childrenUri, new String[]{"_display_name", "document_id"}, null, null,
                            "_display_name");
                    while (cursor.moveToNext()) {
                        String documentId = cursor.getString(cursor.getColumnIndex("document_id"));
                        String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
                        // Only the id, name and Uri are filled in; the remaining numeric fields
                        // are zero.
                        entries.add(new DocumentEntry(documentId, null, displayName, 0L, 0, 0L, documentUri));
                    }
                } catch (Exception e) {
                    // A failed query is only logged; the entries gathered so far, possibly none,
                    // are still listed.
                    Log.d("FILESHREDDERLOG", "Failed query: " + e);
                } finally {
                    // The cursor is closed on every path, including when the query threw.
                    StorageHelper.closeQuietly(cursor);
                }
                ArrayList<Uri> uris = new ArrayList<>();
                // Sorts with NamedItemComparator built from storageHelper, so the order can differ
                // from the provider's name sort.
                Collections.sort(entries, new NamedItemComparator(storageHelper));
                for (DocumentEntry entry : entries) {
                    uris.add(entry.contentUri);
                }
                DocumentFile[] documents = new DocumentFile[uris.size()];
                for (int i = 0; i < uris.size(); i++) {
                    // Each child Uri is wrapped with DocumentFile.fromTreeUri through
                    // storageHelper's context reference.
                    documents[i] = DocumentFile.fromTreeUri(storageHelper.contextRef.get(), uris.get(i));
                }
                usb = new ArrayList<>(Arrays.asList(documents));
            }
            // A folder that is gone, as when the device was removed, leaves the list empty.
            if (usb == null) {
                return;
            }
            //create the new file objects to save to the list view
            for (DocumentFile file : usb) {
                // USB children carry only a DocumentFile with a null File, which is why later USB
                // steps use document names and never file names.
                ShredTask selection = new ShredTask(null, file, false, first_index_helper, item.path, item.mode,item.count);
                shredTasks.add(selection);
            }
        }else{
            File folder = item.file;
            if (folder.isDirectory()) {
                // listFiles gives null when the folder cannot be read.
                File[] files = folder.listFiles();
                if (files != null) {
                    directories = new ArrayList<>(Arrays.asList(files));
                }
            }
            if (directories != null) {
                // FileNameComparator with storageHelper decides the order of files and folders.
                Collections.sort(directories, new FileNameComparator(storageHelper));
            }
            // An unreadable or non-directory folder returns here, after the adapter was cleared
            // and before the select-all reset below.
            if (directories == null) {
                return;
            }
            //create the new file objects to save to the list view
            for (File file : directories) {

                // File children also inherit the parent's mode, so internalStorage and the path
                // label rules still apply inside the folder.
                ShredTask selection = new ShredTask(file, null, false, first_index_helper, item.path, item.mode, item.count);
                shredTasks.add(selection);
            }
        }


        //add the folders list to the file adapter
        fileAdapter.files.addAll(shredTasks);
        //notify the adapter for folders add,change and absence of our data
        //note:free to call consecutive times
        fileAdapter.notifyDataSetChanged();
        // The select-all reset comes after the list is filled, so its listener only touches the
        // new items.
        fileAdapter.notifyDataSetChanged();

        //set the check box to false after the loading of data is complete
        selectAllCheckBox.setChecked(false);
    }


    /**
     * Sets both flags from the external storage state: mounted gives read and write, read-only
     * gives read only, anything else gives neither. loadRootEntries needs both flags.
     */
    public void updateStorageState() {
        String state = Environment.getExternalStorageState();

        //if storage is mounted we can write to it
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Only a full mount sets both flags, which is what allows main storage into the roots
            // list.
            canWriteStorage = true;
            canReadStorage = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            canReadStorage = true;
            canWriteStorage = false;
        }
        //storage is not mounted
        else {
            canWriteStorage = false;
            canReadStorage = false;
        }
    }





    //when the activity is open again this function is called if permission is open
    //if not permission is asked again
    @Override
    public void onRestart() {
        // Runs when the activity comes back from being stopped, for example after the settings
        // screen or the folder picker.
        super.onRestart();


        //if we have not the permission for the storage request permission
        if (!hasStoragePermission()) {
            // Without permission the current list is not refreshed; the grant result leads to
            // loadRootEntries, which rebuilds from the roots.
            requestStoragePermission();
            return;
        }
        //if we are inside a folder load the same directory again
        if (!pathStack.isEmpty() && pathStack.size() > 1) {
            // Reloads the current folder so files changed while away are listed again; the roots
            // list is not refreshed here.
            loadDirectory(pathStack.getLast());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //function for when we stop the activity
    @Override
    public void onStop() {
        // Guarded because onStop can run when blurOverlay is null.
        if (blurOverlay != null) {
            //release the blurred bitmap
            blurOverlay.setImageBitmap(null);
        }
        super.onStop();
    }

    //on window foccus changed function
    //sets the pivot point of the shred types screen card from its measured size
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on gaining focus, when the card has been measured and has a real width and
        // height.
        if (hasFocus) {
            CardView cardview = findViewById(R.id.fileshreddingactivity_cardview_shredtypes_screen_outer_shell);

            int height = cardview.getHeight();

            // The pivot sits at the horizontal center and at 88 percent of the height; a 400 by
            // 500 card gets pivot 200, 440.
            int pivotX = (int) (cardview.getWidth() * 0.50);
            int pivotY = (int) (height * 0.88);

            cardview.setPivotX(pivotX);
            cardview.setPivotY(pivotY);
        }
    }




    /**
     * Opens the system folder picker for the USB device named in usbDeviceName; the chosen tree
     * comes back to onActivityResult under request code 3656.
     */
    public void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Asks for read, write, prefix and persistable grants on the tree the user picks.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /*
           The initial directory can be set starting from Android SDK 26 (only)
           using EXTRA_INITIAL_URI intent extra.
       */
            if(StorageRoots!=null) {
                // The first storage root is offered as the initial location, given as a file Uri.
                if(StorageRoots.size()>0) {
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(StorageRoots.get(0)));
                }
            }
        }
        startActivityForResult(intent, 3656);
    }



    //check for required permissions
    public final boolean hasStoragePermission() {
        // Returns true only when both write and read external storage are granted; any one denied
        // gives false.
        int res = 0;
        boolean granted = true;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String perms : permissions) {
            res = ContextCompat.checkSelfPermission(this, perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                granted = false;
            }
        }
        return granted;
    }

    //request permission for reading and writing to external storage
    public final void requestStoragePermission() {
        // Both permissions go in one request under code 3652, which onRequestPermissionsResult
        // matches.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int requestCode = 3652;
        ActivityCompat.requestPermissions(this, permissions, requestCode);

        //used to process and handle result in onRequestPermissionsResult
    }




    /**
     * Fills the selection button, title, info and description labels from the stored shred type
     * id; an id of 0 or less shows the "please select" text.
     */
    public final void updateShredTypeLabels(){
        //update the shred type information labels for the shred type selection row in the UI
        Context context = getApplicationContext();
        PreferenceHelper mainMemory = PreferenceHelper.getInstance(context);
        int selected_shred_type_index = mainMemory.getSelectedShredType();
        if(selected_shred_type_index>0) {
            ShredType selectedTetsType = ShredTypes.findShredType(selected_shred_type_index, shredTypes);
            // An id not found in shredTypes returns here and keeps whatever the labels showed
            // before.
            if (selectedTetsType == null) {
                return;
            }
            // The button and the title use the same format with the type's name and pass count;
            // the info label uses a second format with the name only.
            shredTypeButtonText.setText(getString(R.string.shred_type_selection_button_text_big_subtitle_shred_name, selectedTetsType.name, selectedTetsType.passCount));

            String selectedFormat = getString(R.string.shred_type_selection_button_text_big_subtitle_shred_name, selectedTetsType.name, selectedTetsType.passCount);
            String label_title_text = getString(R.string.shred_type_selection_shred_name_info_screen_title_text_none, selectedTetsType.name);
            selectedTypeTitle.setText(selectedFormat);
            selectedTypeInfo.setText(label_title_text);
            shredTypeDescription.setText(selectedTetsType.description);
        }else{

            //no shred method selected yet
            String text = getString(R.string.shred_type_selection_button_text_please_select_method);
            // With no type chosen, one prompt string fills three labels and the description is
            // emptied.
            shredTypeButtonText.setText(text);
            selectedTypeTitle.setText(text);
            selectedTypeInfo.setText(text);
            shredTypeDescription.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with code 3654 carries an SD card tree Uri; it is stored and its grant
        // persisted.
        if (requestCode == 3654 && resultCode == Activity.RESULT_OK && data != null) {
            // Get Uri from Storage Access Framework.
            Uri treeUri = data.getData();

            //persist the sd card uri in the shared preferences
            if(treeUri != null) {
                String uri = treeUri.toString();
                // The returned instance is unused; the call comes before the static
                // PreferenceHelper.editor is used.
                PreferenceHelper.getInstance(getApplicationContext());
                PreferenceHelper.editor.putString("KEY_SDCARD_PERSISTENT_URI", uri).apply();

                // Persist access permissions.
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                ContentResolver resolver = getContentResolver();
                // Persisting read and write is what makes getPersistedUriPermissions non-empty, so
                // the SD card access dialog is no longer shown on click.
                resolver.takePersistableUriPermission(treeUri, takeFlags);
            }
        }
        // 3656 is the code used by openDocumentTree for USB devices.
        if (requestCode == 3656 && resultCode == Activity.RESULT_OK && data != null) {
            //store the picked tree uri for the usb device that asked for it
            for(DeviceSource entry : usbEntries) {
                // Matches the device name saved by usbReceiver with the File built from the same
                // device name in loadRootEntries.
                if(usbDeviceName.equals(entry.file.getAbsolutePath())){
                    Uri treeUri = data.getData();
                    if(treeUri != null) {
                        String uri = treeUri.toString();
                        entry.uri = treeUri;
                        // One preference slot holds the OTG tree Uri, so the latest pick replaces
                        // any earlier one, and loadRootEntries gives it to every permitted device.
                        PreferenceHelper.getInstance(getApplicationContext()).setOtgUsbDeviceTreeUri(uri);
                        // Setting the entry's document lets the next click on this root copy it
                        // onto the ShredTask and open the device.
                        DocumentFile document = DocumentFile.fromTreeUri(this, treeUri);
                        entry.document = document;
                    }
                }
            }
        }
        // The superclass runs after handling, so fragments still get their results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is handled by the motion layout state: in the main state it navigates the folder stack,
     * otherwise it returns to the main state.
     */
    @Override
    public void onBackPressed() {
        if(motionRoot.getCurrentState() == R.id.fileshreddingactivity_constraintset_state1) {
            navigateUp();
        }else{
            // Called with the main state id, and the overlay is made non-clickable again, the same
            // pair the information screen listener uses.
            motionRoot.transitionToState(R.id.fileshreddingactivity_constraintset_state1);
            blurOverlay.setClickable(false);
        }
    }

}
