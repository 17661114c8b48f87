/*
 * Positive-button handler for the confirm-password dialog. It compares the typed text with the
 * candidate held in activity.savedValue, which PasswordSetListener stores before opening this
 * dialog. On a match it saves the candidate as the local password, turns password protection on,
 * and enables the password-related rows. On a mismatch the dialog stays open and shows a warning,
 * so the user can retry.
 */
package app.core;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;
import app.prefs.PreferenceHelper;
import app.util.StringUtils;
import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.SettingActivity;

public class PasswordConfirmListener implements MessageDialog.DialogButtonListener {
    public final SettingActivity activity;

    public PasswordConfirmListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(MessageDialog dialog, View dialogView, AppCompatEditText editTextInput, TextView textViewMessage) {
        String editTextPassword = editTextInput.getText().toString();
        Log.d("showPasswordConfirm", "onClick: editTextInput received");
        Log.d("showPasswordConfirm", "onClick: _temporaryPassword set => " + (activity.savedValue != null));
        // Empty input, a null pending value, or any difference all count as a mismatch, and the
        // dialog is not dismissed in that case.
        if (StringUtils.isEmpty(editTextPassword) || activity.savedValue == null || !activity.savedValue.equals(editTextPassword))
            textViewMessage.setText(activity.getString(R.string.setting_activity_confirm_password_dialog_didnt_match_warning));
        else {
            PreferenceHelper.getInstance(activity.getApplicationContext()).setSelectedLocalPassword(editTextPassword);
            PreferenceHelper.getInstance(activity.getApplicationContext()).setPasswordActive(true);
            // Clearing savedValue means a later confirm attempt finds null and is rejected until a
            // new candidate has been set.
            activity.savedValue = null;
            activity.askPasswordCheckBox.setChecked(true);
            activity.resetPasswordRow.setEnabled(true);
            activity.setPasswordRowsEnabled(true);

            dialog.dismiss();
        }
    }
}
