/*
 * Confirm-button handler that turns a list of File objects into a shredding job and starts
 * ShreddingInProgressActivity with it. The activity's internalStorage flag decides both the mode
 * and whether files are deleted after shredding. The SD card tree URI and the shred type come from
 * PreferenceHelper.
 */
package app.core;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;
import app.listener.ParcelableSettings;
import app.prefs.PreferenceHelper;

import com.qualetor.fileshredder.FileShreddingActivity;
import com.qualetor.fileshredder.ShreddingInProgressActivity;

import java.io.File;
import java.util.ArrayList;

public class FileShredListener implements MessageDialog.DialogButtonListener
{
	private final FileShreddingActivity activity;
	private final ArrayList files;

	public FileShredListener(FileShreddingActivity act, ArrayList files)
	{
		this.activity = act;
		this.files = files;
	}

	@Override
	public void onButtonClick(MessageDialog dialog, View target, AppCompatEditText field, TextView msgTextField)
	{
		// A null or empty list does nothing: no job is built and no screen opens.
		if (files != null && files.size() >= 1)
		{
			final ParcelableSettings shredDetails = new ParcelableSettings();
			final ArrayList<String> paths = new ArrayList<>();
			// The raw list must hold only File objects; any other element throws
			// ClassCastException here.
			for (File file : (ArrayList<File>) files)
			{
				paths.add(file.getAbsolutePath());
			}
			shredDetails.paths = paths;
			shredDetails.overwrite = false;
			shredDetails.deleteAfter = activity.internalStorage;
			shredDetails.treeUri = PreferenceHelper.getInstance(activity.getApplicationContext()).getSdcardPersistentUri();
			shredDetails.shredType = PreferenceHelper.getInstance(activity.getApplicationContext()).getSelectedShredType();
			shredDetails.targetPath = null;
			shredDetails.verbose = false;
			// Internal storage gives mode 1 with deleteAfter true; otherwise the job uses mode 2
			// with deleteAfter false.
			shredDetails.mode = !activity.internalStorage ? 2 : 1;

			final Intent intent = new Intent(activity, ShreddingInProgressActivity.class);
			intent.putExtra("INTENT_KEY_SHREDDING_DETAILS", shredDetails);
			activity.startActivity(intent);
		}
	}
}
