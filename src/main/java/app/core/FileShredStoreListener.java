/*
 * Dialog button handler that ignores its arguments and starts StoreActivity from the
 * file-shredding activity. It takes the same action as the empty-space screen's store listener.
 */
package app.core;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;

import com.qualetor.fileshredder.FileShreddingActivity;
import com.qualetor.fileshredder.StoreActivity;

public class FileShredStoreListener implements MessageDialog.DialogButtonListener
{
	private final FileShreddingActivity activity;

	public FileShredStoreListener(FileShreddingActivity act)
	{
		this.activity = act;
	}

	@Override
	public void onButtonClick(MessageDialog dialog, View target, AppCompatEditText field, TextView msgTextField)
	{
		final Intent intent = new Intent(activity, StoreActivity.class);
		activity.startActivity(intent);
	}
}
