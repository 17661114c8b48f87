/*
 * Confirm-button handler that builds a shredding job from document-provider entries and starts
 * ShreddingInProgressActivity with it. Unlike the File-based listener, paths hold URI strings, the
 * tree URI is the stored USB device one, the job is verbose and the mode is always 3. deleteAfter
 * still follows the activity's internalStorage flag.
 */
package app.core;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import androidx.documentfile.provider.DocumentFile;

import app.dialog.alert.MessageDialog;
import app.listener.ParcelableSettings;
import app.prefs.PreferenceHelper;

import com.qualetor.fileshredder.FileShreddingActivity;
import com.qualetor.fileshredder.ShreddingInProgressActivity;

import java.util.ArrayList;

public class ShredUriListener implements MessageDialog.DialogButtonListener
{
	private final ArrayList uris;
	private final FileShreddingActivity activity;

	public ShredUriListener(FileShreddingActivity act, ArrayList uris)
	{
		this.activity = act;
		this.uris = uris;
	}

	@Override
	public void onButtonClick(MessageDialog dialog, View target, AppCompatEditText field, TextView msgTextField)
	{
		// A null or empty list does nothing: no job is built and no screen opens.
		if (uris != null && uris.size() >= 1)
		{
			final ParcelableSettings shredDetails = new ParcelableSettings();
			final ArrayList<String> paths = new ArrayList<>();
			// Each element is cast to DocumentFile, and its getUri() result, converted to text, becomes
			// the path.
			for (DocumentFile document : (ArrayList<DocumentFile>) uris)
			{
				// Because the list is raw, an element that is not a DocumentFile throws
				// ClassCastException in this loop.
				paths.add(document.getUri().toString());
			}
			shredDetails.paths = paths;
			shredDetails.overwrite = false;
			// deleteAfter copies internalStorage just as in FileShredListener, even though the
			// mode here is fixed and does not depend on it.
			shredDetails.deleteAfter = activity.internalStorage;
			shredDetails.treeUri = PreferenceHelper.getInstance(activity.getApplicationContext()).getOtgUsbDeviceTreeUri();
			shredDetails.shredType = PreferenceHelper.getInstance(activity.getApplicationContext()).getSelectedShredType();
			shredDetails.targetPath = null;
			shredDetails.verbose = true;
			shredDetails.mode = 3;

			final Intent intent = new Intent(activity, ShreddingInProgressActivity.class);
			intent.putExtra("INTENT_KEY_SHREDDING_DETAILS", shredDetails);
			activity.startActivity(intent);
		}
	}
}
