/*
 * Confirm-button handler that packs an empty-space shredding job into ParcelableSettings and
 * starts ShreddingInProgressActivity with it under the extra key INTENT_KEY_SHREDDING_DETAILS. The
 * mode comes from the ShredRequest's volume type. The USB and SD card tree URIs and the shred type
 * are read from PreferenceHelper. The job always overwrites and never deletes afterwards.
 */
package app.core;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;
import app.listener.ParcelableSettings;
import app.listener.ShredRequest;
import app.prefs.PreferenceHelper;

import com.qualetor.fileshredder.EmptySpaceShreddingActivity;
import com.qualetor.fileshredder.ShreddingInProgressActivity;

public class EmptySpaceShredListener implements MessageDialog.DialogButtonListener
{
	private final EmptySpaceShreddingActivity activity;
	private final ShredRequest shredParams;

	public EmptySpaceShredListener(EmptySpaceShreddingActivity act, ShredRequest shredParams)
	{
		this.activity = act;
		this.shredParams = shredParams;
	}

	@Override
	public void onButtonClick(MessageDialog dialog, View target, AppCompatEditText field, TextView msgTextField)
	{
		final ParcelableSettings shredDetails = new ParcelableSettings();
		// Unlike the file-based listeners, no path list is sent; the target is described by mode
		// and, for mode 1, by targetPath.
		shredDetails.paths = null;

		shredDetails.overwrite = true;
		shredDetails.deleteAfter = false;
		shredDetails.verbose = false;

		shredDetails.usbTreeUri = PreferenceHelper.getInstance(activity.getApplicationContext()).getOtgUsbDeviceTreeUri();
		shredDetails.treeUri = PreferenceHelper.getInstance(activity.getApplicationContext()).getSdcardPersistentUri();
		shredDetails.mode = shredParams.volumeType;
		shredDetails.shredType = PreferenceHelper.getInstance(activity.getApplicationContext()).getSelectedShredType();

		// Mode comes from shredParams.volumeType. Only mode 1 carries a target file path; modes 2
		// and 3 send a null name, and any other mode leaves the name at its default.
		switch (shredDetails.mode)
		{
			case 1:
				// Mode 1 needs shredParams.file to be non-null, or getAbsolutePath throws
				// NullPointerException here.
				shredDetails.targetPath = shredParams.file.getAbsolutePath();
				break;
			case 2:
			case 3:
				shredDetails.targetPath = null;
				break;
		}

		final Intent i = new Intent(activity, ShreddingInProgressActivity.class);
		i.putExtra("INTENT_KEY_SHREDDING_DETAILS", shredDetails);
		activity.startActivity(i);
	}
}
