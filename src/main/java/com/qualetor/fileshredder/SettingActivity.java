/*
 * Runs the settings screen. A MotionLayout moves between a default scene, a shred-type list and a
 * shred-type info overlay, and a dimmed background is clickable only while one of the two overlays
 * is open. onCreate binds every view field, reads the password flag and selected shred type
 * through PreferenceHelper's shared preferences, shows them in the rows, and attaches the click
 * handlers. Turning the password on or off and picking a shred type go through MessageDialog
 * builders shown by DialogUtils, and some of their listeners receive this activity. onResume
 * rereads the logged-in email, so the email row and the loggedIn flag catch up after returning
 * from LoginActivty.
 */
package com.qualetor.fileshredder;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.pager.ShredTypeListAdapter;
import app.prefs.PreferenceHelper;
import app.core.DisableCancelListener;
import app.core.PasswordDisableListener;
import app.core.PasswordSetListener;
import app.core.SettingDismissListener;
import app.listener.ShredType;
import app.listener.ShredTypes;
import app.common.ui.util.DialogUtils;
import app.util.StringUtils;
import app.dialog.alert.MessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every view field is bound in onCreate and stays null until then, so the static dialog helpers
 * and updateSelectedShredType depend on onCreate having run first.
 */
public class SettingActivity extends AppCompatActivity
{
    public static final int DEFAULT_VALUE = 0;
    public MotionLayout motionLayout;
    public ImageView dimmedBackground;
    public TextView selectedShredType;
    public TextView defaultShredTypeName;
    public TextView infoShredTypeName;
    public TextView shredTypeDescription;
    /**
     * Filled once in onCreate; updateSelectedShredType looks up the stored type id in this array,
     * so it must be set before the first call.
     */
    public ShredType[] shredTypes;
    public String savedValue;
    public AppCompatCheckBox askPasswordCheckBox;
    public ConstraintLayout resetPasswordRow;
    public ConstraintLayout forgotPasswordRow;
    public TextView emailAddressText;
    public TextView loginLogoutText;
    /**
     * Chooses what a tap on the email row does: offer logout when true, open the login screen when
     * false. onResume resets it from whether a non-empty email is stored.
     */
    public boolean loggedIn = false;

    /**
     * Shows a non-cancelable dialog with a text field for choosing a new password.
     * PasswordSetListener handles the positive button and DisableCancelListener the negative one.
     * The ask-password row calls it when no local password is stored, either directly when logged
     * in or from the negative button of the login-suggestion dialog.
     */
    public static void showSetPasswordDialog(SettingActivity activity) {
        //show the password dialog here
        MessageDialog.Builder messageDialogBuilder = new MessageDialog.Builder(activity);
        messageDialogBuilder.title = activity.getString(R.string.setting_activity_password_dialog_title);

        //show edit text
        messageDialogBuilder.useEditText = true;
        messageDialogBuilder.cancelable = false;

        //set listeners for the dialog
        messageDialogBuilder.positiveListener = new PasswordSetListener(activity);

        messageDialogBuilder.negativeListener = new DisableCancelListener(activity);

        DialogUtils.showDialog(messageDialogBuilder);
    }


    /**
     * Shows the same kind of dialog, asking for the password before turning protection off.
     * isCheckBoxAction is passed to PasswordDisableListener so it can tell an uncheck of the
     * ask-password row (true) from a tap on the reset-password row (false). SettingDismissListener
     * handles the negative button.
     */
    public static void showDisablePasswordDialog(SettingActivity activity, boolean isCheckBoxAction) {
        MessageDialog.Builder dialog = new MessageDialog.Builder(activity);
        dialog.title = activity.getString(R.string.settings_activtiy_password_disable_dialog_title);
        dialog.useEditText = true;
        dialog.cancelable = false;
        dialog.positiveListener = new PasswordDisableListener(activity, isCheckBoxAction);
        dialog.negativeListener = new SettingDismissListener(activity);
        DialogUtils.showDialog(dialog);
    }

    @Override
    public void onBackPressed() {
        // In the default scene, back goes to the back dispatcher; from the shred list or info overlay it
        // returns to the default scene instead, so one back press closes the overlay and a second
        // leaves.
        if (motionLayout.getCurrentState() == R.id.settingsactivity_motionscene_state_default) {
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            motionLayout.transitionToState(R.id.settingsactivity_motionscene_state_default);
            // Each path back to the default scene pairs the transition with turning off the dimmed
            // layer's clicks, so the layer stops catching taps meant for the setting rows.
            dimmedBackground.setClickable(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any of the findViewById calls below, or they would
        // all return null.
        setContentView(R.layout.activity_setting);

        this.motionLayout = this.findViewById(R.id.settingsactivity_motionlayout_root);

        final ConstraintLayout storeRow = this.findViewById(R.id.settingsactivity_setting_row_store_root);

        final ImageButton backSettingPage = this.findViewById(R.id.settingsactivity_imageview_back_button);

        final ConstraintLayout defaultShredTypeRoot = this.findViewById(R.id.settingsactivity_setting_row_default_shred_type_root);

        final ListView shredTypeListView = this.findViewById(R.id.settingsactivity_shredtypes_screen_listview_shredtypeslist);

        this.dimmedBackground = this.findViewById(R.id.settingsactivity_imageview_dimmed_background);

        this.defaultShredTypeName = this.findViewById(R.id.settingsactivity_setting_row_default_shred_type_name);

        final ConstraintLayout askPasswordRow = this.findViewById(R.id.settingsactivity_setting_row_ask_password);
        this.askPasswordCheckBox = this.findViewById(R.id.settingsactivity_setting_row_ask_password_checkbox);

        this.resetPasswordRow = this.findViewById(R.id.settingsactivity_setting_row_reset_password);
        this.forgotPasswordRow = this.findViewById(R.id.settingsactivity_setting_row_forgot_password);

        final LinearLayout defaultShredTypeHintRow = this.findViewById(R.id.settingsactivity_setting_row_default_shred_type_shredtype_info_button_underlayer);

        this.infoShredTypeName = this.findViewById(R.id.settingsactivity_shred_type_information_screen_textview_selectedshredtypename);

        this.shredTypeDescription = this.findViewById(R.id.settingsactivity_shred_type_information_screen_shred_type_description);

        this.selectedShredType = this.findViewById(R.id.settingsactivity_shredtypes_screen_textview_selectedshredtype);

        this.emailAddressText = this.findViewById(R.id.settingsactivity_setting_row_email_textview_email_address);
        this.loginLogoutText = this.findViewById(R.id.settingsactivity_setting_row_email_textview_login_or_logout_text);

        final ConstraintLayout emailRow = this.findViewById(R.id.settingsactivity_setting_row_email_root);


        // A resource flag that depends on screen size picks the phone or tablet drawable for the
        // checkbox.
        if(this.getResources().getBoolean(R.bool.isTabletScreen)){
            this.askPasswordCheckBox.setButtonDrawable(R.drawable.selector_checkbox_settings_activity_set_password_tablet);
        } else{
            this.askPasswordCheckBox.setButtonDrawable(R.drawable.selector_checkbox_settings_activity_set_password_phone);
        }

        //Init password ask
        // getInstance sets up the shared preferences read below
        PreferenceHelper.getInstance(this.getApplicationContext());
        // A missing key counts as false, so on first run the checkbox starts unchecked and the
        // reset and forgot rows start disabled.
        boolean isAskPassword = PreferenceHelper.prefs.getBoolean("KEY_IS_PASSWORD_ACTIVE", false);
        this.setPasswordRowsEnabled(isAskPassword);
        this.askPasswordCheckBox.setChecked(isAskPassword);
        // The checkbox does not take taps itself. Only the askPasswordRow handler changes its
        // state, after checking for a stored password and login. A direct tap would flip it and
        // skip those checks and dialogs.
        this.askPasswordCheckBox.setClickable(false);

        //Adding shred types to list
        this.shredTypes = ShredTypes.loadShredTypes(this.getApplicationContext());
        // The adapter gets its own ArrayList copy of the array. The ShredType objects inside are
        // still the same ones held in shredTypes.
        ArrayList<ShredType> types = new ArrayList<>(Arrays.asList(this.shredTypes));
        shredTypeListView.setAdapter(new ShredTypeListAdapter(this, types));

        // Must follow the loading of shredTypes and the binding of the four name and description
        // views it writes to.
        this.updateSelectedShredType();

        //Add listeners
        storeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Go to store activity
                Intent storeActivity = new Intent(SettingActivity.this, StoreActivity.class);
                startActivity(storeActivity);
            }
        });

        backSettingPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.onBackPressed();
            }
        });

        defaultShredTypeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the list also makes the dimmed layer clickable, so a tap outside the
                // list closes it through the dimmedBackground handler.
                SettingActivity.this.motionLayout.transitionToState(R.id.settingsactivity_motionscene_state_showshredlist);
                SettingActivity.this.dimmedBackground.setClickable(true);
            }
        });

        shredTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ShredTypeListAdapter adapter = (ShredTypeListAdapter)parent.getAdapter();
                final ShredType selectedShredType = adapter.getItem(position);
                // Only enabled types are saved. A tap on an enabled type stores its typeId,
                // refreshes the labels and returns to the default scene. A disabled type saves
                // nothing and shows the pro-only dialog, whose positive button opens
                // StoreActivity.
                if(selectedShredType.enabled) {
                    PreferenceHelper.getInstance(SettingActivity.this.getApplicationContext()).setSelectedShredType(selectedShredType.typeId);
                    updateSelectedShredType();
                    SettingActivity.this.motionLayout.transitionToState(R.id.settingsactivity_motionscene_state_default);
                    SettingActivity.this.dimmedBackground.setClickable(false);
                } else {
                    MessageDialog.Builder builder = new MessageDialog.Builder(SettingActivity.this);
                    builder.title = SettingActivity.this.getString(R.string.pro_version_only_title);
                    builder.message = SettingActivity.this.getString(R.string.pro_version_only_feature_message);
                    builder.positiveListener = new MessageDialog.DialogButtonListener() {
                        @Override
                        public void onButtonClick(MessageDialog dialog, View v, AppCompatEditText editTextElement, TextView linkElement) {
                            //Go to store activity
                            Intent storeActivity = new Intent(SettingActivity.this, StoreActivity.class);
                            SettingActivity.this.startActivity(storeActivity);
                        }
                    };
                    DialogUtils.showDialog(builder);
                }
            }
        });

        this.dimmedBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Whenever user click the outside area of setting rows hide the dimmed background
                SettingActivity.this.motionLayout.transitionToState(R.id.settingsactivity_motionscene_state_default);
                SettingActivity.this.dimmedBackground.setClickable(false);
            }
        });
        //Disable the dimmedbackground
        this.dimmedBackground.setClickable(false);

        askPasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Holds the requested new state, the opposite of the current check. For example,
                // an unchecked box gives true and takes the enabling path; a checked box gives
                // false and opens the disable dialog.
                boolean isPasswordActive = !askPasswordCheckBox.isChecked();
                if(isPasswordActive) {
                    String savedPassword = PreferenceHelper.getInstance(SettingActivity.this.getApplicationContext()).getSelectedLocalPassword();
                    // No local password is stored, so one must be set before protection can turn
                    // on. If nobody is logged in, a warning dialog suggests logging in: its
                    // positive button opens LoginActivty, and its negative button still goes on to
                    // the set-password dialog. The checkbox itself is not changed in this branch.
                    if(StringUtils.isEmpty(savedPassword)) {
                        String loggedEmail = PreferenceHelper.getInstance(SettingActivity.this.getApplicationContext()).getLoggedEmail();
                        if(StringUtils.isEmpty(loggedEmail)) {
                            MessageDialog.Builder builder = new MessageDialog.Builder(SettingActivity.this);
                            builder.title = SettingActivity.this.getString(R.string.password_setup_suggest_login_warning_title);
                            builder.message = SettingActivity.this.getString(R.string.password_setup_suggest_login_warning_message);

                            builder.positiveListener = new MessageDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick(MessageDialog dialog, View v, AppCompatEditText editTextElement, TextView linkElement) {
                                    Intent loginActivity = new Intent(SettingActivity.this, LoginActivty.class);
                                    SettingActivity.this.startActivity(loginActivity);
                                }
                            };
                            builder.negativeListener = new MessageDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick(MessageDialog dialog, View v, AppCompatEditText editTextElement, TextView linkElement) {
                                    SettingActivity.showSetPasswordDialog(SettingActivity.this);
                                }
                            };

                            DialogUtils.showDialog(builder);
                        } else {
                            SettingActivity.showSetPasswordDialog(SettingActivity.this);
                        }
                    } else {
                        // A password already exists, so protection turns back on with no dialog:
                        // the box is checked, the flag is saved as true, and the reset and forgot
                        // rows are enabled.
                        askPasswordCheckBox.setChecked(isPasswordActive);
                        PreferenceHelper.getInstance(SettingActivity.this.getApplicationContext()).setPasswordActive(true);

                        SettingActivity.this.resetPasswordRow.setEnabled(true);
                        setPasswordRowsEnabled(true);
                    }
                } else {
                    // Turning protection off always goes through the password dialog; true marks
                    // the request as coming from the checkbox row.
                    SettingActivity.showDisablePasswordDialog(SettingActivity.this,true);
                }
            }
        });

        this.resetPasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the disable dialog with false, so the listener treats the request as
                // coming from the reset-password row.
                SettingActivity.showDisablePasswordDialog(SettingActivity.this, false);
            }
        });

        this.forgotPasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting a forgotten password needs a logged-in account. With no stored email,
                // only a one-button notice is shown; otherwise LoginActivty opens with the
                // reset-password extra.
                String loggedEmail = PreferenceHelper.getInstance(SettingActivity.this.getApplicationContext()).getLoggedEmail();
                if(StringUtils.isEmpty(loggedEmail)) {
                    MessageDialog.Builder builder = new MessageDialog.Builder(SettingActivity.this);
                    builder.title = SettingActivity.this.getString(R.string.password_setup_suggest_login_warning_title);
                    builder.message = SettingActivity.this.getString(R.string.didnt_login_cant_reset_password_message);
                    builder.singleButton = true;

                    DialogUtils.showDialog(builder);
                } else {
                    Intent loginActivity = new Intent(SettingActivity.this, LoginActivty.class);
                    // Uses the same global extra key as the logout path in the email row, with a
                    // different value, to mark why LoginActivty was opened.
                    loginActivity.putExtra("com.qualetor.fileshredder.INTENT_EXTRA_GLOBAL_KEY", "com.qualetor.fileshredder.INTENT_EXTRA_LOGIN_FOR_RESETTING_PASSWORD");
                    SettingActivity.this.startActivity(loginActivity);
                }
            }
        });

        defaultShredTypeHintRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info overlay follows the same rule as the list: the dimmed layer becomes
                // clickable so a tap outside closes it.
                SettingActivity.this.motionLayout.transitionToState(R.id.settingsactivity_motionscene_state_show_shred_information);
                SettingActivity.this.dimmedBackground.setClickable(true);
            }
        });

        emailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loggedIn reflects the most recent onResume, so a login finished in LoginActivty
                // takes effect here once this activity resumes.
                if (loggedIn){
                    MessageDialog.Builder builder = new MessageDialog.Builder(SettingActivity.this);
                    builder.title = SettingActivity.this.getString(R.string.password_setup_suggest_login_warning_title);
                    builder.message = SettingActivity.this.getString(R.string.logout_from_my_account_warning_message);

                    builder.positiveListener = new MessageDialog.DialogButtonListener() {
                        @Override
                        public void onButtonClick(MessageDialog dialog, View v, AppCompatEditText editTextElement, TextView linkElement) {
                            Intent loginActivity = new Intent(SettingActivity.this, LoginActivty.class);
                            // Logout happens only after the warning dialog's positive button,
                            // which starts LoginActivty with the logout-action value under the
                            // global key.
                            loginActivity.putExtra("com.qualetor.fileshredder.INTENT_EXTRA_GLOBAL_KEY","com.qualetor.fileshredder.INTENT_EXTRA_FOR_LOGOUT_ACTION");
                            SettingActivity.this.startActivity(loginActivity);
                        }
                    };

                    DialogUtils.showDialog(builder);

                } else {
                    Intent loginActivity = new Intent(SettingActivity.this, LoginActivty.class);
                    SettingActivity.this.startActivity(loginActivity);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and again on each return to this screen. An empty or missing email
        // shows the login prompt and clears loggedIn; anything else shows the address with a
        // logout label.
        String loggedEmail = PreferenceHelper.getInstance(this.getApplicationContext()).getLoggedEmail();
        if (!StringUtils.isEmpty(loggedEmail)){
            this.emailAddressText.setText(loggedEmail);
            this.loginLogoutText.setText(this.getString(R.string.button_text_logout));
            this.loggedIn = true;
        } else {
            this.emailAddressText.setText(this.getString(R.string.login_to_my_qualetor_account_button_text));
            this.loginLogoutText.setText(this.getString(R.string.button_text_login));
            this.loggedIn = false;
        }
    }

    /**
     * Only stored ids above 0 count as a selection. For an id of 0 or below, the three name labels
     * show the "please select" text and the description is cleared. For a positive id, the type is
     * looked up in shredTypes and its name, pass count and description are written out.
     */
    public final void updateSelectedShredType(){
        PreferenceHelper pHelper = PreferenceHelper.getInstance(this.getApplicationContext());
        int selectedTypeId = pHelper.getSelectedShredType();
        String name = "";
        String backgroundDescription = "";

        if(selectedTypeId > 0){
            ShredType shredType = ShredTypes.findShredType(selectedTypeId, this.shredTypes);

            // A positive id with no matching entry in shredTypes returns early, leaving all four
            // labels as they were.
            if(shredType == null) return;

            name = shredType.name;
            int passCount = shredType.passCount;
            backgroundDescription = shredType.description;

            // The subtitle format gets the name first and the pass count second; for example, a
            // type with passCount 7 fills its count slot with 7.
            this.defaultShredTypeName.setText(this.getString(R.string.settings_activtiy_option_default_shred_type_subtitle_name, name, passCount));
            this.shredTypeDescription.setText(backgroundDescription);
            this.infoShredTypeName.setText(name);
            this.selectedShredType.setText(name);

        } else {
            name = this.getString(R.string.shred_type_selection_button_text_please_select_method);
            this.defaultShredTypeName.setText(name);
            this.infoShredTypeName.setText(name);
            this.selectedShredType.setText(name);
            backgroundDescription = "";
            this.shredTypeDescription.setText(backgroundDescription);
        }
    }

    /**
     * Disables only the direct children, not deeper descendants. Calling setEnabled on a ViewGroup
     * does not pass to its children, so the rows and their contents are switched separately.
     */
    public final void disableChildren(ViewGroup parent) {
        for(int i = 0; i < parent.getChildCount(); ++i){
            View child = parent.getChildAt(i);
            child.setEnabled(false);
        }
    }

    /**
     * Mirror of disableChildren, and likewise limited to direct children.
     */
    public final void enableChildren(ViewGroup parent) {
        for(int i = 0; i < parent.getChildCount(); ++i){
            View child = parent.getChildAt(i);
            child.setEnabled(true);
        }
    }

    /**
     * Switches both password rows and their direct children together, so the rows' contents match
     * the row state. onCreate calls it with the stored flag, and the ask-password handler calls it
     * with true when a stored password lets protection turn back on.
     */
    public final void setPasswordRowsEnabled(boolean enabled) {
        this.resetPasswordRow.setEnabled(enabled);
        this.forgotPasswordRow.setEnabled(enabled);

        if(enabled){
            this.enableChildren(this.resetPasswordRow);
            this.enableChildren(this.forgotPasswordRow);
        } else {
            this.disableChildren(this.resetPasswordRow);
            this.disableChildren(this.forgotPasswordRow);
        }
    }
}
