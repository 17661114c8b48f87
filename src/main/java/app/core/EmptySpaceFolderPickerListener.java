/*
 * Dialog button handler that opens the system folder-tree picker for the empty-space shredding
 * screen. The result comes back to the activity's onActivityResult under request code 3654, the
 * same code the file-shredding picker uses.
 */
package app.core;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;

import com.qualetor.fileshredder.EmptySpaceShreddingActivity;

public class EmptySpaceFolderPickerListener implements MessageDialog.DialogButtonListener
{
	private final EmptySpaceShreddingActivity activity;

	public EmptySpaceFolderPickerListener(EmptySpaceShreddingActivity act)
	{
		this.activity = act;
	}

	@Override
	public void onButtonClick(MessageDialog dialog, View target, AppCompatEditText field, TextView msgTextField)
	{
		// The read, write, prefix and persistable grant flags ask for access to the chosen tree
		// and everything under it, and allow that access to be kept later through
		// takePersistableUriPermission.
		final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

		this.activity.startActivityForResult(intent, 3654);
	}
}
