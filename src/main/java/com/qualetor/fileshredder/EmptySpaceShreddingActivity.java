/*
 * Lists the volumes whose free space can be shredded as ShredRequest rows in a VolumeListAdapter:
 * primary external storage, each storage root, and each connected USB device. It lets the user
 * pick a shred type and read about it through MotionLayout states, with blurredView acting as a
 * clickable backdrop while an overlay is open. The start button checks the licence, USB
 * permission, saved SD tree URI and shred type, then hands the chosen request to
 * EmptySpaceShredListener. USB access runs in a chain: a permission request leads to usbReceiver,
 * then requestSdCardAccess, then onActivityResult, sharing usbDeviceName and usbVolumes along the
 * way. refreshVolumes either rebuilds the list or, if preferences mark the last shred unfinished,
 * runs a ShredTask on cleanupThread; when that task ends it calls refreshVolumes again.
 */
package com.qualetor.fileshredder;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.system.ErrnoException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.documentfile.provider.DocumentFile;

import app.core.EmptySpaceFolderPickerListener;
import app.core.EmptySpaceReceiver;
import app.core.EmptySpaceShredListener;
import app.core.EmptySpaceStoreListener;
import app.listener.DeviceSource;
import app.listener.ShredRequest;
import app.listener.ShredType;
import app.listener.ShredTypes;
import app.pager.ShredTypeListAdapter;
import app.pager.VolumeListAdapter;
import app.prefs.PreferenceHelper;
import app.prefs.Shredder;
import app.prefs.StorageHelper;

import app.common.ui.util.DialogUtils;
import app.dialog.alert.MessageDialog;

import com.qualetor.fileshredder.ui.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Screen for shredding the free space of one volume: internal storage, SD card roots or USB OTG
 * devices, each listed as a ShredRequest whose volumeType holds the volume type (1, 2 or 3).
 */
public class EmptySpaceShreddingActivity extends AppCompatActivity {
    public static final int ZERO_INDEX = 0;
    /**
     * Set to the granted device's name in usbReceiver and later compared with each DeviceSource
     * file's absolute path in onActivityResult. This is how the picked tree is tied to a device.
     * It stays empty until a grant arrives.
     */
    public String usbDeviceName = "";
    public TextView shredTypeNameView;
    public TextView shredTypeDescriptionView;
    /**
     * Loaded once in onCreate, before updateShredTypeUi runs, and searched by typeId whenever the
     * labels are refreshed.
     */
    public ShredType[] shredTypes;
    public TextView selectButtonText;
    public TextView selectedShredTypeText;
    public MotionLayout rootLayout;
    public ListView storageListView;
    public ImageView blurredView;
    public StorageHelper storageStats;
    /**
     * refreshVolumes adds the primary storage row only when checkStorageState has set both flags
     * to true.
     */
    public boolean storageReadable = false;
    public boolean storageWritable = false;
    public BroadcastReceiver mountReceiver;
    public Shredder fileShredder;
    /**
     * Makes onStart apply the saved guideline percentages only once per activity instance, because
     * nothing resets it.
     */
    public boolean guidelinesApplied;
    /**
     * Rebuilt from UsbManager's device list on every refreshVolumes call. The position of each
     * entry becomes the index of its type 3 ShredRequest.
     */
    public LinkedList<DeviceSource> usbVolumes;
    // The thread that cleans up an interrupted shred; one runs at a time.
    public Thread cleanupThread;

    public UsbManager usbManager;
    /**
     * Broadcasts the custom USB_PERMISSION action that usbReceiver listens for.
     * UsbManager.requestPermission fires it with the user's answer.
     */
    public PendingIntent permissionIntent;
    /**
     * Handles three actions: the permission answer, device detach and device attach. The "device"
     * and "permission" extras are UsbManager's EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED keys.
     */
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.qualetor.fileshredder.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra("device");
                    // On a grant with a device present, it stores the name and opens the tree
                    // picker straight away. On a denial it only logs, so the user has to tap start
                    // again to be asked again.
                    if (intent.getBooleanExtra("permission", false)) {
                        if (device != null) {
                            usbDeviceName = device.getDeviceName();
                            requestSdCardAccess();
                        }
                    } else {
                        Log.d("SHREDDERLOG", "permission denied for device " + device);
                    }
                }
            }
            if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                UsbDevice device = intent.getParcelableExtra("device");
                Log.d("TAG", "onReceive: ACTION_USB_DEVICE_DETACHED");
                if (device != null) {
                    // Removes the first DeviceSource whose device name matches. It then clears the
                    // saved OTG tree URI, so the rebuilt list attaches no URI to any device until
                    // a new tree is picked.
                    for (int i = 0; i < usbVolumes.size(); i++) {
                        DeviceSource deviceSource = usbVolumes.get(i);
                        if (device.getDeviceName().equals(deviceSource.usbDevice.getDeviceName())) {
                            usbVolumes.remove(i);
                            break;
                        }
                    }
                    PreferenceHelper.getInstance(getApplicationContext()).setOtgUsbDeviceTreeUri("");
                    refreshVolumes();
                }
            }
            // Attaching only refreshes the list. Permission is asked later, when the device's row
            // is chosen and start is tapped.
            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                UsbDevice device = intent.getParcelableExtra("device");
                Log.d("TAG", "onReceive: ACTION_USB_ACCESSORY_ATTACHED");
                if (device != null) {
                    refreshVolumes();
                }
            }
        }
    };

    /**
     * Runs on cleanupThread to finish an interrupted empty-space shred of the saved temp location.
     * When the switch completes, even for an unknown mode such as the default 0 read in
     * refreshVolumes, it marks the last empty shred finished and refreshes the volume list on the
     * UI thread.
     */
    public class ShredTask implements Runnable {
        public File targetFile;
        public Shredder shredder;
        /**
         * Held weakly so that a long-running cleanup does not keep the context alive.
         */
        public WeakReference<Context> contextRef;
        public DocumentFile documentFile;
        // mode is the volume type: 1 - internal storage, 2 - SD card volume, 3 - USB OTG device
        public int mode;

        /**
         * Only the field matching mode is used: targetFile for mode 1, documentFile for modes 2
         * and 3.
         */
        public ShredTask(Shredder shredder, File targetFile, DocumentFile documentFile, Context c, int mode) {
            this.targetFile = targetFile;
            this.shredder = shredder;
            this.contextRef = new WeakReference<>(c);
            this.documentFile = documentFile;
            this.mode = mode;
        }

        @Override
        public void run() {
            switch (mode) {
                case 1: {
                    shredder.deleteTree(targetFile, true);
                    break;
                }
                case 2: {
                    // In mode 2, only the direct children are deleted, one at a time, with a
                    // progress report per child whose third argument is true when that child
                    // failed. Example: with 3 children it reports (3,0,…), (3,1,…), (3,2,…), then
                    // (3,3,false,true) after deleting the folder. If the folder is empty or
                    // missing, nothing is deleted or reported.
                    if (documentFile.exists() && documentFile.isDirectory()) {
                        final DocumentFile folder = documentFile;
                        final DocumentFile[] files = folder.listFiles();
                        if (files != null && files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                final boolean deleted = files[i].delete();
                                shredder.reportProgress(files.length, i, !deleted, true);
                            }
                            folder.delete();
                            shredder.reportProgress(files.length, files.length, false, true);
                        }
                    }
                    break;
                }
                case 3: {
                    // Mode 3 hands the whole document tree to the shredder instead of looping over
                    // children here.
                    shredder.deleteDocumentTree(documentFile, true);
                    break;
                }
            }

            // Preference and list updates are posted to the UI thread, because refreshVolumes
            // changes the adapter that storageListView is showing.
            EmptySpaceShreddingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PreferenceHelper.getInstance(ShredTask.this.contextRef.get()).setLastEmptyShredFinished(true);
                    EmptySpaceShreddingActivity.this.refreshVolumes();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int n, int n2, Intent intent) {
        if (n == 3654 && n2 == -1 && intent != null) {
            final Uri uri = intent.getData();
            if (uri != null) {
                final String string = uri.toString();
                // The returned instance is not used. The URI string is written through the static
                // PreferenceHelper.editor on the next line.
                PreferenceHelper.getInstance(this.getApplicationContext());
                PreferenceHelper.editor.putString("KEY_SDCARD_PERSISTENT_URI", string).apply();
                // The flag value 3 combines read and write URI grants. Taking them as persistable
                // keeps access to the tree after restarts.
                this.getContentResolver().takePersistableUriPermission(uri, 3);
            }
        }
        if (n == 3656 && n2 == -1 && intent != null) {
            DeviceSource deviceSource = null;
            // Finds which USB source the picked tree belongs to by matching usbDeviceName against
            // its file path. If none matches, for example because the device was detached and
            // removed from usbVolumes, nothing is saved.
            for (final DeviceSource source : this.usbVolumes) {
                if (this.usbDeviceName.equals(source.file.getAbsolutePath())) {
                    deviceSource = source;
                    break;
                }
            }
            if (deviceSource == null) {
                super.onActivityResult(n, n2, intent);
                return;
            }
            Uri uri = intent.getData();
            if (uri != null) {
                final String string = uri.toString();
                deviceSource.uri = uri;
                PreferenceHelper.getInstance(this.getApplicationContext()).setOtgUsbDeviceTreeUri(string);
                deviceSource.document = DocumentFile.fromTreeUri(this, uri);
                // Stays 0 if the SAF space query throws, so the row then shows zero free space.
                long availableSpaceSaf = 0L;
                try {
                    availableSpaceSaf = this.storageStats.getAvailableSpaceSaf(DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)));
                    this.storageStats.getTotalSpaceSaf(uri);
                } catch (ErrnoException ex) {
                    ex.printStackTrace();
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
                // Updates the matching type 3 row in place, setting its size to the available
                // space and attaching the new tree document. notifyDataSetChanged then redraws the
                // list without a full refreshVolumes.
                final VolumeListAdapter volumeListAdapter = (VolumeListAdapter) this.storageListView.getAdapter();
                for (int count = volumeListAdapter.getCount(), j = 0; j < count; ++j) {
                    final ShredRequest volume = volumeListAdapter.volumes == null ? null : volumeListAdapter.volumes.get(j);
                    if (volume.volumeType == 3 && volume.file.getAbsolutePath().equals(deviceSource.file.getAbsolutePath())) {
                        volume.size = availableSpaceSaf;
                        volume.document = DocumentFile.fromTreeUri(this, uri);
                        break;
                    }
                }
                volumeListAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(n, n2, intent);
    }

    @Override
    public void onBackPressed() {
        if (this.rootLayout.getCurrentState() == R.id.emptyspaceshreddingactivity_constrainset_state1_default) {
            super.onBackPressed();
        }
        else {
            this.rootLayout.transitionToState(R.id.emptyspaceshreddingactivity_constrainset_state1_default);
            this.blurredView.setClickable(false);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // i is 0 and serves as both the request code and the flags of the permission
        // PendingIntent.
        int i = 0;
        this.setContentView(R.layout.activity_shred_empty_space);
        // This circular image is the start-shredding button wired at the end of onCreate.
        final View viewById = (CircleImageView) this.findViewById(R.id.emptyspaceshreddingactivity_imagebutton_starthreding);
        this.selectButtonText = (TextView) this.findViewById(R.id.emptyspaceshreddingactivity_button_select_shred_type);
        final ViewGroup viewGroup = (ConstraintLayout) this.findViewById(R.id.emptyspaceshreddingactivityshred_selection_button_row_parent);
        this.storageListView = (ListView) this.findViewById(R.id.emptyspaceshreddingactivity_listview_storageListview);
        this.selectedShredTypeText = (TextView) this.findViewById(R.id.emptyspaceshreddingactivity_shredtypes_screen_textview_selectedshredtype);
        this.blurredView = (ImageView) this.findViewById(R.id.emptyspaceshreddingactivity_imageview_blurredview);
        this.rootLayout = (MotionLayout) this.findViewById(R.id.emptyspaceshreddingactivity_constraintlayout_rootview);
        final ImageView imageView = (ImageView) this.findViewById(R.id.emptyspaceshreddingactivity_imagebutton_information_about_shredding);
        final LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.emptyspaceshreddingactivity_imagebutton_information_about_shredding_underlayer);
        final ViewGroup viewGroup2 = (CardView) this.findViewById(R.id.emptyspaceshreddingactivity_shred_type_information_screen_cardview_root);
        this.shredTypeNameView = (TextView) this.findViewById(R.id.emptyspaceshreddingactivity_shred_type_information_screen_textview_selectedshredtypename);
        this.shredTypeDescriptionView = (TextView) this.findViewById(R.id.emptyspaceshreddingactivity_shred_type_information_screen_shred_type_description);
        final ListView listView = (ListView) this.findViewById(R.id.emptyspaceshreddingactivity_shredtypes_screen_listview_shredtypeslist);
        final ImageButton imageButton = (ImageButton) this.findViewById(R.id.emptyspaceshreddingactivity_imageview_back_button);
        this.shredTypes = ShredTypes.loadShredTypes(this.getApplicationContext());
        final ShredTypeListAdapter adapter = new ShredTypeListAdapter(this, new ArrayList<>(Arrays.asList(this.shredTypes)));
        listView.setAdapter(adapter);
        // The volume list starts empty and is filled by refreshVolumes further down.
        final ArrayList<ShredRequest> list = new ArrayList<ShredRequest>();
        final VolumeListAdapter adapter2 = new VolumeListAdapter(this, list);
        this.storageListView.setAdapter(adapter2);
        this.storageStats = new StorageHelper(this);
        this.fileShredder = new Shredder(this, null);
        this.guidelinesApplied = false;
        this.usbVolumes = new LinkedList<DeviceSource>();
        this.usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        // The broadcast carries only the custom action. UsbManager adds the device and grant
        // extras when it sends it.
        this.permissionIntent = PendingIntent.getBroadcast(this, i, new Intent("com.qualetor.fileshredder.USB_PERMISSION"), i);
        IntentFilter intentFilter = new IntentFilter("com.qualetor.fileshredder.USB_PERMISSION");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        this.registerReceiver(this.usbReceiver, intentFilter);
        // Listens for media mount and removal; what it does on those events lives in
        // EmptySpaceReceiver.
        this.mountReceiver = new EmptySpaceReceiver(this);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter2.addAction("android.intent.action.MEDIA_REMOVED");
        this.registerReceiver(this.mountReceiver, intentFilter2);
        // Order matters. checkStorageState must set the storage flags before refreshVolumes reads
        // them, and the adapters, usbManager and usbVolumes must already exist for refreshVolumes
        // to fill the list.
        this.checkStorageState();
        this.updateShredTypeUi();
        this.refreshVolumes();
        this.storageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The tapped position is passed to the adapter's selectVolume, which the start button
            // later reads through each request's directory flag.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int n, long n2) {
                ((VolumeListAdapter) EmptySpaceShreddingActivity.this.storageListView.getAdapter()).selectVolume(n);
            }
        });
        // Tapping the shred type row opens the selection overlay. It also makes the blurred
        // backdrop clickable, so a tap outside closes the overlay through onClickListener2.
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmptySpaceShreddingActivity.this.rootLayout.transitionToState(R.id.emptyspaceshreddingactivity_constrainset_state2_show_shred_type_selection_screen);
                EmptySpaceShreddingActivity.this.blurredView.setClickable(true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int n, long n2) {
                final ShredType item = adapter.getItem(n);
                // A disabled type is not saved. Instead a dialog offers to open StoreActivity, and
                // the current selection stays unchanged.
                if (!item.enabled) {
                    final MessageDialog.Builder builder = new MessageDialog.Builder(EmptySpaceShreddingActivity.this);
                    builder.title = EmptySpaceShreddingActivity.this.getString(R.string.pro_version_only_title);
                    builder.message = EmptySpaceShreddingActivity.this.getString(R.string.pro_version_only_feature_message);
                    builder.positiveListener = new MessageDialog.DialogButtonListener() {
                        @Override
                        public void onButtonClick(MessageDialog mD, View view, AppCompatEditText appCompatEditText, TextView textView) {
                            final Intent intent = new Intent(EmptySpaceShreddingActivity.this, StoreActivity.class);
                            EmptySpaceShreddingActivity.this.startActivity(intent);
                        }
                    };
                    DialogUtils.showDialog(builder);
                    return;
                }
                // The saved typeId is what updateShredTypeUi and the start button read back, where
                // 0 means no type chosen.
                PreferenceHelper.getInstance(EmptySpaceShreddingActivity.this.getApplicationContext()).setSelectedShredType(item.typeId);
                EmptySpaceShreddingActivity.this.updateShredTypeUi();
                EmptySpaceShreddingActivity.this.rootLayout.transitionToState(R.id.emptyspaceshreddingactivity_constrainset_state1_default);
                EmptySpaceShreddingActivity.this.blurredView.setClickable(false);
            }
        });
        // Both the info icon and the layout under it open the information overlay for the selected
        // type.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmptySpaceShreddingActivity.this.rootLayout.transitionToState(R.id.emptyspaceshreddingactivity_constrainset_state3_show_shred_type_information_screen);
                EmptySpaceShreddingActivity.this.blurredView.setClickable(true);
            }
        };
        linearLayout.setOnClickListener(onClickListener);
        imageView.setOnClickListener(onClickListener);
        // Tapping the information card or the backdrop returns to the default state, the same as
        // back does.
        final View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmptySpaceShreddingActivity.this.rootLayout.transitionToState(R.id.emptyspaceshreddingactivity_constrainset_state1_default);
                EmptySpaceShreddingActivity.this.blurredView.setClickable(false);
            }
        };
        viewGroup2.setOnClickListener(onClickListener2);
        this.blurredView.setOnClickListener(onClickListener2);
        this.blurredView.setClickable(false);
        imageButton.setOnTouchListener(new BackButtonTouchListener(this, imageButton));
        // Validates the chosen volume step by step. Each failed check shows a dialog or toast and
        // returns early, and only a fully valid request reaches the confirmation dialog.
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EmptySpaceShreddingActivity activity = EmptySpaceShreddingActivity.this;
                final Iterator<ShredRequest> iterator = ((VolumeListAdapter) activity.storageListView.getAdapter()).volumes.iterator();
                // the first selected volume is the one to shred
                ShredRequest chosenRequest = null;
                while (iterator.hasNext()) {
                    final ShredRequest shredRequest = iterator.next();
                    if (shredRequest.directory) {
                        chosenRequest = shredRequest;
                        break;
                    }
                }
                int messageId;
                if (chosenRequest == null) {
                    messageId = R.string.select_volume_to_shred_warning;
                }
                else {
                    final int volumeType = chosenRequest.volumeType;
                    switch (volumeType) {
                        // USB volumes require an activated licence. Without USB permission for the
                        // matching device, the code requests it and stops here; the grant
                        // continues in usbReceiver, which opens the tree picker. With permission
                        // already held, the code falls through to the shred type check.
                        case 3: {
                            if (!PreferenceHelper.getInstance(activity.getApplicationContext()).isLicenseKeyActivated()) {
                                final MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                                builder.title = activity.getString(R.string.pro_version_only_title);
                                builder.message = activity.getString(R.string.pro_version_only_feature_message);
                                builder.positiveListener = new EmptySpaceStoreListener(activity);
                                DialogUtils.showDialog(builder);
                                return;
                            }
                            for (final DeviceSource deviceSource : activity.usbVolumes) {
                                if (chosenRequest.file.getAbsolutePath().equals(deviceSource.file.getAbsolutePath()) && !activity.usbManager.hasPermission(deviceSource.usbDevice)) {
                                    activity.usbManager.requestPermission(deviceSource.usbDevice, activity.permissionIntent);
                                    return;
                                }
                            }
                            break;
                        }
                        case 2: {
                            // SD card volumes need a saved tree URI. Without one, a dialog
                            // explains the access step and its positive button starts the folder
                            // picker through EmptySpaceFolderPickerListener.
                            final String sdcardPersistentUri = PreferenceHelper.getInstance(activity.getApplicationContext()).getSdcardPersistentUri();
                            if (sdcardPersistentUri == null || sdcardPersistentUri.equals("")) {
                                final String message = activity.getString(R.string.external_sd_card_gain_access_explanation_message, activity.getString(R.string.app_name));
                                final MessageDialog.Builder builder2 = new MessageDialog.Builder(activity);
                                builder2.title = activity.getString(R.string.external_sd_card_permission_dialog_title);
                                builder2.message = message;
                                builder2.positiveListener = new EmptySpaceFolderPickerListener(activity);
                                DialogUtils.showDialog(builder2);
                                return;
                            }
                            break;
                        }
                    }
                    // The confirmation dialog cannot be dismissed by tapping outside and needs its
                    // checkbox ticked before the positive button starts the shred of
                    // chosenRequest.
                    if (PreferenceHelper.getInstance(activity.getApplicationContext()).getSelectedShredType() != 0) {
                        final MessageDialog.Builder builder3 = new MessageDialog.Builder(activity);
                        builder3.title = activity.getString(R.string.start_empty_space_shredding_alert_dialog_title);
                        builder3.message = activity.getString(R.string.start_empty_space_shredding_alert_dialog_message);
                        builder3.cancelable = false;
                        builder3.requireConfirmation = true;
                        builder3.confirmationText = activity.getString(R.string.file_shredding_activity_alertdialog_delete_selected_checkbox_text);
                        builder3.positiveListener = new EmptySpaceShredListener(activity, chosenRequest);
                        DialogUtils.showDialog(builder3);
                        return;
                    }
                    messageId = R.string.toast_warning_please_select_shred_type;
                }
                // The duration 0 is Toast.LENGTH_SHORT. The toast is reached when no volume is
                // selected or when no shred type is saved.
                Toast.makeText(activity, activity.getString(messageId), 0).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers that onCreate registered, so they are not leaked once the
        // activity is gone.
        this.unregisterReceiver(this.mountReceiver);
        this.unregisterReceiver(this.usbReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guideline positions come from measurements stored in preferences. A missing key gives
        // 0.0, which places that guideline at the top edge.
        if (!this.guidelinesApplied) {
            final PreferenceHelper instance = PreferenceHelper.getInstance(this.getApplicationContext());
            ((Guideline) this.findViewById(R.id.emptyspaceshreddingactivity_guideline_about_icon_top_point)).setGuidelinePercent(instance.getAboutIconTopMargin());
            ((Guideline) this.findViewById(R.id.emptyspaceshreddingactivity_guideline_about_icon_bottom_point)).setGuidelinePercent(instance.getAboutIconBottomPoint());
            ((Guideline) this.findViewById(R.id.emptyspaceshreddingactivity_guideline_activity_icon_top)).setGuidelinePercent(PreferenceHelper.prefs.getFloat("KEY_UI_MEASUREMENTS_FILESHREDDING_AND_EMPTYSPACESHREDDING_ACTIVITY_LOGO_TOP", 0.0F));
            ((Guideline) this.findViewById(R.id.emptyspaceshreddingactivity_guideline_activity_icon_bottom)).setGuidelinePercent(PreferenceHelper.prefs.getFloat("KEY_UI_MEASUREMENTS_FILESHREDDING_AND_EMPTYSPACESHREDDING_ACTIVITY_LOGO_BOTTOM", 0.0F));
            ((Guideline) this.findViewById(R.id.emptyspaceshreddingactivity_guideline_storagelistview_toppoint)).setGuidelinePercent(PreferenceHelper.prefs.getFloat("KEY_UI_MEASUREMENTS_FILESHREDDING_AND_EMPTYSPACESHREDDING_ACTIVITY_LISTVIEW_TOP", 0.0F));
            ((Guideline) this.findViewById(R.id.emptyspaceshreddingactivity_guideline_storagelistview_bottompoint)).setGuidelinePercent(PreferenceHelper.prefs.getFloat("KEY_UI_MEASUREMENTS_FILESHREDDING_AND_EMPTYSPACESHREDDING_ACTIVITY_LISTVIEW_BOTTOM", 0.0F));
            this.guidelinesApplied = true;
        }
    }

    /**
     * The intent flags are read (1), write (2), prefix (128) and persistable (64) URI grants, so
     * the picked tree can be written to and its grant kept. The result comes back to
     * onActivityResult with code 3656.
     */
    public void requestSdCardAccess() {
        final Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        intent.addFlags(1);
        intent.addFlags(2);
        intent.addFlags(128);
        intent.addFlags(64);
        // EXTRA_INITIAL_URI only exists from API 26. The hint always points at the first entry in
        // usbVolumes, not at the device named in usbDeviceName.
        if (Build.VERSION.SDK_INT >= 26) {
            final LinkedList<DeviceSource> usbVolumes = this.usbVolumes;
            if (usbVolumes != null && usbVolumes.size() > 0) {
                intent.putExtra("android.provider.extra.INITIAL_URI", Uri.fromFile(this.usbVolumes.get(0).file));
            }
        }
        this.startActivityForResult(intent, 3656);
    }

    /**
     * Rebuilds the volume rows in the order primary storage, storage roots, then USB devices. If
     * the finished flag reads false, it resumes cleanup instead. The default of true means the
     * list is built when the key has never been written.
     */
    public final void refreshVolumes() {
        PreferenceHelper.getInstance(this.getApplicationContext());
        final boolean lastShredFinished = PreferenceHelper.prefs.getBoolean("KEY_IS_LAST_EMPTY_SHRED_FINISHED", true);
        if (!lastShredFinished) {
            // an interrupted empty space shred is resumed instead of listing the volumes
            PreferenceHelper.getInstance(this.getApplicationContext());
            final String lastShredPath = PreferenceHelper.prefs.getString("KEY_LAST_EMPTY_SHRED_PATH", "");
            PreferenceHelper.getInstance(this.getApplicationContext());
            final int volumeType = PreferenceHelper.prefs.getInt("KEY_LAST_EMPTY_SHREDDED_VOLUME_TYPE", 0);
            DocumentFile documentFile;
            File targetFile;
            // Types 2 and 3 resume from the saved document URI of the temp folder; other types
            // treat the saved value as a file path.
            if (volumeType == 2 || volumeType == 3) {
                documentFile = DocumentFile.fromTreeUri(this, Uri.parse(lastShredPath));
                targetFile = null;
            }
            else {
                targetFile = new File(lastShredPath);
                documentFile = null;
            }
            // While a cleanup thread is alive, repeated calls, for example from the receivers,
            // neither rebuild the list nor start another cleanup.
            if (this.cleanupThread == null || !this.cleanupThread.isAlive()) {
                this.cleanupThread = new Thread(new ShredTask(this.fileShredder, targetFile, documentFile, this.getApplicationContext(), volumeType));
                this.cleanupThread.start();
            }
            return;
        }
        ((VolumeListAdapter) this.storageListView.getAdapter()).clear();
        File file = null;
        if (this.storageReadable && this.storageWritable) {
            file = Environment.getExternalStorageDirectory();
        }
        if (file != null) {
            final long availableSpace = this.storageStats.getAvailableSpace(file.getAbsolutePath());
            final long totalSpace = this.storageStats.getTotalSpace(file.getAbsolutePath());
            // Arguments are file, document, total space, available space, index and type. The
            // primary entry uses index -1 and type 1.
            ShredRequest shredRequest = new ShredRequest(file, null, totalSpace, availableSpace, -1, 1);
            ((VolumeListAdapter) this.storageListView.getAdapter()).add(shredRequest);
        }
        // Each storage root becomes a type 2 row, with its position in the returned list as its
        // index.
        ArrayList<File> list = this.storageStats.getStorageRoots();
        for (int i = 0; i < list.size(); ++i) {
            file = list.get(i);
            final long availableSpace2 = this.storageStats.getAvailableSpace(file.getAbsolutePath());
            final long totalSpace2 = this.storageStats.getTotalSpace(file.getAbsolutePath());
            ShredRequest shredRequest2 = new ShredRequest(file, null, totalSpace2, availableSpace2, i, 2);
            ((VolumeListAdapter) this.storageListView.getAdapter()).add(shredRequest2);
        }
        // usbVolumes is rebuilt from the devices connected right now, so sources for detached
        // devices disappear even without the detach broadcast.
        this.usbVolumes.clear();
        final Iterator<UsbDevice> iterator = this.usbManager.getDeviceList().values().iterator();
        while (iterator.hasNext()) {
            final UsbDevice usbDevice = iterator.next();
            // Manufacturer and product are joined with no separator. For example, "Maker" and
            // "Drive" give "OTG: MakerDrive", and a null name is appended as "null".
            String deviceName = new StringBuilder("OTG: ").append(usbDevice.getManufacturerName()).append(usbDevice.getProductName()).toString();
            final String deviceName2 = usbDevice.getDeviceName();
            // The File wraps the device node name, which onActivityResult and the start button
            // compare by absolute path.
            final File file2 = new File(deviceName2);
            final DeviceSource deviceSource = new DeviceSource(usbDevice, null, file2, deviceName, null);
            // A device whose tree was never picked keeps a null URI.
            if (this.usbManager.hasPermission(usbDevice) && !PreferenceHelper.getInstance(this.getApplicationContext()).getOtgUsbDeviceTreeUri().isEmpty()) {
                deviceName = PreferenceHelper.getInstance(this.getApplicationContext()).getOtgUsbDeviceTreeUri();
                deviceSource.uri = Uri.parse(deviceName);
                deviceSource.document = DocumentFile.fromTreeUri(this, deviceSource.uri);
            }
            this.usbVolumes.add(deviceSource);
        }
        // Space is queried through SAF only for sources that have a tree URI. Others, and any
        // whose query throws, get 0 total and 0 available.
        for (int j = 0; j < this.usbVolumes.size(); ++j) {
            final DeviceSource deviceSource2 = this.usbVolumes.get(j);
            final Uri uri = deviceSource2.uri;
            long availableSpaceSaf = 0L;
            long totalSpaceSaf = 0L;
            if (uri != null) {
                try {
                    availableSpaceSaf = this.storageStats.getAvailableSpaceSaf(DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)));
                    totalSpaceSaf = this.storageStats.getTotalSpaceSaf(deviceSource2.uri);
                }
                catch (ErrnoException ex) {
                    ex.printStackTrace();
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
            final DocumentFile document = deviceSource2.document;
            final ShredRequest shredRequest3 = new ShredRequest(deviceSource2.file, document, totalSpaceSaf, availableSpaceSaf, j, 3);
            ((VolumeListAdapter) this.storageListView.getAdapter()).add(shredRequest3);
        }
    }

    /**
     * Refreshes the four shred type labels from the saved selection. If a positive id matches no
     * loaded type, every label keeps its previous text. A value of 0 or below resets them to the
     * "please select" prompt and empties the description.
     */
    public final void updateShredTypeUi() {
        final int selectedShredType = PreferenceHelper.getInstance(this.getApplicationContext()).getSelectedShredType();
        if (selectedShredType > 0) {
            final ShredType shredType = ShredTypes.findShredType(selectedShredType, this.shredTypes);
            if (shredType != null) {
                // The button and the selection screen show the same text, built from the type's
                // name and its pass count.
                this.selectButtonText.setText(this.getResources().getString(R.string.shred_type_selection_button_text_big_subtitle_shred_name, shredType.name, Integer.valueOf(shredType.passCount)));
                final String string2 = this.getString(R.string.shred_type_selection_button_text_big_subtitle_shred_name, shredType.name, Integer.valueOf(shredType.passCount));
                final String string3 = this.getString(R.string.shred_type_selection_shred_name_info_screen_title_text_none, shredType.name);
                this.selectedShredTypeText.setText(string2);
                this.shredTypeNameView.setText(string3);
                this.shredTypeDescriptionView.setText(shredType.description);
            }
        }
        else {
            final String string4 = this.getString(R.string.shred_type_selection_button_text_please_select_method);
            this.selectButtonText.setText(string4);
            this.selectedShredTypeText.setText(string4);
            this.shredTypeNameView.setText(string4);
            this.shredTypeDescriptionView.setText("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Dropping the blurred bitmap while stopped removes this view's reference to the image.
        final ImageView blurredView = this.blurredView;
        if (blurredView != null) {
            blurredView.setImageBitmap(null);
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean b) {
        super.onWindowFocusChanged(b);
        // Once the window has focus the card has its real size, so the pivot for its scale or
        // rotation sits at half the width and 88% of the height. For example, a 400 by 1000 card
        // pivots at (200, 880).
        if (b) {
            final View viewById = (CardView) this.findViewById(R.id.emptyspaceshreddingactivity_cardview_shredtypes_screen_outer_shell);
            final int height = viewById.getHeight();
            final int width = viewById.getWidth();
            viewById.setPivotX((int) ((float) width * 0.5));
            viewById.setPivotY((int) ((float) height * 0.88));
        }
    }

    /**
     * The strings are the Environment states for mounted and mounted read-only. "mounted" sets
     * both flags, "mounted_ro" sets only storageReadable, and any other state clears both, which
     * leaves the primary storage row out of the list.
     */
    public void checkStorageState() {
        final String externalStorageState = Environment.getExternalStorageState();
        if ("mounted".equals(externalStorageState)) {
            this.storageWritable = true;
            this.storageReadable = true;
        }
        else {
            final boolean equals = "mounted_ro".equals(externalStorageState);
            boolean storageWritable = false;
            this.storageWritable = false;
            boolean storageReadable = storageWritable;
            if (equals) {
                storageReadable = true;
            }
            this.storageReadable = storageReadable;
        }
    }
}
