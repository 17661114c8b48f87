/*
 * Collects an email and password, checks them locally, then posts them with a hashed device
 * identifier to an accounts endpoint through the inner LoginTask. A launch extra picks one of
 * three modes: verifying before a password reset, verifying before logout, or logging in then
 * resetting. The mode decides which emails are accepted and what a successful reply leads to. A
 * device identifier must be stored in preferences before any request starts; it comes from the
 * secure Android ID on API 29 and up, or from the telephony device ID once phone-state permission
 * is granted. While a request runs, setLoading blocks touches and back presses, and the task
 * clears the loginTask field when it finishes or is cancelled so a new attempt can begin.
 */
package com.qualetor.fileshredder;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import app.dialog.alert.MessageDialog;
import app.listener.LicenseValidation;
import app.listener.RegistrationRequest;
import app.prefs.PreferenceHelper;
import app.util.StringUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Collections;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class LoginActivty extends AppCompatActivity {

    /**
     * The request in flight, or null. The login button ignores clicks while it is set, so the
     * button starts at most one request at a time; onPostExecute and onCancelled reset it.
     */
    public LoginTask loginTask=null;
    /**
     * True between setLoading(true) and setLoading(false); onBackPressed reads it to keep the user
     * on this screen mid-request.
     */
    public boolean loading=false;
    /**
     * Mode flags set in onCreate from the launch extra; all false means a plain login that accepts
     * any email.
     */
    public boolean resettingPassword=false;
    public boolean logoutAction=false;
    public boolean loginAndResetPassword=false;
    public AppCompatButton loginButton;
    public EditText passwordField;
    public EditText emailField;
    public LinearLayout progressContainer;
    public ImageView dimmedBackground;

    /**
     * Static and given the activity explicitly so the inner task can call it. On false the
     * progress view becomes INVISIBLE, keeping its layout space, while the dim image becomes GONE,
     * and the touch block is lifted last.
     */
    public static void setLoading(LoginActivty loginActivty, boolean loading) {
        if (loading) {
            // 16 = FLAG_NOT_TOUCHABLE: blocks touches while the request runs
            loginActivty.getWindow().setFlags(16, 16);
            loginActivty.progressContainer.setVisibility(View.VISIBLE);
            loginActivty.dimmedBackground.setVisibility(View.VISIBLE);
            loginActivty.loading = true;
            return;
        }
        loginActivty.progressContainer.setVisibility(View.INVISIBLE);
        loginActivty.dimmedBackground.setVisibility(View.GONE);
        loginActivty.loading = false;
        loginActivty.getWindow().clearFlags(16);
    }

    /**
     * Back is swallowed while loading, so the activity is not left while the task may still show
     * dialogs on it or finish it. Both back widgets and the settings dialog's negative button
     * route through here.
     */
    public void onBackPressed() {
        if (!loading) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // 3655 is the request code used by saveDeviceUniqueId and by the re-request below. All
        // three must stay the same value, or the result is never handled here.
        // Empty results mean the request was interrupted, which counts as a cancellation.
        if (i == 3655 && iArr.length > 0) {
            // 0 is PERMISSION_GRANTED; granting retries saveDeviceUniqueId, which can now read the
            // telephony ID.
            if (iArr[0] == 0) {
                saveDeviceUniqueId();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) this, "android.permission.READ_PHONE_STATE")) {
                MessageDialog.Builder builder = new MessageDialog.Builder(this);
                builder.title = getString(R.string.app_name);
                builder.message = getString(R.string.read_phone_state_permission_text);
                builder.cancelable = true;
                Dialog dialog = new MessageDialog(builder);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        LoginActivty.this.requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 3655);
                    }
                });
                dialog.show();
            } else {
                // Denied with no further prompts allowed, so only the app's settings screen can
                // grant it. The dialog is made non-cancelable so the user must choose settings or
                // back.
                MessageDialog.Builder settingsBuilder = new MessageDialog.Builder(this);
                settingsBuilder.title = getString(R.string.app_name);
                settingsBuilder.message = getString(R.string.read_phone_state_permission_text_never_ask);
                settingsBuilder.positiveListener = new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onButtonClick(MessageDialog messageDialog, View view,
                                        AppCompatEditText appCompatEditText,
                                        TextView textView) {
                        // Targets this app's own details page through a "package:" URI built from
                        // the package name.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory("android.intent.category.DEFAULT");
                        StringBuilder stringBuilder = new StringBuilder("package:");
                        stringBuilder.append(LoginActivty.this.getPackageName());
                        intent.setData(Uri.parse(stringBuilder.toString()));
                        LoginActivty.this.startActivity(intent);
                    }
                };
                settingsBuilder.negativeListener = new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onButtonClick(MessageDialog messageDialog, View view,
                                        AppCompatEditText appCompatEditText,
                                        TextView textView) {
                        LoginActivty.this.onBackPressed();
                    }
                };
                MessageDialog settingsDialog = new MessageDialog(settingsBuilder);
                settingsDialog.setCancelable(false);
                settingsDialog.show();
            }
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login_activty);
        // Only this one extra is read, and its three accepted values differ, so at most one mode
        // flag becomes true.
        String stringExtra = getIntent().getStringExtra("com.qualetor.fileshredder.INTENT_EXTRA_GLOBAL_KEY");
        if (stringExtra != null && stringExtra.equals("com.qualetor.fileshredder.INTENT_EXTRA_LOGIN_FOR_RESETTING_PASSWORD")) {
            resettingPassword = true;
        }
        if (stringExtra != null && stringExtra.equals("com.qualetor.fileshredder.INTENT_EXTRA_FOR_LOGOUT_ACTION")) {
            logoutAction = true;
        }
        if (stringExtra != null && stringExtra.equals("com.qualetor.fileshredder.INTENT_EXTRA_FOR_LOGIN_AND_RESET_PASSWORD")) {
            loginAndResetPassword = true;
        }

        loginButton = (AppCompatButton) findViewById(R.id.loginactivity_appcompatbutton_login_logout);
        passwordField = (EditText) findViewById(R.id.loginactivity_edittext_pasword_round_text);
        emailField = (EditText) findViewById(R.id.loginactivity_edittext_email_round);
        progressContainer = (LinearLayout) findViewById(R.id.loginactivity_progressbar_view_parent);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loginactivity_progressbar_view_progressbar);
        dimmedBackground = (ImageView) findViewById(R.id.loginactivity_dimmed_background);
        TextView textView = (TextView) findViewById(R.id.loginactivity_textview_activity_icon_text);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.loginactivity_backbutton_touch_area);
        ImageView imageView = (ImageView) findViewById(R.id.loginactivity_imageview_back_button);
        loading = false;
        // Logout and reset modes verify an existing account, so the title changes; login-and-reset
        // keeps the normal title.
        if (logoutAction || resettingPassword) {
            textView.setText(getString(R.string.activity_alternative_title_verify_account));
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null task means a request is running, so extra taps do nothing.
                if (loginTask == null) {
                    PreferenceHelper preferences = PreferenceHelper.getInstance(getApplicationContext());
                    // With no stored device ID no request is sent; this tap only tries to create
                    // the ID, which may prompt for permission, and the user must tap again.
                    if (StringUtils.isEmpty(preferences.getDeviceUniqueId())) {
                        saveDeviceUniqueId();
                        return;
                    }
                    String deviceUniqueId = preferences.getDeviceUniqueId();
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    if (StringUtils.isEmpty(email)) {
                        MessageDialog.Builder builder = new MessageDialog.Builder(LoginActivty.this);
                        builder.title = LoginActivty.this.getString(R.string.password_setup_suggest_login_warning_title);
                        builder.message = LoginActivty.this.getString(R.string.please_enter_valid_email);
                        builder.cancelable = true;
                        new MessageDialog(builder).show();
                    } else if (!Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}(\\.[A-Za-z]{2,3})?").matcher(email).matches()) {
                        MessageDialog.Builder invalidEmailBuilder = new MessageDialog.Builder(LoginActivty.this);
                        invalidEmailBuilder.title = LoginActivty.this.getString(R.string.password_setup_suggest_login_warning_title);
                        invalidEmailBuilder.message = LoginActivty.this.getString(R.string.please_enter_valid_email);
                        invalidEmailBuilder.cancelable = true;
                        new MessageDialog(invalidEmailBuilder).show();
                    } else if (!StringUtils.isValidPassword(password)) {
                        MessageDialog.Builder invalidPasswordBuilder = new MessageDialog.Builder(LoginActivty.this);
                        invalidPasswordBuilder.title = LoginActivty.this.getString(R.string.password_setup_suggest_login_warning_title);
                        invalidPasswordBuilder.message = LoginActivty.this.getString(R.string.password_not_valid_warning);
                        invalidPasswordBuilder.cancelable = true;
                        new MessageDialog(invalidPasswordBuilder).show();
                    } else if ((!resettingPassword && !logoutAction) || email.equals(preferences.getLoggedEmail())) {
                        // executes the loging task and put this on a loading state until server returns success or error
                        loginTask = new LoginTask(email, password, deviceUniqueId);
                        loginTask.execute();
                        // Called after execute, yet it still runs first, because onPostExecute is
                        // posted to the main thread, which is busy in this handler.
                        LoginActivty.setLoading(LoginActivty.this, true);
                    } else {
                        MessageDialog.Builder builder = new MessageDialog.Builder(LoginActivty.this);
                        builder.title = LoginActivty.this.getString(R.string.password_setup_suggest_login_warning_title);
                        builder.message = LoginActivty.this.getString(R.string.email_did_not_matched);
                        builder.cancelable = true;
                        new MessageDialog(builder).show();
                    }
                }
            }
        });
        // One listener serves both back widgets and goes through onBackPressed, so the loading
        // guard applies to them too.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivty.this.onBackPressed();
            }
        };
        linearLayout.setOnClickListener(onClickListener);
        imageView.setOnClickListener(onClickListener);
        // Tries to create the ID at launch so any permission prompt appears before the first login
        // tap.
        if (StringUtils.isEmpty(PreferenceHelper.getInstance(getApplicationContext()).getDeviceUniqueId())) {
            saveDeviceUniqueId();
        }
    }

    /**
     * Returning from the settings screen restarts the activity; this retries in case the
     * permission was granted there.
     */
    public void onRestart() {
        super.onRestart();
        PreferenceHelper preferences = PreferenceHelper.getInstance(getApplicationContext());
        if (StringUtils.isEmpty(preferences.getDeviceUniqueId())) {
            saveDeviceUniqueId();
        }
    }

    /**
     * Does nothing once an ID is stored. Only the value from StringUtils.hashDeviceId is saved.
     * The permission branch stores nothing; the answer comes back through
     * onRequestPermissionsResult, which calls this again on grant.
     */
    public final void saveDeviceUniqueId() {
        PreferenceHelper preferences = PreferenceHelper.getInstance(getApplicationContext());
        String hashedId;
        if (StringUtils.isEmpty(preferences.getDeviceUniqueId())) {
            StringBuilder stringBuilder;
            // On API 29 and up the secure Android ID is used, which needs no runtime permission.
            if (Build.VERSION.SDK_INT >= 29) {
                String str = "android_id";
                String string = Settings.Secure.getString(getApplicationContext().getContentResolver(), str);
                hashedId = StringUtils.hashDeviceId(string);
                stringBuilder = new StringBuilder();
                stringBuilder.append("saveDeviceUniqueID: getDeviceId =>");
                Log.d("SHREDDERLOG", stringBuilder.toString());
                preferences.setDeviceUniqueId(hashedId);
            } else if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_PHONE_STATE") != 0) {
                ActivityCompat.requestPermissions((Activity) this, new String[]{"android.permission.READ_PHONE_STATE"}, 3655);
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
                // With no telephony service nothing is stored, so the next click or restart tries
                // again.
                if (telephonyManager == null) {
                    return;
                }
                String deviceId = telephonyManager.getDeviceId();
                hashedId = StringUtils.hashDeviceId(deviceId);
                stringBuilder = new StringBuilder();
                stringBuilder.append("saveDeviceUniqueID: getDeviceId =>");
                Log.d("SHREDDERLOG", stringBuilder.toString());
                preferences.setDeviceUniqueId(hashedId);
            }
        }
    }


    /**
     * Worker thread for doInBackground; onPostExecute and onCancelled run on the main thread.
     * Being an inner class, it reads and writes the activity's fields directly.
     */
    public class LoginTask extends AsyncTask<Void, Void, Object> {
        public String url = "";
        public String email = "";
        public String password = "";
        public String deviceId = "";
        /**
         * Starts true and turns false only in the catch; onPostExecute uses it to choose between
         * reading the reply and showing a connection error.
         */
        public boolean requestSucceeded = true;

        public LoginTask(String email, String password, String deviceId) {
            // The base comes from a system property, with a built-in fallback, and the fixed login
            // path is appended to it.
            this.url = String.format("%s/api/accounts/v2/loginMobileDevice", new Object[]{System.getProperty("shredder.accounts.url", "https://my.shredder.example")});
            this.email = email;
            this.password = password;
            this.deviceId = deviceId;
        }

        @Override
        public Object doInBackground(Void... voids) {
            String json;
            LicenseValidation licenseValidation = new LicenseValidation();
            Gson build = new Gson();
            try {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                // The body is the JSON form of RegistrationRequest. getOutputStream already opens
                // the connection, so the later connect() has no further effect.
                json = build.toJson(new RegistrationRequest(email, password, deviceId), RegistrationRequest.class);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpsURLConnection.getOutputStream());
                outputStreamWriter.write(json);
                outputStreamWriter.close();
                httpsURLConnection.connect();
                // For HTTP error statuses getInputStream throws, so a server error goes to the
                // catch and counts as a failed request.
                InputStream inputStream = httpsURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are joined without separators, which leaves a JSON body intact.
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuilder.append(readLine);
                }
                licenseValidation = (LicenseValidation) build.fromJson(stringBuilder.toString(), LicenseValidation.class);
            } catch (Exception e2) {
                requestSucceeded = false;
                Log.d("LOGINTASK", e2.toString());
            }

            return licenseValidation;
        }

        @Override
        public void onPostExecute(Object result) {
            // Clears the task and the loading state before any branch, so the screen is usable
            // again whatever the result shows.
            LicenseValidation licenseValidation = (LicenseValidation) result;
            LoginActivty.this.loginTask = null;
            LoginActivty.setLoading(LoginActivty.this, false);
            if (requestSucceeded) {
                String loggedEmail;
                // Two rejection flags from the server; an unapproved account takes precedence over
                // incorrect values in choosing the message.
                if (licenseValidation.getNeedApproveAccount() || licenseValidation.isValuesNotCorrect()) {
                    Dialog dialog;
                    if (licenseValidation.getNeedApproveAccount()) {
                        MessageDialog.Builder builder = new MessageDialog.Builder(LoginActivty.this);
                        builder.title = LoginActivty.this.getString(R.string.account_doesnt_verified_title);
                        builder.message = LoginActivty.this.getString(R.string.account_doesnt_verified_message);
                        builder.cancelable = true;
                        dialog = new MessageDialog(builder);
                    } else if (!licenseValidation.isValuesNotCorrect()) {
                        return;
                    } else {
                        MessageDialog.Builder invalidBuilder = new MessageDialog.Builder(LoginActivty.this);
                        invalidBuilder.title = LoginActivty.this.getString(R.string.credentials_are_invalid_title);
                        invalidBuilder.message = LoginActivty.this.getString(R.string.credentials_are_invalid_message);
                        invalidBuilder.cancelable = true;
                        dialog = new MessageDialog(invalidBuilder);
                    }
                    // After a rejection the activity stays open so the user can correct the input
                    // and retry.
                    dialog.show();
                    return;
                }
                PreferenceHelper preferences = PreferenceHelper.getInstance(LoginActivty.this.getApplicationContext());
                String emptyEmail = "";
                // By mode: logout clears the stored email, reset opens ResetPasswordActivity, and
                // otherwise the email is stored; login-and-reset also opens the reset screen.
                // Every success path then reaches finish.
                if (logoutAction) {
                    preferences.setLoggedEmail(emptyEmail);
                } else if (resettingPassword) {
                    LoginActivty.this.startActivity(new Intent(LoginActivty.this, ResetPasswordActivity.class));
                } else {
                    if (loginAndResetPassword) {
                        preferences.setLoggedEmail(email);
                        LoginActivty.this.startActivity(new Intent(LoginActivty.this, ResetPasswordActivity.class));
                        LoginActivty.this.finish();
                    }
                    loggedEmail = email;
                    preferences.setLoggedEmail(loggedEmail);
                }
            } else {
                // Network or parse failure: show a connection error and stay on this screen.
                MessageDialog.Builder errorBuilder = new MessageDialog.Builder(LoginActivty.this);
                errorBuilder.title = LoginActivty.this.getString(R.string.app_name);
                errorBuilder.message = LoginActivty.this.getString(R.string.error_connecting_server);
                errorBuilder.cancelable = true;
                new MessageDialog(errorBuilder).show();
                return;
            }
            LoginActivty.this.finish();
        }

        @Override
        public void onCancelled() {
            LoginActivty.this.loginTask = null;
            LoginActivty.setLoading(LoginActivty.this, false);
        }
    }
}
