/*
 * Lets the user set a new local password, typed twice. It is stored, and the screen closes, only
 * when it is long enough and both entries match.
 */
package com.qualetor.fileshredder;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.PreferenceHelper;
import app.util.StringUtils;

/**
 * Sets a new local password once the account has been verified.
 */
public class ResetPasswordActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        final EditText passwordField = findViewById(R.id.resetpasswordactivity_edittext_password);
        final EditText confirmField = findViewById(R.id.resetpasswordactivity_edittext_password_confirm);
        final TextView warningText = findViewById(R.id.resetpasswordactivity_textview_warning);

        findViewById(R.id.resetpasswordactivity_button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordField.getText().toString();
                // Length is checked before the match, so a short password shows the length warning
                // even when the entries differ. Either warning leaves both fields as typed.
                if (!StringUtils.isValidPassword(password)) {
                    warningText.setText(getString(R.string.password_not_valid_warning));
                } else if (!password.equals(confirmField.getText().toString())) {
                    warningText.setText(getString(R.string.setting_activity_confirm_password_dialog_didnt_match_warning));
                } else {
                    // This replaces the saved password that the password screen compares against.
                    PreferenceHelper.getInstance(getApplicationContext()).setSelectedLocalPassword(password);
                    finish();
                }
            }
        });
    }
}
