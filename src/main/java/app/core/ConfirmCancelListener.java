/*
 * Negative-button handler for the confirm-password dialog that just dismisses it, changing no
 * preferences and leaving the activity's pending savedValue and settings rows as they were.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;
import com.qualetor.fileshredder.SettingActivity;

public class ConfirmCancelListener implements MessageDialog.DialogButtonListener{

    public ConfirmCancelListener(SettingActivity activity) {
    }

    @Override
    public void onButtonClick(MessageDialog dialog, View dialogView, AppCompatEditText editTextInput, TextView textViewMessage) {
        dialog.dismiss();
    }
}
