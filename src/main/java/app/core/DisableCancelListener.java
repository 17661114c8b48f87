/*
 * Cancel handler for a dialog button that only dismisses the dialog; it writes no preferences and
 * changes no state on the settings screen it is constructed with.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;
import com.qualetor.fileshredder.SettingActivity;

public class DisableCancelListener implements MessageDialog.DialogButtonListener {
    public DisableCancelListener(SettingActivity activity) {
    }

    @Override
    public void onButtonClick(MessageDialog dialog, View dialogView, AppCompatEditText editTextInput, TextView textViewMessage) {
        dialog.dismiss();
    }
}
