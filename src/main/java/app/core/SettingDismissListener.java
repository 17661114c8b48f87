/*
 * Dialog button handler that only dismisses the dialog it belongs to. The SettingActivity passed
 * to its constructor is neither stored nor used.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;

import com.qualetor.fileshredder.SettingActivity;

public class SettingDismissListener implements MessageDialog.DialogButtonListener
{
	public SettingDismissListener(SettingActivity act) {}

	@Override
	public void onButtonClick(MessageDialog dialog, View target, AppCompatEditText field, TextView msgTextField)
	{
		dialog.dismiss();
	}
}
