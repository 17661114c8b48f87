/*
 * Dialog button handler that ignores every argument it receives. It only starts StoreActivity with
 * an explicit intent from the empty-space shredding activity.
 */
package app.core;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;

import com.qualetor.fileshredder.EmptySpaceShreddingActivity;
import com.qualetor.fileshredder.StoreActivity;

public class EmptySpaceStoreListener implements MessageDialog.DialogButtonListener
{
	private final EmptySpaceShreddingActivity activity;

	public EmptySpaceStoreListener(EmptySpaceShreddingActivity act)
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
