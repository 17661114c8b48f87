/*
 * Runs the subscription store screen. It identifies the device, asks a licensing server whether
 * that device is already licensed, and opens a Google Play Billing connection to sell a yearly
 * subscription only when the server cleanly answers that there is no license. Startup goes through
 * onCreate, then saveDeviceUniqueId when no hashed id is stored, then syncLicense, whose
 * LicenseSyncTask writes the result to PreferenceHelper. The billing path runs
 * startBillingConnection, BillingStateListener, skuDetailsListener and queryPurchases, and each
 * purchased item passes through handlePurchase to PurchaseCheckTask for server validation before
 * it is acknowledged. A typed license key goes through LicenseCheckTask instead, and every task
 * raises the loading overlay while it runs and lowers it when it ends.
 */
package com.qualetor.fileshredder;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewpager.widget.ViewPager;

import app.core.StoreDismissListener;
import app.core.StoreLicenseStateRunnable;
import app.core.StoreSkuRefreshRunnable;
import app.dialog.alert.MessageDialog;
import app.listener.ActivationRequest;
import app.listener.LicenseResponse;
import app.listener.PurchaseRequest;
import app.listener.PurchaseResponse;
import app.listener.PageSelectListener;
import app.pager.FragmentTabAdapter;
import app.prefs.DateDeserializer;
import app.prefs.PreferenceHelper;
import app.util.StringUtils;
import app.core.StoreFailedToastRunnable;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends AppCompatActivity {

    /**
     * rootMotionLayout plays the show and hide animation of the shopping buttons; progressView and
     * dimmedBackground are toggled by LoadingOverlayRunnable.
     */
    public MotionLayout rootMotionLayout;
    public LinearLayout progressView;
    public ImageView dimmedBackground;

    /**
     * Each task field holds the running task, and the task sets it back to null itself in
     * onPostExecute or onCancelled.
     */
    public LicenseCheckTask licenseCheckTask = null;
    public PurchaseCheckTask purchaseCheckTask = null;
    public LicenseSyncTask licenseSyncTask = null;
    /**
     * onCreate hides all three buttons at start. startShoppingButton plays the shopping-button
     * transition, subscribeButton starts the Play purchase and enterLicenseButton opens the key
     * dialog.
     */
    public LinearLayout startShoppingButton;
    public LinearLayout subscribeButton;
    public LinearLayout enterLicenseButton;
    public ViewPager optionsPager;
    public FragmentTabAdapter pagerAdapter;
    /**
     * Index into skuDetailsList of the chosen subscription option. onCreate sets it to 0 to match
     * the pager's first page, pageSelectListener overwrites it, and -1 makes the subscribe button
     * show the "couldn't be obtained" toast instead of buying.
     */
    public int selectedSkuIndex = -1;
    public int selectedPage = 0;

    /* ----------- Billing stuff ----------- */

    public ArrayList<SkuDetails> skuDetailsList;
    /**
     * Holds the code from onBillingSetupFinished. Until setup reports, this starting value matches
     * none of the cases in the subscribe button's switch, so a tap then shows no toast at all.
     */
    public int billingResponseCode = -9352794;
    public BillingClient billingClient;

    /**
     * Set to the purchase the server last confirmed in PurchaseCheckTask.onPostExecute.
     */
    public Purchase pendingPurchase;

    /**
     * Written by LoadingOverlayRunnable and reset in onCreate; onBackPressed reads it so the
     * screen cannot be left while a request is running.
     */
    public boolean isLoading = false;
    /**
     * Records which check last finished: 1 after a key check, 2 after a purchase check, or the
     * type that the sync response reports.
     */
    public int lastCheckType = DEFAULT_STATE;

    public static final int DEFAULT_STATE = 0;


    /**
     * Receives the result of acknowledgePurchase and only logs it; response code 0 is logged as
     * success, and any other code is logged as failure.
     */
    public AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if(billingResult.getResponseCode() == 0) {
                Log.d("StoreBilling", "acknowledgement of Purchase is SUCCESSFULL");
            } else {
                Log.d("StoreBilling", "acknowledgement of Purchase is FAILED");
            }
        }
    };

    /**
     * Registered on the BillingClient in startBillingConnection, so it receives the results of
     * launchBillingFlow. On code 0, each item in state 1 goes to handlePurchase, and pending items
     * in state 2 are left alone. On code 7, the owned subscriptions are read again through
     * queryPurchases, which validates them the same way. Codes other than 0, 1 and 7 fall through
     * the switch with no effect.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            switch (billingResult.getResponseCode()) {
                case 0:
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            // 1 is purchased, 2 pending
                            int state = purchase.getPurchaseState();
                            if (state == 1) {
                                handlePurchase(purchase);
                            }
                        }
                    }
                    break;
                case 1:
                    Log.d("StoreBilling", "User Cancel the subscription");
                    break;
                case 7:
                    queryPurchases();
                    break;
            }
        }
    };

    /**
     * Passed to startConnection in startBillingConnection.
     */
    public BillingClientStateListener billingStateListener = new BillingStateListener();

    // Called once the connection to Google Play is set up; queries the subscription SKUs. A lost
    // connection is shown as a toast.
    public class BillingStateListener implements BillingClientStateListener {
        public final StoreActivity activity = StoreActivity.this;

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Stored before the check so that the subscribe button can later pick its toast from
            // the same code, even when setup failed.
            billingResponseCode = billingResult.getResponseCode();
            // Only code 0 goes on to the SKU query. With any other code nothing more happens until
            // the user taps subscribe, which reports the stored code.
            if(billingResponseCode == 0) {
                ArrayList<String> skuList = new ArrayList<>();
                // Only one SKU is requested, a yearly subscription of type "subs"; skuDetailsList
                // is filled from the answer to this single query.
                skuList.add("com.qualetor.fileshredder.subscription.1year");

                // Query the SKU details async
                billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType("subs").build(), skuDetailsListener);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Posted with runOnUiThread so the toast is shown on the main thread, whichever thread
            // delivers this callback.
            runOnUiThread(new StoreFailedToastRunnable(this));
        }
    }

    // SkuDetailsResponseListener
    public SkuDetailsResponseListener skuDetailsListener= new SkuDetailsResponseListener() {
        // The SKU query's own BillingResult is not read here; only subscription support decides
        // whether to continue. With support, a non-null list replaces skuDetailsList as a new
        // ArrayList. queryPurchases runs even when the list is null, so owned subscriptions are
        // still checked.
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            BillingResult skuDetailsResult = billingClient.isFeatureSupported("subscriptions");
            if(skuDetailsResult.getResponseCode() == 0) {
                if(skuDetailsList != null) {
                    StoreActivity.this.skuDetailsList = new ArrayList<>(skuDetailsList);
                }
                queryPurchases();
            }
        }
    };

    /**
     * When called, stores the page position as selectedSkuIndex, which the subscribe button uses
     * directly as an index into skuDetailsList.
     */
    public PageSelectListener pageSelectListener = new PageSelectListener() {
        @Override
        public void onPageSelected(String action, int position) {
            selectedSkuIndex = position;
        }
    };

    /* ----------- ----------- ----------- */

    public static void setActivityLoading(StoreActivity context, boolean isLoading) {
        // Static twin of setLoading. Both post a LoadingOverlayRunnable, so the overlay and the
        // window flags change on the UI thread even when called from a background callback.
        context.runOnUiThread(new LoadingOverlayRunnable(context, isLoading));
    }

    public static void refreshUi(StoreActivity activity) {
        // Called by the tasks right after they write license state to PreferenceHelper; the
        // runnable is posted to the UI thread.
        activity.runOnUiThread(new StoreLicenseStateRunnable(activity));
    }

    /**
     * Called only from LicenseSyncTask, and only when the server cleanly reports no license.
     * Builds a BillingClient on the application context, wires in purchasesUpdatedListener for
     * purchase results, enables pending purchases and starts the connection. The rest of the
     * billing chain continues in BillingStateListener.
     */
    public static void startBillingConnection(StoreActivity activity) {
        Context applicationContext = activity.getApplicationContext();
        PurchasesUpdatedListener listener = activity.purchasesUpdatedListener;
        if (applicationContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        BillingClient billingClientObject = BillingClient.newBuilder(applicationContext).setListener(listener).enablePendingPurchases().build();
        // The client is stored before startConnection because the setup callback calls
        // billingClient.querySkuDetailsAsync and needs the field set.
        activity.billingClient = billingClientObject;
        billingClientObject.startConnection(activity.billingStateListener);
    }

    @Override
    public void onBackPressed() {
        // While the loading overlay is up, back does nothing. The on-screen back button, its touch
        // area and the permission dialog's negative button all call this method, so they are
        // blocked too.
        if(isLoading) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        enterLicenseButton = findViewById(R.id.storeactivity_linearlayout_enter_license_button);
        subscribeButton = findViewById(R.id.storeactivity_linearlayout_subscribe_googleplay_button);
        optionsPager = findViewById(R.id.storeactivity_subscription_options_swipeable_cardview_viewpager);
        TabLayout tabLayout = findViewById(R.id.storeactivity_subscription_options_swipeable_cardview_tablayout);
        rootMotionLayout = findViewById(R.id.storeactivity_motionlayout_rootelement);
        startShoppingButton = findViewById(R.id.storeactivity_linearlayout_startshopping_round_button);
        LinearLayout backButtonTouchArea = findViewById(R.id.storeactivity_backbutton_touch_area);
        ImageButton backButton = findViewById(R.id.storeactivity_imagebutton_back_button);
        progressView = findViewById(R.id.storeactivity_progressbar_view_parent);
        dimmedBackground = findViewById(R.id.storeactivity_dimmed_background);

        // Initial values
        selectedPage = 0;
        // The purchase-related buttons start hidden.
        subscribeButton.setVisibility(View.INVISIBLE);
        enterLicenseButton.setVisibility(View.INVISIBLE);
        startShoppingButton.setVisibility(View.INVISIBLE);

        pagerAdapter  = new FragmentTabAdapter(getSupportFragmentManager());
        optionsPager.setAdapter(pagerAdapter);
        optionsPager.setCurrentItem(0);
        // Set to 0 to match the pager's first page before any page selection is reported.
        selectedSkuIndex = 0;
        tabLayout.setupWithViewPager(optionsPager, true);
        isLoading = false;
        progressView.setVisibility(View.INVISIBLE);

        // Asks for a key in a MessageDialog with an edit text. The positive button starts
        // LicenseCheckTask, whose onPostExecute lowers the overlay and reports the outcome.
        enterLicenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.Builder builder = new MessageDialog.Builder(StoreActivity.this);
                builder.title = getString(R.string.app_name);
                builder.message = getString(R.string.enter_license_key);
                builder.useEditText = true;
                builder.inputType = 1;
                builder.cancelable = false;
                builder.hint = getString(R.string.enter_license_key);
                builder.positiveListener = new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onButtonClick(MessageDialog messageDialog, View view, AppCompatEditText viewToRemove, TextView messageTextView) {
                        String licenseKey = viewToRemove.getText().toString().trim();

                        // An empty key stays in the dialog with an error message.
                        // Only a key that passes starts the server check.
                        if(!StringUtils.isEmpty(licenseKey)) {
                            // The overlay goes up before execute, and LicenseCheckTask lowers it
                            // again in onPostExecute or onCancelled.
                            setActivityLoading(StoreActivity.this, true);
                            licenseCheckTask = new LicenseCheckTask(licenseKey);
                            licenseCheckTask.execute((Void) null);
                            messageDialog.dismiss();
                        } else {
                            viewToRemove.setText("");
                            messageTextView.setText(getString(R.string.license_key_invalid));
                        }
                    }
                };

                builder.negativeListener = new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onButtonClick(MessageDialog messageDialog, View view, AppCompatEditText viewToRemove, TextView messageTextView) {
                        messageDialog.dismiss();
                    }
                };
                new MessageDialog(builder).show();
            }
        });

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast;
                // Subscription support is checked first. Only then does the stored setup code pick
                // the outcome: 0 launches the purchase flow for the selected SKU, and -1, 2 and 3
                // show the service-disconnected, service-unavailable and billing-unavailable
                // messages. Any other code shows nothing.
                int featureResponseCode = billingClient.isFeatureSupported("subscriptions").getResponseCode();
                if(featureResponseCode == 0)
                {
                    toast = null;
                    switch (billingResponseCode) {
                        case -1:
                            toast = Toast.makeText(
                                    StoreActivity.this,
                                    getString(R.string.billing_activity_play_billing_service_disconnected),
                                    Toast.LENGTH_SHORT
                            );
                            break;

                        case 0:
                            // Case 0 needs a loaded, non-empty skuDetailsList and a selected
                            // index. Otherwise the "couldn't be obtained" toast is shown directly,
                            // and toast is left null so the shared step below shows nothing more.
                            if (skuDetailsList != null && skuDetailsList.size() != 0 && selectedSkuIndex != -1) {

                                SkuDetails selectedSkuDetail = skuDetailsList.get(selectedSkuIndex);
                                // The purchase result comes back to purchasesUpdatedListener.
                                billingClient.launchBillingFlow(StoreActivity.this, BillingFlowParams.newBuilder().setSkuDetails(selectedSkuDetail).build());
                                // Returns so that the shared toast step after the switch is
                                // skipped.
                                return;
                            }
                            Toast.makeText(StoreActivity.this,
                                    getString(R.string.billing_activity_subscription_options_couldnt_obtained),
                                    Toast.LENGTH_SHORT).show();
                            toast = null;
                            break;

                        case 2:
                            toast = Toast.makeText(
                                    StoreActivity.this,
                                    getString(R.string.billing_activity_play_billing_service_not_available),
                                    Toast.LENGTH_SHORT
                            );
                            break;

                        case 3:
                            toast = Toast.makeText(
                                    StoreActivity.this,
                                    getString(R.string.billing_activity_play_billing_not_available),
                                    Toast.LENGTH_SHORT
                            );
                    }
                    if (toast != null) {
                        toast.show();
                    }
                } else {
                    Toast.makeText(StoreActivity.this,
                            getString(R.string.billing_activity_select_subscription_not_supported),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        startShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition is set on each tap, then the current state picks the direction:
                // from the start constraint set it plays forward, and from any other state it
                // plays back.
                rootMotionLayout.setTransition(R.id.storeactivity_motionscene_transition_show_shopping_buttons);
                if(rootMotionLayout.getCurrentState() == R.id.storeactivity_motionscene_constraintset_start) {
                    rootMotionLayout.transitionToEnd();
                } else {
                    rootMotionLayout.transitionToStart();
                }
            }
        });

        // Both back controls share one listener that routes through onBackPressed, so the
        // isLoading guard applies to them as well.
        View.OnClickListener GoBackAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };

        backButtonTouchArea.setOnClickListener(GoBackAction);
        backButton.setOnClickListener(GoBackAction);

        // If a hashed device id is already stored, the license sync starts at once. Without one,
        // saveDeviceUniqueId first builds and stores the id and then calls syncLicense itself, or
        // it waits for the phone permission.
        if(StringUtils.isEmpty(PreferenceHelper.getInstance(getApplicationContext()).getDeviceUniqueId())) {
            saveDeviceUniqueId();
        } else {
            syncLicense();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(billingClient != null) {
            // The connection is ended and the field cleared; queryPurchases checks for null, so a
            // later call does nothing.
            billingClient.endConnection();

            billingClient = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 3655 is the request code used by saveDeviceUniqueId and by the rationale dialog below;
        // any other request code is ignored here.
        switch (requestCode) {
            case 3655: {
                // On grant, saveDeviceUniqueId runs again. This time it reads the device id and,
                // when a TelephonyManager is available, stores its hash and starts the sync.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveDeviceUniqueId();
                } else {
                    // On denial with a rationale due, an explaining dialog is shown. Dismissing it
                    // in any way asks again with the same code, so the request repeats after every
                    // such denial.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE")) {
                        MessageDialog.Builder builder = new MessageDialog.Builder(this);
                        builder.title = getString(R.string.app_name);
                        builder.message = getString(R.string.read_phone_state_permission_text);
                        builder.singleButton = true;
                        MessageDialog messageDialog = new MessageDialog(builder);
                        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                requestPermissions(
                                        new String[]{
                                                "android.permission.READ_PHONE_STATE"
                                        },
                                        3655
                                );
                            }
                        });
                        messageDialog.show();
                    } else {
                        MessageDialog.Builder builder = new MessageDialog.Builder(this);
                        builder.title = getString(R.string.app_name);
                        builder.message = getString(R.string.read_phone_state_permission_text_never_ask);
                        builder.positiveListener = new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onButtonClick(
                                    MessageDialog messageDialog,
                                    View view,
                                    AppCompatEditText textBox,
                                    TextView textMessage
                            ) {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The "package:" URI aims ACTION_APPLICATION_DETAILS_SETTINGS at
                                // this app's own settings page, where the permission can be
                                // granted by hand.
                                intent.setData(Uri.parse(
                                        "package:" + getPackageName()
                                ));
                                startActivity(intent);
                            }
                        };
                        builder.negativeListener = new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onButtonClick(
                                    MessageDialog messageDialog,
                                    View view,
                                    AppCompatEditText textBox,
                                    TextView textMessage
                            ) {
                                onBackPressed();
                            }
                        };
                        MessageDialog messageDialog = new MessageDialog(builder);
                        messageDialog.setCancelable(false);
                        messageDialog.show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Reads the owned subscriptions, which the client returns directly. It does nothing until
     * startBillingConnection has built the client, or after onDestroy has cleared it, and nothing
     * on a non-zero code. With code 0 and no purchases, it posts StoreSkuRefreshRunnable, but only
     * once skuDetailsList is loaded. Otherwise each item in state 1 goes to handlePurchase. For
     * example, one purchased and one pending subscription start exactly one PurchaseCheckTask.
     */
    public final void queryPurchases() {
        if(billingClient != null) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");

            int BillingCode = purchasesResult.getResponseCode();
            List<Purchase> purchaseLists = null;
            if(BillingCode == 0) {
                purchaseLists = purchasesResult.getPurchasesList();
                if (purchaseLists == null || purchaseLists.size() == 0) {
                    if (skuDetailsList != null) {
                        runOnUiThread(new StoreSkuRefreshRunnable(this));
                    }
                    // No purchases found
                } else {
                    for (Purchase purchase : purchaseLists) {
                        // 1 is purchased, 2 pending
                        int state = purchase.getPurchaseState();
                        if (state == 1) {
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when an id is already stored. Otherwise it builds the raw id, hashes it with
     * StringUtils.hashDeviceId, stores the hash and calls syncLicense. From Android 10 (API 29)
     * on, the source is Settings.Secure.ANDROID_ID and needs no permission; below that it needs
     * READ_PHONE_STATE and reads TelephonyManager.getDeviceId.
     */
    public final void saveDeviceUniqueId() {
        String deviceUniqueId = PreferenceHelper.getInstance(getApplicationContext()).getDeviceUniqueId();
        if(StringUtils.isEmpty(deviceUniqueId)) {
            String deviceUniqueIDRaw;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceUniqueIDRaw = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceUniqueId = StringUtils.hashDeviceId(deviceUniqueIDRaw);
                Log.d("StoreBilling", "saveDeviceUniqueID: ANDROID_ID");
            } else {
                if (ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, this asks for it and returns, so nothing is stored
                    // and no sync starts. onRequestPermissionsResult calls this method again on
                    // grant.
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 3655);
                    return;
                } else {
                    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm == null) {
                        // With no TelephonyManager nothing is stored, so syncLicense is not called
                        // either.
                        return;
                    }
                    deviceUniqueIDRaw = tm.getDeviceId();
                    deviceUniqueId = StringUtils.hashDeviceId(deviceUniqueIDRaw);
                    Log.d("StoreBilling", "saveDeviceUniqueID: getDeviceId");
                }
            }
            // The id is stored before syncLicense because LicenseSyncTask's constructor reads it
            // from PreferenceHelper to build its URL.
            PreferenceHelper.getInstance(getApplicationContext()).setDeviceUniqueId(deviceUniqueId);
            syncLicense();
        }
    }

    /**
     * Instance form of setActivityLoading, used by handlePurchase and syncLicense.
     */
    public final void setLoading(boolean isLoading) {
        runOnUiThread(new LoadingOverlayRunnable(this, isLoading));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to the screen, for example from the settings page opened for the permission,
        // retries the id when none is stored. It then rechecks owned subscriptions, which does
        // nothing if billing was never started.
        if(StringUtils.isEmpty(PreferenceHelper.getInstance(getApplicationContext()).getDeviceUniqueId())) {
            saveDeviceUniqueId();
        }
        queryPurchases();
    }

    /**
     * Validates a Play purchase with the licensing server. doInBackground POSTs the SKU, hashed
     * device id, package name and purchase token as JSON and parses the reply, and onPostExecute
     * acts on the result on the UI thread. On any exception, the default failed response is
     * returned with noError set false, which onPostExecute reports as a connection error rather
     * than an invalid purchase.
     */
    public class PurchaseCheckTask extends AsyncTask<Void, Void, PurchaseResponse> {
        public String url = "";
        /**
         * Set to the HTTP status only when the request throws after the connection was opened.
         */
        public int responseCode = 0;
        public boolean noError = true;
        public Purchase purchase = null;
        public final StoreActivity activity = StoreActivity.this;


        public PurchaseCheckTask(Purchase purchase) {
            // The endpoint path is appended to the base read from the system property
            // shredder.licensing.url, or to the built-in default when that property is unset.
            this.url = String.format("%s/api/licenses/v1/CheckPurchase", System.getProperty("shredder.licensing.url", "https://licensing.example"));
            this.purchase = purchase;
        }

        @Override
        public PurchaseResponse doInBackground(Void... voids) {
            PurchaseResponse response = new PurchaseResponse();
            // Starts as a failed result, so every error path below returns "not purchased".
            response.setPurchaseResult(false);

            GsonBuilder gsonBuilder = new GsonBuilder();
            // DateDeserializer lets the reply's Date fields parse, including the expire time
            // stored in onPostExecute.
            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
            Gson gson = gsonBuilder.create();
            HttpsURLConnection urlConnection = null;

            try {
                URL url = new URL(this.url);

                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                int licenseFeatures = 1;
                PurchaseRequest apiRequest = new PurchaseRequest(
                        purchase.getSkus().get(0),
                        PreferenceHelper.getInstance(getApplicationContext()).getDeviceUniqueId(),
                        getPackageName(),
                        purchase.getPurchaseToken(),
                        1,
                        licenseFeatures
                );

                String apiRequestStr = gson.toJson(apiRequest, PurchaseRequest.class);
                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(apiRequestStr);
                out.close();
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();

                try {
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
                    // Parses straight from the stream. A body Gson cannot parse lands in the inner
                    // catch and leaves the default failed response.
                    response = gson.fromJson(streamReader, PurchaseResponse.class);
                } catch (Exception e) {
                    noError = false;
                    Log.d("StoreTask", e.getMessage());
                }
            } catch (Exception e) {
                // A failed connection or write, or an HTTP error status thrown by getInputStream,
                // ends here. The status is read back when the connection object exists.
                noError = false;
                if (urlConnection != null) {
                    try {
                        responseCode = urlConnection.getResponseCode();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            return response;
        }

        @Override
        public void onCancelled() {
            // Clears the task field and lowers the overlay without touching the stored license
            // state.
            purchaseCheckTask = null;
            runOnUiThread(new LoadingOverlayRunnable(StoreActivity.this, false));
        }

        @Override
        public void onPostExecute(PurchaseResponse success) {
            purchaseCheckTask = null;
            setActivityLoading(StoreActivity.this, false);
            // purchase check
            lastCheckType = 2;
            // On success, the server's expire time is stored as epoch milliseconds through
            // Date.getTime. Only then is the purchase acknowledged with Play, so acknowledgement
            // follows server acceptance.
            if(success.isPurchaseResult()) {
                PreferenceHelper prefHelper =
                        PreferenceHelper.getInstance(getApplicationContext());

                prefHelper.setLicenseKeyActivated(true);
                prefHelper.setLicenseExpireDate(success.getExpireTime().getTime());

                StoreActivity.this.acknowledgePurchase(purchase);

                // remember the purchase and refresh
                pendingPurchase = purchase;
                StoreActivity.refreshUi(StoreActivity.this);
            } else {
                Dialog msgBox;
                // noError true means the server answered and rejected the purchase, so activation
                // and expiry are cleared and the invalid-purchase dialog is shown with
                // StoreDismissListener attached. noError false means the call itself failed, so
                // stored state is kept and only a connection error is shown.
                if(noError) {
                    PreferenceHelper prefHelper =
                            PreferenceHelper.getInstance(getApplicationContext());

                    prefHelper.setLicenseKeyActivated(false);
                    prefHelper.setLicenseExpireDate(0);

                    MessageDialog.Builder builder = new MessageDialog.Builder(StoreActivity.this);
                    builder.title = getString(R.string.app_name);
                    builder.message = getString(R.string.purchase_invalid);
                    builder.singleButton = true;
                    msgBox = new MessageDialog(builder);
                    msgBox.setOnDismissListener(new StoreDismissListener(this));
                } else {
                    MessageDialog.Builder builder = new MessageDialog.Builder(StoreActivity.this);
                    builder.title = getString(R.string.app_name);
                    builder.message = getString(R.string.error_connecting_server);
                    builder.singleButton = true;
                    msgBox = new MessageDialog(builder);
                }
                msgBox.show();
            }
        }
    }

    /**
     * Checks a license key typed into the dialog, using the same request and response pattern as
     * PurchaseCheckTask. It POSTs the key, the hashed device id and a feature value to
     * CheckLicense. Unlike the other tasks, it reads the whole reply into a string before parsing.
     */
    public class LicenseCheckTask extends AsyncTask<Void, Void, LicenseResponse> {
        public String url = "";
        public int responseCode = 0;
        public boolean noError = true;
        public String licenseKey = "";


        public LicenseCheckTask(String licenseKey) {
            this.url = String.format("%s/api/licenses/v1/CheckLicense", System.getProperty("shredder.licensing.url", "https://licensing.example"));
            this.licenseKey = licenseKey;
        }

        @Override
        public LicenseResponse doInBackground(Void... voids) {
            LicenseResponse response = new LicenseResponse();
            response.setLicenseResult(false);

            GsonBuilder gsonBuilder = new GsonBuilder();
            // Only this task writes null fields too (serializeNulls).
            gsonBuilder.serializeNulls();
            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
            Gson gson = gsonBuilder.create();
            HttpsURLConnection urlConnection = null;

            try {
                URL url = new URL(this.url);

                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                int licenseFeatures = 1;
                ActivationRequest apiRequest = new ActivationRequest(
                        this.licenseKey,
                        PreferenceHelper.getInstance(getApplicationContext()).getDeviceUniqueId(),
                        licenseFeatures
                );

                String apiRequestStr = gson.toJson(apiRequest, ActivationRequest.class);
                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(apiRequestStr);
                out.close();
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();

                try {
                    BufferedReader reader  = new BufferedReader(new InputStreamReader(in));
                    StringBuilder apiResponse = new StringBuilder();
                    String line = null;
                    // Lines are joined without separators, which JSON parsing does not need.
                    while ((line = reader.readLine()) != null) {
                        apiResponse.append(line);
                    }
                    response = (LicenseResponse) gson.fromJson(apiResponse.toString(), LicenseResponse.class);
                } catch (Exception e) {
                    noError = false;
                    Log.d("StoreTask", e.getMessage());
                }
            } catch (Exception e) {
                noError = false;
                if (urlConnection != null) {
                    try {
                        responseCode = urlConnection.getResponseCode();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return response;
        }

        @Override
        public void onCancelled() {
            licenseCheckTask = null;
            setActivityLoading(StoreActivity.this, false);
        }

        @Override
        public void onPostExecute(LicenseResponse success) {
            licenseCheckTask = null;
            setActivityLoading(StoreActivity.this, false);
            // license key check
            lastCheckType = 1;
            // On success the key itself is saved along with activation and expiry. A rejected key
            // clears all three, while a failed call leaves them as they were and shows only the
            // connection error.
            if(success.isLicenseResult()) {
                PreferenceHelper prefHelper =
                        PreferenceHelper.getInstance(getApplicationContext());

                prefHelper.setLicenseKeyActivated(true);
                prefHelper.setLicense(licenseKey);
                prefHelper.setLicenseExpireDate(success.getExpireTime().getTime());

                StoreActivity.refreshUi(StoreActivity.this);
            } else {
                Dialog msgBox;
                if(noError) {
                    PreferenceHelper prefHelper =
                            PreferenceHelper.getInstance(getApplicationContext());

                    prefHelper.setLicenseKeyActivated(false);
                    prefHelper.setLicense("");
                    prefHelper.setLicenseExpireDate(0);

                    MessageDialog.Builder builder = new MessageDialog.Builder(StoreActivity.this);
                    builder.title = getString(R.string.app_name);
                    builder.message = getString(R.string.license_key_invalid);
                    builder.singleButton = true;
                    msgBox = new MessageDialog(builder);
                } else {
                    MessageDialog.Builder builder = new MessageDialog.Builder(StoreActivity.this);
                    builder.title = getString(R.string.app_name);
                    builder.message = getString(R.string.error_connecting_server);
                    builder.singleButton = true;
                    msgBox = new MessageDialog(builder);
                }
                msgBox.show();
            }
        }
    }

    /**
     * Asks the server by GET, with no body, whether this device already holds a license, passing
     * the hashed device id in the path and appType 1 in the query. A license refreshes the screen.
     * A clean "no license" answer clears stored state and starts billing. A failed call only shows
     * a connection error, so billing is not started then.
     */
    public class LicenseSyncTask extends AsyncTask<Void, Void, LicenseResponse> {
        public String url = "";
        public int responseCode = 0;
        public boolean noError = true;


        public LicenseSyncTask() {
            // The device id is read when the task is built, so saveDeviceUniqueId has to store it
            // before syncLicense creates this task.
            this.url = String.format(
                    "%s/api/licenses/v1/%s/SyncLicense?appType=%d",
                    System.getProperty("shredder.licensing.url", "https://licensing.example"),
                    PreferenceHelper.getInstance(getApplicationContext()).getDeviceUniqueId(),
                    1 // This app type
            );
        }

        @Override
        public LicenseResponse doInBackground(Void... voids) {
            LicenseResponse response = new LicenseResponse();
            response.setLicenseResult(false);

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
            Gson gson = gsonBuilder.create();
            HttpsURLConnection urlConnection = null;

            try {
                URL url = new URL(this.url);

                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                // getInputStream sends the GET; an HTTP error status throws and is handled in the
                // outer catch.
                InputStream in = urlConnection.getInputStream();

                try {
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
                    response = gson.fromJson(streamReader, LicenseResponse.class);
                } catch (Exception e) {
                    noError = false;
                    Log.d("StoreTask", e.getMessage());
                }
            } catch (Exception e) {
                noError = false;
                if (urlConnection != null) {
                    try {
                        responseCode = urlConnection.getResponseCode();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return response;
        }

        @Override
        public void onCancelled() {
            licenseSyncTask = null;
            setActivityLoading(StoreActivity.this,false);
        }

        @Override
        public void onPostExecute(LicenseResponse success) {
            licenseSyncTask = null;
            setActivityLoading(StoreActivity.this,false);
            // Here lastCheckType comes from the server's answer, unlike the fixed values 1 and 2
            // set by the other two tasks.
            lastCheckType = success.getLicenseResponseType();
            if(success.isLicenseResult()) {
                PreferenceHelper prefHelper =
                        PreferenceHelper.getInstance(getApplicationContext());

                prefHelper.setLicenseKeyActivated(true);
                prefHelper.setLicenseExpireDate(success.getExpireTime().getTime());

                StoreActivity.refreshUi(StoreActivity.this);
            } else {
                if(noError) {
                    PreferenceHelper prefHelper =
                            PreferenceHelper.getInstance(getApplicationContext());

                    prefHelper.setLicenseKeyActivated(false);
                    prefHelper.setLicense("");
                    prefHelper.setLicenseExpireDate(0);

                    StoreActivity.refreshUi(StoreActivity.this);
                    // This is the only place billing is connected, so the SKU list and
                    // owned-purchase checks exist only after a clean "no license" answer.
                    startBillingConnection(StoreActivity.this);
                } else {
                    MessageDialog.Builder builder = new MessageDialog.Builder(StoreActivity.this);
                    builder.title = getString(R.string.app_name);
                    builder.message = getString(R.string.error_connecting_server);
                    builder.singleButton = true;
                    new MessageDialog(builder).show();
                }
            }
        }
    }

    /**
     * Raises the overlay and starts a PurchaseCheckTask for the item. When several purchased items
     * are handed over in one loop, each starts its own task and the field keeps the newest.
     */
    public final void handlePurchase(Purchase item) {
        setLoading(true);
        purchaseCheckTask = new PurchaseCheckTask(item);
        purchaseCheckTask.execute((Void) null);
    }

    /**
     * Called only after the server has confirmed the purchase. Already-acknowledged purchases are
     * skipped, so a repeated check through onRestart and queryPurchases sends no second
     * acknowledgement. A null token throws IllegalArgumentException, and the result goes to
     * acknowledgeListener.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if(!purchase.isAcknowledged()) {
            String purchaseToken = purchase.getPurchaseToken();
            if(purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
        }
    }

    /**
     * Called from onCreate when an id is stored and from saveDeviceUniqueId right after it stores
     * one. It raises the overlay before LicenseSyncTask starts.
     */
    public final void syncLicense() {
        setLoading(true);
        licenseSyncTask = new LicenseSyncTask();
        licenseSyncTask.execute((Void) null);
    }
}
