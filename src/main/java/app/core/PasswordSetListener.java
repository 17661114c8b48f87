/*
 * First step of choosing a password. It validates the typed text, keeps it in activity.savedValue,
 * opens a confirm dialog, and then closes itself. An invalid entry leaves this dialog open with a
 * warning, and savedValue is left unchanged.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;
import app.util.StringUtils;
import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.SettingActivity;

public class PasswordSetListener implements MessageDialog.DialogButtonListener {
    public final SettingActivity activity;

    public PasswordSetListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(MessageDialog dialog, View dialogView, AppCompatEditText editTextInput, TextView textViewMessage) {
        String editTextPassword = editTextInput.getText().toString();
        if (StringUtils.isValidPassword(editTextPassword)) {
            // savedValue must be set before the confirm dialog appears, because
            // PasswordConfirmListener compares the second entry against it.
            activity.savedValue = editTextPassword;
            showPasswordConfirm();
            dialog.dismiss();
        } else textViewMessage.setText(activity.getString(R.string.password_not_valid_warning));
    }

    /**
     * Builds a non-cancelable confirm dialog with a text field, wiring PasswordConfirmListener to
     * the positive button and ConfirmCancelListener to the negative one.
     */
    private void showPasswordConfirm() {
        MessageDialog.Builder confirm_password_dialog = new MessageDialog.Builder(activity);
        confirm_password_dialog.title = activity.getString(R.string.setting_activity_confirm_password_dialog_title);
        confirm_password_dialog.cancelable = false;
        confirm_password_dialog.useEditText = true;
        confirm_password_dialog.positiveListener = new PasswordConfirmListener(activity);
        confirm_password_dialog.negativeListener = new ConfirmCancelListener(activity);

        MessageDialog dialog = new MessageDialog(confirm_password_dialog);
        dialog.show();
    }
}
