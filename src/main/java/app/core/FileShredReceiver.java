/*
 * Broadcast receiver that ignores the intent's action and extras, so every broadcast it gets makes
 * the file-shredding activity refresh its storage state.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualetor.fileshredder.FileShreddingActivity;

public class FileShredReceiver extends BroadcastReceiver
{
	private final FileShreddingActivity activity;

	public FileShredReceiver(FileShreddingActivity act)
	{
		this.activity = act;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.activity.updateStorageState();
	}
}
