/*
 * Broadcast receiver that ignores the intent's action and extras, so every broadcast it gets makes
 * the empty-space activity re-check its storage state.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualetor.fileshredder.EmptySpaceShreddingActivity;

public class EmptySpaceReceiver extends BroadcastReceiver
{
	private final EmptySpaceShreddingActivity activity;

	public EmptySpaceReceiver(EmptySpaceShreddingActivity act)
	{
		this.activity = act;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.activity.checkStorageState();
	}
}
