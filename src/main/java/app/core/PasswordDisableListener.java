/*
 * Checks the typed text against the stored local password before a password change goes ahead.
 * With removing true, a match turns password protection off, disables the related rows and unticks
 * the checkbox. With removing false, a match opens the set-password dialog so a new password can
 * be chosen. A failed check clears the field and shows a wrong-password message, keeping this
 * dialog open.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;
import app.prefs.PreferenceHelper;
import app.util.StringUtils;
import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.SettingActivity;

public class PasswordDisableListener implements MessageDialog.DialogButtonListener {
    public final SettingActivity activity;
    public final boolean removing;

    public PasswordDisableListener(SettingActivity activity, boolean removing) {
        this.activity = activity;
        this.removing = removing;
    }

    @Override
    public void onButtonClick(MessageDialog dialog, View dialogView, AppCompatEditText editTextInput, TextView textViewMessage) {
        String selectedLocalPassword = PreferenceHelper.getInstance(activity.getApplicationContext()).getSelectedLocalPassword();
        String editTextPassword = editTextInput.getText().toString();
        // The input must be non-empty, pass isValidPassword and equal the stored value; equals is
        // called on the stored value, so it must be non-null when this runs.
        if (!StringUtils.isEmpty(editTextPassword) && StringUtils.isValidPassword(editTextPassword) && selectedLocalPassword.equals(editTextPassword)) {
            if (removing) {
                PreferenceHelper.getInstance(activity.getApplicationContext()).setPasswordActive(false);
                activity.resetPasswordRow.setEnabled(false);
                activity.setPasswordRowsEnabled(false);
                activity.askPasswordCheckBox.setChecked(false);
            } else {
                SettingActivity.showSetPasswordDialog(activity);
            }
            dialog.dismiss();
        } else {
            // Emptying the field makes the user type the whole password again after a miss.
            editTextInput.setText("");
            textViewMessage.setText(activity.getString(R.string.settings_activtiy_password_disable_dialog_wrong_password));
        }
    }
}
