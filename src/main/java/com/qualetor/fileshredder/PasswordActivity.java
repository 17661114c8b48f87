/*
 * Gates the main menu behind the local password. Unlock compares the typed text with the saved
 * one, and only on a match does it open the main menu and finish itself, so back does not return
 * here. The forgot link opens the login screen with an extra that marks the login as a password
 * reset.
 */
package com.qualetor.fileshredder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs.PreferenceHelper;
import app.util.StringUtils;

/**
 * Asks for the local password before the main menu opens.
 */
public class PasswordActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        final EditText passwordField = findViewById(R.id.passwordactivity_edittext_password);
        final TextView warningText = findViewById(R.id.passwordactivity_textview_warning);

        findViewById(R.id.passwordactivity_button_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = passwordField.getText().toString();
                String saved = PreferenceHelper.getInstance(getApplicationContext()).getSelectedLocalPassword();
                // An empty entry is always refused, whatever is saved; otherwise the text must
                // equal the saved password exactly. A mismatch only shows the warning and keeps
                // the screen.
                if (StringUtils.isEmpty(typed) || !typed.equals(saved)) {
                    warningText.setText(getString(R.string.settings_activtiy_password_disable_dialog_wrong_password));
                    return;
                }
                startActivity(new Intent(PasswordActivity.this, MainActivity.class));
                finish();
            }
        });

        findViewById(R.id.passwordactivity_textview_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent login = new Intent(PasswordActivity.this, LoginActivty.class);
                // The value under the shared global key tells the login screen why it was opened;
                // this screen stays underneath it.
                login.putExtra("com.qualetor.fileshredder.INTENT_EXTRA_GLOBAL_KEY", "com.qualetor.fileshredder.INTENT_EXTRA_FOR_LOGIN_AND_RESET_PASSWORD");
                startActivity(login);
            }
        });
    }
}
