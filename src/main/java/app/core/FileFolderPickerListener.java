/*
 * Dialog button handler that opens the system folder-tree picker from the file-shredding screen.
 * Where the platform allows it, the picker starts at the first known storage root. The result
 * returns to the activity under request code 3654.
 */
package app.core;

import android.content.Intent;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;

import com.qualetor.fileshredder.FileShreddingActivity;

import java.io.File;
import java.util.ArrayList;

public class FileFolderPickerListener implements MessageDialog.DialogButtonListener
{
	private final FileShreddingActivity activity;

	public FileFolderPickerListener(FileShreddingActivity act)
	{
		this.activity = act;
	}

	@Override
	public void onButtonClick(MessageDialog dialog, View target, AppCompatEditText field, TextView msgTextField)
	{
		final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

		// EXTRA_INITIAL_URI exists only from API 26, so older versions open the picker at its
		// default location.
		if (Build.VERSION.SDK_INT >= 26)
		{
			final ArrayList<File> storageRoots = this.activity.StorageRoots;
			if (storageRoots != null && storageRoots.size() > 0)
			{
				// A root whose getName() is "X" gives the external-storage document id "X:", the
				// top of that volume. A null or empty StorageRoots list skips this starting-point
				// hint.
				intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", storageRoots.get(0).getName() + ":"));
			}
		}

		this.activity.startActivityForResult(intent, 3654);
	}
}
