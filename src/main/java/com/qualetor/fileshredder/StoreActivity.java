package com.qualetor.fileshredder;

import a.b.c.h;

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
import app.core.dialog.MessageDialog;
import app.listener.ActivationRequest;
import app.listener.LicenseResponse;
import app.listener.PurchaseRequest;
import app.listener.PurchaseResponse;
import app.listener.ShredListener;
import app.pager.FragmentTabAdapter;
import app.prefs.DateDeserializer;
import app.prefs.PreferenceHelper;

import b.a.a.a.a0;
import b.a.a.a.c;
import b.a.a.a.d;
import b.a.a.a.e;
import b.a.a.a.e0;
import b.a.a.a.f;
import b.a.a.a.f0;
import b.a.a.a.g;
import b.a.a.a.i;
import b.a.a.a.j;
import b.a.a.a.k;
import b.a.a.a.m;
import b.a.a.a.q;
import b.a.a.a.r;
import b.a.a.a.t;
import b.a.a.a.w;
import b.a.a.a.z;
import b.b.b.l;

import com.android.billingclient.api.ProxyBillingActivity;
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

/**
 * Store screen: activates the app either by a typed license key or by a Google Play subscription
 * that the license server then confirms. On create it obtains a device id if none is stored, then
 * syncs the license state with the server. Only when the server reports no valid license does it
 * connect to Play billing.
 */
public class StoreActivity extends h {

    public MotionLayout rootMotionLayout;
    public LinearLayout progressView;
    public ImageView dimmedBackground;

    /**
     * Each server task field holds the running task and is set back to null in onPostExecute or
     * onCancelled.
     */
    public LicenseCheckTask licenseCheckTask = null;
    public PurchaseCheckTask purchaseCheckTask = null;
    public LicenseSyncTask licenseSyncTask = null;
    public LinearLayout startShoppingButton;
    public LinearLayout subscribeButton;
    public LinearLayout enterLicenseButton;
    public ViewPager optionsPager;
    public FragmentTabAdapter pagerAdapter;
    /**
     * Index into skuDetailsList for the card chosen in the pager. -1 means nothing is chosen, and
     * the subscribe button then does nothing but show a toast.
     */
    public int selectedSkuIndex = -1;
    public int selectedPage = 0;

    /* ----------- Billing stuff ----------- */

    public ArrayList<SkuDetails> skuDetailsList;
    /**
     * Starting value until the billing setup callback stores the real code. It matches no case in
     * the subscribe switch, so tapping subscribe before setup finishes shows nothing.
     */
    public int billingResponseCode = -9352794;
    public c billingClient;

    /**
     * Set only after the server has confirmed a purchase.
     */
    public Purchase pendingPurchase;

    /**
     * True while the loading overlay is shown. Back presses are ignored while it is true.
     */
    public boolean isLoading = false;
    /**
     * 1 after a license key check, 2 after a purchase check; a sync sets it to the type the server
     * returns.
     */
    public int lastCheckType = DEFAULT_STATE;

    public static final int DEFAULT_STATE = 0;


    /**
     * Only logs the acknowledgement result. A failed acknowledgement is not retried from here.
     */
    public b.a.a.a.b acknowledgeListener = new b.a.a.a.b() {
        @Override
        public void a(g billingResult) {
            if(billingResult.a == 0) {
                Log.d("StoreBilling", "acknowledgement of Purchase is SUCCESSFULL");
            } else {
                Log.d("StoreBilling", "acknowledgement of Purchase is FAILED");
            }
        }
    };

    /**
     * Receives the results of purchase flows started by the subscribe button.
     */
    public b.a.a.a.h purchasesUpdatedListener = new b.a.a.a.h() {

        public void a(g billingResult, List<Purchase> purchases) {
            switch (billingResult.a) {
                // OK: each non-pending purchase is sent to the license server before it is
                // acknowledged.
                case 0:
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            int purchaseState = purchase.c.optInt("purchaseState", 1);
                            // 4 marks a pending purchase, anything else counts as purchased
                            int state = (purchaseState != 4) ? 1 : 2;
                            if (state == 1) {
                                handlePurchase(purchase);
                            }
                        }
                    }
                    break;
                case 1:
                    Log.d("StoreBilling", "User Cancel the subscription");
                    break;
                // 7 is the library's "item already owned" code. Reloading the owned purchases lets
                // the existing subscription be sent to the server again.
                case 7:
                    queryPurchases();
                    break;
            }
        }
    };

    // Called once the connection to Google Play is set up; queries the subscription SKUs.
    public e billingStateListener = new e() {
        @Override
        public void a(g billingResult) {
            // Stored so the subscribe button can choose its toast or go on to the purchase flow.
            billingResponseCode = billingResult.a;
            if(billingResponseCode == 0) {
                ArrayList<String> skuList = new ArrayList<>();
                // The only subscription product offered. Its position in this list decides the
                // order of skuDetailsList, which the pager index selects from.
                skuList.add("com.qualetor.fileshredder.subscription.1year");

                ArrayList<String> skuListArray = new ArrayList<>(skuList);

                // Query the SKU details async
                d billingClientObject = (d) billingClient;
                i skuListener = skuDetailsListener;

                g queryResponse;

                // With no live connection, the listener gets the disconnected result at once and
                // no SKUs are stored.
                if (!billingClientObject.c()) {
                    queryResponse = r.l;
                    skuListener.a(
                            queryResponse,
                            null
                    );
                } else {
                    String skuTypeValueFinal = "subs";
                    ArrayList<String> skuListFinal = skuListArray;

                    if (TextUtils.isEmpty(skuTypeValueFinal)) {
                        b.b.a.a.a.a.a.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
                        queryResponse = r.f;
                        skuListener.a(
                                queryResponse,
                                null
                        );
                    } else {

                        ArrayList skuList2 = new ArrayList();
                        for (String sku : skuListFinal) {
                            if (TextUtils.isEmpty(sku)) {
                                // An empty SKU id throws here, on the billing callback, instead of
                                // being reported through the listener.
                                throw new IllegalArgumentException("SKU must be set.");
                            }
                            skuList2.add(new t(sku));
                        }

                        // The query runs on the billing client's executor with a 30000 ms timeout.
                        // On timeout, the w callback is the one that reports to skuListener.
                        Future skuDetailsRequest = billingClientObject.h(new m(billingClientObject, skuTypeValueFinal, (ArrayList)skuList2, skuListener), 30000L, new w(skuListener)
                        );
                        // A null future means the request could not be scheduled, so the client's
                        // current error result is reported instead.
                        if (skuDetailsRequest == null) {
                            queryResponse = billingClientObject.e();
                            skuListener.a(
                                    queryResponse,
                                    null
                            );
                        }
                    }
                }
            }
        }
    };

    // SkuDetailsResponseListener
    public i skuDetailsListener= new i() {
        // SKUs are kept only if the client supports subscriptions. Purchases are queried only in
        // that case as well, even if the SKU query itself failed.
        public void a(g billingResult, List<SkuDetails> skuDetailsList) {
            g skuDetailsResult = billingClient.a("subscriptions");
            if(skuDetailsResult.a == 0) {
                if(skuDetailsList != null) {
                    // Copied so later changes to the library's list do not affect the pager
                    // selection.
                    StoreActivity.this.skuDetailsList = new ArrayList<>(skuDetailsList);
                }
                // Already owned subscriptions are looked up after every SKU load.
                queryPurchases();
            }
        }
    };

    /**
     * The pager reports the chosen card through this listener. The value becomes the index into
     * skuDetailsList.
     */
    public ShredListener pageSelectListener = new ShredListener() {
        @Override
        public void onPassProgress(String action, int value) {
            selectedSkuIndex = value;
        }
    };

    /* ----------- ----------- ----------- */

    public static void setActivityLoading(StoreActivity context, boolean isLoading) {
        context.runOnUiThread(new LoadingOverlayRunnable(context, isLoading));
    }

    public static void refreshUi(StoreActivity activity) {
        activity.runOnUiThread(new StoreLicenseStateRunnable(activity));
    }

    /**
     * Builds a fresh client on every call and stores it in billingClient. Any earlier client is
     * not ended here.
     */
    public static void startBillingConnection(StoreActivity activity) {
        Context applicationContext = activity.getApplicationContext();
        b.a.a.a.h listener = activity.purchasesUpdatedListener;
        if (applicationContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        // The application context is used so the client does not hold this activity.
        d billingClientObject = new d(null, applicationContext, listener);
        activity.billingClient = billingClientObject;
        billingClientObject.b(activity.billingStateListener);
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while a request is in progress, so the user cannot leave before its
        // result is stored.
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
        subscribeButton.setVisibility(View.INVISIBLE);
        enterLicenseButton.setVisibility(View.INVISIBLE);
        startShoppingButton.setVisibility(View.INVISIBLE);

        pagerAdapter  = new FragmentTabAdapter(l());
        optionsPager.setAdapter(pagerAdapter);
        optionsPager.setCurrentItem(0);
        // Matches page 0 set above. The first card is chosen until the pager reports a change.
        selectedSkuIndex = 0;
        tabLayout.m(optionsPager, true, false);
        isLoading = false;
        progressView.setVisibility(View.INVISIBLE);

        enterLicenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.Builder builder = new MessageDialog.Builder(StoreActivity.this);
                builder.title = getString(R.string.app_name);
                builder.message = getString(R.string.enter_license_key);
                builder.showInput = true;
                builder.inputType = 1;
                builder.cancelable = false;
                builder.inputHint = getString(R.string.enter_license_key);
                builder.positiveListener = new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onClick(MessageDialog messageDialog, View view, AppCompatEditText viewToRemove, TextView messageTextView) {
                        // Surrounding spaces are trimmed before the key is checked and sent.
                        String licenseKey = viewToRemove.getText().toString().trim();

                        // A key that fails the p check stays in the dialog with an error message.
                        // Only a key that passes starts the server check.
                        if(!b.b.a.b.a.p(licenseKey)) {
                            setActivityLoading(StoreActivity.this, true);
                            licenseCheckTask = new LicenseCheckTask(licenseKey);
                            licenseCheckTask.execute((Void) null);
                            // The dialog is dismissed only after the task has started, so the
                            // overlay is already shown underneath it.
                            messageDialog.dismiss();
                        } else {
                            viewToRemove.setText("");
                            messageTextView.setText(getString(R.string.license_key_invalid));
                        }
                    }
                };

                builder.negativeListener = new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onClick(MessageDialog messageDialog, View view, AppCompatEditText viewToRemove, TextView messageTextView) {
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
                // Support for subscriptions is checked first. If the client lacks it, the user is
                // told and the setup code is not looked at.
                int featureResponseCode = billingClient.a("subscriptions").a;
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
                            // Needs loaded SKUs and a chosen card. selectedSkuIndex must be below
                            // the list size, or get throws.
                            if (skuDetailsList != null && skuDetailsList.size() != 0 && selectedSkuIndex != -1) {

                                SkuDetails selectedSkuDetail = skuDetailsList.get(selectedSkuIndex);
                                ArrayList<SkuDetails> skuDetailsListSelected = new ArrayList<>();
                                skuDetailsListSelected.add(selectedSkuDetail);

                                c billingClientObj = billingClient;
                                ArrayList<SkuDetails> skuDetailsListLocal = skuDetailsListSelected;
                                g result;
                                // The list always holds exactly the one chosen SKU, so the
                                // multi-item checks below do not fire.
                                if (skuDetailsListLocal.isEmpty()) {
                                    throw new IllegalArgumentException("SkuDetails must be provided.");
                                } else {
                                    int i2;
                                    for(i2 = 0, i2 = 0; i2 < skuDetailsListLocal.size(); i2++) {
                                        SkuDetails skuDetails = skuDetailsListLocal.get(i2);
                                        if (skuDetails == null) {
                                            throw new IllegalArgumentException("SKU cannot be null.");
                                        }
                                    }

                                    // Several SKUs must share one type and one package name,
                                    // except when one of them is a play_pass_subs item.
                                    if (skuDetailsListLocal.size() > 1) {
                                        SkuDetails extraParamsZero = skuDetailsListLocal.get(0);
                                        String skuType = extraParamsZero.b();

                                        for(int k = 0; k < skuDetailsListLocal.size(); ++k) {
                                            SkuDetails extraParamsIdx = skuDetailsListLocal.get(k);
                                            if (!skuType.equals("play_pass_subs") && !extraParamsIdx.b().equals("play_pass_subs") && !skuType.equals(extraParamsIdx.b())) {
                                                throw new IllegalArgumentException("SKUs should have the same type.");
                                            }
                                        }

                                        String packageName = extraParamsZero.c();

                                        for(int l = 0; l < skuDetailsListLocal.size(); ++l) {
                                            SkuDetails extraParamsIdx = skuDetailsListLocal.get(l);
                                            if (!skuType.equals("play_pass_subs") && !extraParamsIdx.b().equals("play_pass_subs") && !packageName.equals(extraParamsIdx.c())) {
                                                throw new IllegalArgumentException("All SKUs must have the same package name.");
                                            }
                                        }
                                    }

                                    f params = new f();
                                    // Counts as an extra parameter only when the SKU names a
                                    // package, which then needs a client that accepts extra
                                    // params.
                                    params.a = !skuDetailsListLocal.get(0).c().isEmpty();
                                    params.b = null;
                                    params.e = null;
                                    params.c = null;
                                    params.d = null;
                                    params.f = 0;
                                    params.g = skuDetailsListLocal;
                                    params.h = false;

                                    d paramObj = (d) billingClientObj;

                                    // With no live connection, the disconnected result goes to the
                                    // purchases listener and no flow starts.
                                    if (!paramObj.c()) {
                                        result = r.l;
                                        paramObj.d.b.a.a(result, null);
                                        return;
                                    } else {
                                        ArrayList<SkuDetails> skuDetailsList1 = new ArrayList<>();
                                        skuDetailsList1.addAll(params.g);

                                        SkuDetails skuDetails = (SkuDetails) skuDetailsList1.get(0);
                                        String skuType = skuDetails.b();
                                        // A subscription needs a client that supports
                                        // subscriptions. Otherwise the purchases listener gets the
                                        // matching error.
                                        if (skuType.equals("subs") && !paramObj.h) {
                                            b.b.a.a.a.a.a.b("BillingClient", "Current client doesn't support subscriptions.");
                                            result = r.n;
                                            paramObj.d.b.a.a(result, null);
                                            return;
                                        } else {
                                            String oldSku = params.c;
                                            if (oldSku != null && !paramObj.i) {
                                                b.b.a.a.a.a.a.b("BillingClient", "Current client doesn't support subscriptions update.");
                                                result = r.o;
                                                paramObj.d.b.a.a(result, null);
                                                return;
                                            } else {
                                                // Any of these options requires the extra-params buy
                                                // intent. Older clients reject the purchase here.
                                                boolean hasExtraParams = params.h || params.b != null || params.e != null || params.f != 0 || params.a;
                                                if (hasExtraParams && !paramObj.k) {
                                                    b.b.a.a.a.a.a.b("BillingClient", "Current client doesn't support extra params for buy intent.");
                                                    result = r.g;
                                                    paramObj.d.b.a.a(result, null);
                                                    return;
                                                } else if (skuDetailsList1.size() > 1 && !paramObj.r) {
                                                    b.b.a.a.a.a.a.b("BillingClient", "Current client doesn't support multi-item purchases.");
                                                    result = r.p;
                                                    paramObj.d.b.a.a(result, null);
                                                    return;
                                                } else {

                                                    // Comma-joined text of all SKUs, used only in log
                                                    // lines. With one SKU there is no separator.
                                                    String extraParamsZerox = "";

                                                    String s;
                                                    for (int i = 0; i < skuDetailsList1.size(); ++i) {
                                                        s = String.valueOf(extraParamsZerox);
                                                        Object extraParamsZero = skuDetailsList1.get(i);
                                                        String extraParamsZeroxx = String.valueOf(extraParamsZero);
                                                        extraParamsZerox = new StringBuilder(s.length() + extraParamsZeroxx.length()).append(s).append(extraParamsZeroxx).toString();
                                                        if (i < skuDetailsList1.size() - 1) {
                                                            extraParamsZerox = String.valueOf(extraParamsZerox).concat(", ");
                                                        }
                                                    }
                                                    String dummy = String.valueOf(extraParamsZerox);
                                                    StringBuilder dd = new StringBuilder(dummy.length() + 41 + skuType.length());
                                                    dd.append("Constructing buy intent for ");
                                                    dd.append(extraParamsZerox);
                                                    dd.append(", item type: ");
                                                    dd.append(skuType);
                                                    b.b.a.a.a.a.a.a("BillingClient", dd.toString());
                                                    Bundle result2;
                                                    Callable callable;
                                                    // Clients that support extra params send everything
                                                    // in a Bundle. Otherwise a simple buy or replace
                                                    // call is used.
                                                    if (paramObj.k) {
                                                        boolean hasSubsMultiItem = paramObj.m;
                                                        boolean hasSubsPendingUpdate = paramObj.s;
                                                        String service = paramObj.b;
                                                        Bundle extraParamsZeroxxx = new Bundle();
                                                        extraParamsZeroxxx.putString("playBillingLibraryVersion", service);
                                                        int prorationMode = params.f;
                                                        if (prorationMode != 0) {
                                                            extraParamsZeroxxx.putInt("prorationMode", prorationMode);
                                                        }

                                                        if (!TextUtils.isEmpty(params.b)) {
                                                            extraParamsZeroxxx.putString("accountId", params.b);
                                                        }

                                                        if (!TextUtils.isEmpty(params.e)) {
                                                            extraParamsZeroxxx.putString("obfuscatedProfileId", params.e);
                                                        }

                                                        if (params.h) {
                                                            extraParamsZeroxxx.putBoolean("vr", true);
                                                        }

                                                        if (!TextUtils.isEmpty(params.c)) {
                                                            extraParamsZeroxxx.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(params.c)));
                                                        }

                                                        if (!TextUtils.isEmpty(params.d)) {
                                                            extraParamsZeroxxx.putString("oldSkuPurchaseToken", params.d);
                                                        }

                                                        String oldSkuPurchaseId = null;
                                                        if (!TextUtils.isEmpty(oldSkuPurchaseId)) {
                                                            extraParamsZeroxxx.putString("oldSkuPurchaseId", null);
                                                        }

                                                        String paymentsPurchaseParams = null;
                                                        if (!TextUtils.isEmpty(paymentsPurchaseParams)) {
                                                            extraParamsZeroxxx.putString("paymentsPurchaseParams", null);
                                                        }

                                                        // Pending purchases are enabled only when both
                                                        // capabilities are present.
                                                        if (hasSubsMultiItem && hasSubsPendingUpdate) {
                                                            extraParamsZeroxxx.putBoolean("enablePendingPurchases", true);
                                                        }

                                                        s = null;
                                                        ArrayList<String> skuDetailTokens = new ArrayList<>();
                                                        ArrayList<String> offerIdTokenList = new ArrayList<>();
                                                        ArrayList<String> skuOfferIdList = new ArrayList<>();
                                                        ArrayList<Integer> skuOfferTypeList = new ArrayList<>();
                                                        boolean hasOfferIdToken = false;
                                                        boolean hasOfferId = false;
                                                        boolean hasOfferType = false;

                                                        for (int index = 0; index < skuDetailsList1.size(); index++) {
                                                            SkuDetails skuDetailsIterator = (SkuDetails) skuDetailsList1.get(index);
                                                            // The skuDetailsToken of each SKU is passed through
                                                            // unchanged when it is present.
                                                            if (!skuDetailsIterator.b.optString("skuDetailsToken").isEmpty()) {
                                                                skuDetailTokens.add(skuDetailsIterator.b.optString("skuDetailsToken"));
                                                            }

                                                            String skuOfferToken = skuDetailsIterator.a;
                                                            String skuOfferIdToken = "";

                                                            // An offer token that is not valid JSON leaves the
                                                            // offer id token empty instead of failing the
                                                            // purchase.
                                                            try {
                                                                JSONObject jsonSkuOffer = new JSONObject(skuOfferToken);
                                                                skuOfferIdToken = jsonSkuOffer.optString("offer_id_token");
                                                            } catch (JSONException ignored) {
                                                            }

                                                            String offerId = skuDetailsIterator.b.optString("offer_id");
                                                            int offerType = skuDetailsIterator.b.optInt("offer_type");
                                                            offerIdTokenList.add(skuOfferIdToken);
                                                            // The lists always get one entry per SKU, even an
                                                            // empty one, so their positions line up with the SKU
                                                            // order. Each list is sent only if some entry is
                                                            // set.
                                                            hasOfferIdToken |= !TextUtils.isEmpty(skuOfferIdToken);
                                                            skuOfferIdList.add(offerId);
                                                            hasOfferId |= !TextUtils.isEmpty(offerId);
                                                            skuOfferTypeList.add(offerType);
                                                            hasOfferType |= offerType != 0;
                                                        }

                                                        if (!skuDetailTokens.isEmpty()) {
                                                            extraParamsZeroxxx.putStringArrayList("skuDetailsTokens", skuDetailTokens);
                                                        }

                                                        if (hasOfferIdToken) {
                                                            // Offer id tokens need a client that supports them.
                                                            // The purchase stops with an error rather than
                                                            // dropping the tokens.
                                                            if (!paramObj.p) {
                                                                result = r.h;
                                                                paramObj.d.b.a.a(result, null);
                                                                return;
                                                            }

                                                            extraParamsZeroxxx.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokenList);
                                                        }

                                                        if (hasOfferId) {
                                                            extraParamsZeroxxx.putStringArrayList("SKU_OFFER_ID_LIST", skuOfferIdList);
                                                        }

                                                        if (hasOfferType) {
                                                            extraParamsZeroxxx.putIntegerArrayList("SKU_OFFER_TYPE_LIST", skuOfferTypeList);
                                                        }

                                                        boolean isPersonalizedSku = false;
                                                        if (!TextUtils.isEmpty(skuDetails.c())) {
                                                            extraParamsZeroxxx.putString("skuPackageName", skuDetails.c());
                                                            isPersonalizedSku = true;
                                                        }

                                                        s = null;
                                                        if (!TextUtils.isEmpty(s)) {
                                                            extraParamsZeroxxx.putString("accountName", s);
                                                        }

                                                        if (skuDetailsList1.size() > 1) {
                                                            ArrayList<String> skusList = new ArrayList<>(skuDetailsList1.size() - 1);
                                                            ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList1.size() - 1);

                                                            // The first SKU goes in the main request. Only the
                                                            // SKUs after it are listed as additional.
                                                            for (int skuIndex = 1; skuIndex < skuDetailsList1.size(); ++skuIndex) {
                                                                skusList.add(((SkuDetails) skuDetailsList1.get(skuIndex)).a());
                                                                additionalSkuTypes.add(((SkuDetails) skuDetailsList1.get(skuIndex)).b());
                                                            }

                                                            extraParamsZeroxxx.putStringArrayList("additionalSkus", skusList);
                                                            extraParamsZeroxxx.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                                        }

                                                        // A PROXY_PACKAGE extra on this activity's intent is
                                                        // forwarded along with that package's version name.
                                                        // A package that is not installed is reported as
                                                        // "package not found".
                                                        if (!TextUtils.isEmpty(getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                                            String proxyPackageName = getIntent().getStringExtra("PROXY_PACKAGE");
                                                            extraParamsZeroxxx.putString("proxyPackage", proxyPackageName);
                                                            try {
                                                                extraParamsZeroxxx.putString("proxyPackageVersion",
                                                                        paramObj.e.getPackageManager().getPackageInfo(proxyPackageName, 0).versionName);
                                                            } catch (PackageManager.NameNotFoundException ex) {
                                                                extraParamsZeroxxx.putString("proxyPackageVersion", "package not found");
                                                            }
                                                        }

                                                        // The highest API version the request needs: 15 for
                                                        // a package-bound SKU if supported, 9 with
                                                        // multi-item subscriptions, 7 with the vr flag,
                                                        // otherwise 6.
                                                        int apiVersion = paramObj.q && isPersonalizedSku ? 15 : hasSubsMultiItem ? 9 : params.h ? 7 : 6;
                                                        callable = new e0(paramObj, apiVersion, skuDetails, skuType, params, extraParamsZeroxxx);
                                                    } else {
                                                        callable = oldSku != null ? new f0(paramObj, params, skuDetails) : new j(paramObj, skuDetails, skuType);
                                                    }

                                                    int BillingResponse;
                                                    // Blocks the UI thread for up to 5000 ms while
                                                    // waiting for the buy intent.
                                                    Future future = paramObj.h(callable, 5000L, null);
                                                    try {
                                                        result2 = (Bundle)future.get(5000L, TimeUnit.MILLISECONDS);
                                                        BillingResponse = b.b.a.a.a.a.a.d(result2, "BillingClient");
                                                        b.b.a.a.a.a.a.e(result2, "BillingClient");

                                                        // A non-zero code is passed to the client's error
                                                        // handling and no purchase screen is opened.
                                                        if (BillingResponse != 0) {
                                                            StringBuilder dd8 = new StringBuilder(52);
                                                            dd8.append("Unable to buy item, Error response code: ");
                                                            dd8.append(BillingResponse);
                                                            b.b.a.a.a.a.a.b("BillingClient", dd8.toString());
                                                            result = new g();
                                                            result.a = BillingResponse;
                                                            paramObj.g(result);
                                                            return;
                                                        }

                                                        // The returned PendingIntent is started through
                                                        // ProxyBillingActivity. The purchase result then
                                                        // comes back to purchasesUpdatedListener.
                                                        Intent intent = new Intent(StoreActivity.this, ProxyBillingActivity.class);
                                                        intent.putExtra("BUY_INTENT", (PendingIntent)result2.getParcelable("BUY_INTENT"));
                                                        startActivity(intent);
                                                    } catch (TimeoutException ex) {
                                                        s = String.valueOf(extraParamsZerox);
                                                        StringBuilder dd5 = new StringBuilder(s.length() + 68);
                                                        dd5.append("Time out while launching billing flow: ; for sku: ");
                                                        dd5.append(extraParamsZerox);
                                                        dd5.append("; try to reconnect");
                                                        b.b.a.a.a.a.a.b("BillingClient", dd5.toString());
                                                        result = r.m;
                                                        paramObj.d.b.a.a(result, null);
                                                        return;
                                                    } catch (CancellationException ex) {
                                                        s = String.valueOf(extraParamsZerox);
                                                        StringBuilder dd6 = new StringBuilder(s.length() + 68);
                                                        dd6.append("Time out while launching billing flow: ; for sku: ");
                                                        dd6.append(extraParamsZerox);
                                                        dd6.append("; try to reconnect");
                                                        b.b.a.a.a.a.a.b("BillingClient", dd6.toString());
                                                        result = r.m;
                                                        paramObj.d.b.a.a(result, null);
                                                        return;
                                                    } catch (Exception ex) {
                                                        s = String.valueOf(extraParamsZerox);
                                                        StringBuilder dd7 = new StringBuilder(s.length() + 69);
                                                        dd7.append("Exception while launching billing flow: ; for sku: ");
                                                        dd7.append(extraParamsZerox);
                                                        dd7.append("; try to reconnect");
                                                        b.b.a.a.a.a.a.b("BillingClient", dd7.toString());
                                                        result = r.l;
                                                        paramObj.d.b.a.a(result, null);
                                                        return;
                                                    }
                                                    g launchResult = r.k;
                                                    return;

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Only reached when no SKUs or no card are available. A started flow
                            // returns before this point.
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
                // The transition is set on each tap so this button always toggles the shopping
                // buttons, whatever the current transition is.
                rootMotionLayout.setTransition(R.id.storeactivity_motionscene_transition_show_shopping_buttons);
                // From the start state it animates forward to show the buttons; from any other
                // state it animates back.
                if(rootMotionLayout.getCurrentState() == R.id.storeactivity_motionscene_constraintset_start) {
                    rootMotionLayout.q(1.0f);
                } else {
                    rootMotionLayout.q(0.0f);
                }
            }
        });

        View.OnClickListener GoBackAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };

        backButtonTouchArea.setOnClickListener(GoBackAction);
        backButton.setOnClickListener(GoBackAction);

        // Without a stored device id, saveDeviceUniqueId gets one and then syncs. Otherwise the
        // sync starts at once.
        if(b.b.a.b.a.p(PreferenceHelper.getInstance2(getApplicationContext()).getDeviceUniqueId())) {
            saveDeviceUniqueId();
        } else {
            syncLicense();
        }
    }

    @Override
    public void onDestroy() {
        // The billing connection is ended by hand: listeners dropped, service unbound, executor
        // stopped.
        super.onDestroy();
        if(billingClient != null) {
            d billingClientObject = (d)billingClient;

            try {
                billingClientObject.d.a();
                if (billingClientObject.g != null) {
                    q serviceConnection = billingClientObject.g;
                    // Done under the connection's lock so a callback arriving during shutdown sees
                    // the cleared listener.
                    synchronized(serviceConnection.a) {
                        serviceConnection.c = null;
                        serviceConnection.b = true;
                    }
                }

                if (billingClientObject.g != null && billingClientObject.f != null) {
                    b.b.a.a.a.a.a.a("BillingClient", "Unbinding from service.");
                    billingClientObject.e.unbindService(billingClientObject.g);
                    billingClientObject.g = null;
                }

                billingClientObject.f = null;
                if (billingClientObject.t != null) {
                    billingClientObject.t.shutdownNow();
                    billingClientObject.t = null;
                }
            } catch (Exception ex) {
                String exceptionText = String.valueOf(ex);
                StringBuilder message = new StringBuilder(exceptionText.length() + 48);
                message.append("There was an exception while ending connection: ");
                message.append(exceptionText);
                b.b.a.a.a.a.a.b("BillingClient", message.toString());
            } finally {
                // The state is set in finally, so the client ends up marked as closed even when
                // unbinding throws.
                billingClientObject.a = 3;
            }

            // Cleared so queryPurchases does nothing after destroy.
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

        switch (requestCode) {
            // 3655 is the request code that saveDeviceUniqueId uses when it asks for
            // READ_PHONE_STATE.
            case 3655: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveDeviceUniqueId();
                } else {
                    // If the rationale should be shown, the user is asked again once the
                    // explanation closes. Otherwise the permission was denied for good, and the
                    // only ways on are app settings or leaving.
                    if (a.h.b.a.d(this, "android.permission.READ_PHONE_STATE")) {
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
                            public void onClick(
                                    MessageDialog messageDialog,
                                    View view,
                                    AppCompatEditText textBox,
                                    TextView textMessage
                            ) {
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse(
                                        "package:" + getPackageName()
                                ));
                                startActivity(intent);
                            }
                        };
                        builder.negativeListener = new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(
                                    MessageDialog messageDialog,
                                    View view,
                                    AppCompatEditText textBox,
                                    TextView textMessage
                            ) {
                                // Leaving is the only choice besides settings, since no device id
                                // can be read without the permission.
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
     * Runs synchronously and can block the calling thread for up to 5000 ms. It does nothing when
     * there is no billing client.
     */
    public final void queryPurchases() {
        c activeBillingClient = billingClient;
        if(activeBillingClient != null) {
            d billingClientObject = (d) billingClient;
            Purchase.a purchasesResult;
            if (!billingClientObject.c()) {
                purchasesResult = new Purchase.a(r.l, null);
            } else {
                String skuTypeValueFinal = "subs";
                if (TextUtils.isEmpty(skuTypeValueFinal)) {
                    b.b.a.a.a.a.a.b("BillingClient", "Please provide a valid SKU type.");
                    purchasesResult = new Purchase.a(r.f, null);
                } else {
                    Future future = billingClientObject.h(new k(billingClientObject, skuTypeValueFinal), 5000L, null);
                    try {
                        purchasesResult = (Purchase.a)future.get(5000L, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException | CancellationException ex) {
                        purchasesResult = new Purchase.a(r.m, null);
                    } catch (Exception ex) {
                        purchasesResult = new Purchase.a(r.j, null);
                    }
                }
            }

            int BillingCode = purchasesResult.b.a;
            List<Purchase> purchaseLists = null;
            if(BillingCode == 0) {
                purchaseLists = purchasesResult.a;
                // With no purchases, the SKU cards are refreshed, but only if SKUs were loaded.
                if (purchaseLists == null || purchaseLists.size() == 0) {
                    if (skuDetailsList != null) {
                        runOnUiThread(new StoreSkuRefreshRunnable(this));
                    }
                    // No purchases found
                } else {
                    // Every owned non-pending purchase starts its own server check, and each one
                    // overwrites purchaseCheckTask.
                    for (Purchase purchase : purchaseLists) {
                        int purchaseState = purchase.c.optInt("purchaseState", 1);
                        // 4 marks a pending purchase, anything else counts as purchased
                        int state = (purchaseState != 4) ? 1 : 2;
                        if (state == 1) {
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing if an id is already stored. On success it stores the hashed id and starts a
     * license sync.
     */
    public final void saveDeviceUniqueId() {
        String deviceUniqueId = PreferenceHelper.getInstance2(getApplicationContext()).getDeviceUniqueId();
        if(b.b.a.b.a.p(deviceUniqueId)) {
            String deviceUniqueIDRaw;
            // From Android Q on, ANDROID_ID is used. Older versions use the telephony device id,
            // which needs READ_PHONE_STATE.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceUniqueIDRaw = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceUniqueId = b.b.a.b.a.l(deviceUniqueIDRaw);
                Log.d("StoreBilling", "saveDeviceUniqueID: ANDROID_ID");
            } else {
                if (a.h.c.a.a(this.getApplicationContext(), "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    // The request returns here. Once the user answers, onRequestPermissionsResult
                    // calls this method again.
                    a.h.b.a.c(this, new String[]{"android.permission.READ_PHONE_STATE"}, 3655);
                    return;
                } else {
                    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    // With no telephony service, no id is stored and no sync happens.
                    if (tm == null) {
                        return;
                    }
                    deviceUniqueIDRaw = tm.getDeviceId();
                    deviceUniqueId = b.b.a.b.a.l(deviceUniqueIDRaw);
                    Log.d("StoreBilling", "saveDeviceUniqueID: getDeviceId");
                }
            }
            PreferenceHelper.getInstance2(getApplicationContext()).setDeviceUniqueId(deviceUniqueId);
            syncLicense();
        }
    }

    public final void setLoading(boolean isLoading) {
        runOnUiThread(new LoadingOverlayRunnable(this, isLoading));
    }

    /**
     * Coming back to the screen, for example from app settings, gets the id if it is still missing
     * and reloads the owned purchases.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if(b.b.a.b.a.p(PreferenceHelper.getInstance2(getApplicationContext()).getDeviceUniqueId())) {
            saveDeviceUniqueId();
        }
        queryPurchases();
    }

    /**
     * Asks the license server to confirm a Play purchase for this device. It is acknowledged with
     * Play only after the server accepts it.
     */
    public class PurchaseCheckTask extends AsyncTask<Void, Void, PurchaseResponse> {
        public String url = "";
        public int responseCode = 0;
        /**
         * Set to false on any network or parse failure. This separates "the server said no" from
         * "the server could not be reached".
         */
        public boolean noError = true;
        public Purchase purchase = null;


        public PurchaseCheckTask(Purchase purchase) {
            this.url = String.format("%s/api/licenses/v1/CheckPurchase", "https://licensing.example");
            this.purchase = purchase;
        }

        @Override
        public PurchaseResponse doInBackground(Void... voids) {
            PurchaseResponse response = new PurchaseResponse();
            // A failed request returns this default, which always reads as unsuccessful.
            response.setSuccess(false);

            l gsonBuilder = new l();
            gsonBuilder.b(Date.class, new DateDeserializer());
            b.b.b.k gson = gsonBuilder.a();
            HttpsURLConnection urlConnection = null;

            try {
                URL url = new URL(this.url);

                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");

                // Sent with appType 1, the same value the sync URL uses.
                int licenseFeatures = 1;
                PurchaseRequest apiRequest = new PurchaseRequest(
                        purchase.c.optString("productId"),
                        PreferenceHelper.getInstance2(getApplicationContext()).getDeviceUniqueId(),
                        getPackageName(),
                        purchase.a(),
                        1,
                        licenseFeatures
                );

                String apiRequestStr = gson.h(apiRequest, PurchaseRequest.class);
                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(apiRequestStr);
                out.close();
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();

                try {
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
                    response = gson.d(streamReader, PurchaseResponse.class);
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
            purchaseCheckTask = null;
            runOnUiThread(new LoadingOverlayRunnable(StoreActivity.this, false));
        }

        @Override
        public void onPostExecute(PurchaseResponse success) {
            purchaseCheckTask = null;
            setActivityLoading(StoreActivity.this, false);
            // purchase check
            lastCheckType = 2;
            // On success, the activated flag and expiry date are stored before the purchase is
            // acknowledged, so a lost acknowledgement does not undo the stored license.
            if(success.isSuccess()) {
                PreferenceHelper prefHelper =
                        PreferenceHelper.getInstance2(getApplicationContext());

                prefHelper.setLicenseKeyActivated(true);
                // getExpireDate must not be null for a successful response, or this throws.
                prefHelper.setLicenseExpireDate(success.getExpireDate().getTime());

                StoreActivity.this.acknowledgePurchase(purchase);

                // remember the purchase and refresh
                pendingPurchase = purchase;
                StoreActivity.refreshUi(StoreActivity.this);
            } else {
                Dialog msgBox;
                // A clear rejection from the server resets the stored license. A connection error
                // leaves it as it was and shows a message.
                if(noError) {
                    PreferenceHelper prefHelper =
                            PreferenceHelper.getInstance2(getApplicationContext());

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
     * Checks a typed license key for this device with the server. A success stores the key itself.
     */
    public class LicenseCheckTask extends AsyncTask<Void, Void, LicenseResponse> {
        public String url = "";
        public int responseCode = 0;
        public boolean noError = true;
        public String licenseKey = "";


        public LicenseCheckTask(String licenseKey) {
            this.url = String.format("%s/api/licenses/v1/CheckLicense", "https://licensing.example");
            this.licenseKey = licenseKey;
        }

        @Override
        public LicenseResponse doInBackground(Void... voids) {
            LicenseResponse response = new LicenseResponse();
            response.setSuccess(false);

            l gsonBuilder = new l();
            // Only this task sets the g option on the Gson builder.
            gsonBuilder.g = true;
            gsonBuilder.b(Date.class, new DateDeserializer());
            b.b.b.k gson = gsonBuilder.a();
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
                        PreferenceHelper.getInstance2(getApplicationContext()).getDeviceUniqueId(),
                        licenseFeatures
                );

                String apiRequestStr = gson.h(apiRequest, ActivationRequest.class);
                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(apiRequestStr);
                out.close();
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();

                try {
                    BufferedReader reader  = new BufferedReader(new InputStreamReader(in));
                    StringBuilder apiResponse = new StringBuilder();
                    String line = null;
                    // Line breaks are dropped when the lines are joined. JSON does not depend on
                    // them.
                    while ((line = reader.readLine()) != null) {
                        apiResponse.append(line);
                    }
                    response = (LicenseResponse) gson.e(apiResponse.toString(), LicenseResponse.class);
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
            if(success.isSuccess()) {
                PreferenceHelper prefHelper =
                        PreferenceHelper.getInstance2(getApplicationContext());

                prefHelper.setLicenseKeyActivated(true);
                prefHelper.setLicense(licenseKey);
                prefHelper.setLicenseExpireDate(success.getExpireDate().getTime());

                StoreActivity.refreshUi(StoreActivity.this);
            } else {
                Dialog msgBox;
                // Only a clear rejection clears the stored key. A connection error keeps the
                // earlier state.
                if(noError) {
                    PreferenceHelper prefHelper =
                            PreferenceHelper.getInstance2(getApplicationContext());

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
     * Asks the server which license, if any, is tied to this device id. The id goes into the URL
     * path, so it must be stored before this task is built.
     */
    public class LicenseSyncTask extends AsyncTask<Void, Void, LicenseResponse> {
        public String url = "";
        public int responseCode = 0;
        public boolean noError = true;


        public LicenseSyncTask() {
            this.url = String.format(
                    "%s/api/licenses/v1/%s/SyncLicense?appType=%d",
                    "https://licensing.example",
                    PreferenceHelper.getInstance2(getApplicationContext()).getDeviceUniqueId(),
                    1 // This app type
            );
        }

        @Override
        public LicenseResponse doInBackground(Void... voids) {
            LicenseResponse response = new LicenseResponse();
            response.setSuccess(false);

            l gsonBuilder = new l();
            gsonBuilder.b(Date.class, new DateDeserializer());
            b.b.b.k gson = gsonBuilder.a();
            HttpsURLConnection urlConnection = null;

            try {
                URL url = new URL(this.url);

                urlConnection = (HttpsURLConnection) url.openConnection();
                // A plain GET with no body. A 4xx or 5xx response makes getInputStream throw,
                // which counts as a connection error.
                urlConnection.setRequestMethod("GET");

                InputStream in = urlConnection.getInputStream();

                try {
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
                    response = gson.d(streamReader, LicenseResponse.class);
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
            // The check type comes from the server and is used even when the sync fails.
            lastCheckType = success.getCheckType();
            if(success.isSuccess()) {
                PreferenceHelper prefHelper =
                        PreferenceHelper.getInstance2(getApplicationContext());

                prefHelper.setLicenseKeyActivated(true);
                prefHelper.setLicenseExpireDate(success.getExpireDate().getTime());

                StoreActivity.refreshUi(StoreActivity.this);
            } else {
                // No license on the server: local state is cleared, and only then is Play billing
                // connected so a subscription can be offered.
                if(noError) {
                    PreferenceHelper prefHelper =
                            PreferenceHelper.getInstance2(getApplicationContext());

                    prefHelper.setLicenseKeyActivated(false);
                    prefHelper.setLicense("");
                    prefHelper.setLicenseExpireDate(0);

                    StoreActivity.refreshUi(StoreActivity.this);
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
     * Shows the overlay and starts a server check for one purchase. It is run from billing
     * callbacks and from queryPurchases.
     */
    public final void handlePurchase(Purchase item) {
        setLoading(true);
        purchaseCheckTask = new PurchaseCheckTask(item);
        purchaseCheckTask.execute((Void) null);
    }

    private void acknowledgePurchase(Purchase purchase) {
        // A purchase without the acknowledged field counts as acknowledged and is skipped.
        if(!purchase.c.optBoolean("acknowledged", true)) {
            String purchaseToken = purchase.a();
            if(purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            b.a.a.a.a acknowledgePurchaseParams = new b.a.a.a.a();
            acknowledgePurchaseParams.a = purchaseToken;

            c billingClientActive = billingClient;
            b.a.a.a.b responseActive = acknowledgeListener;
            d billingClientObject = (d) billingClientActive;
            g acknowledgeResult;
            if (!billingClientObject.c()) {
                acknowledgeResult = r.l;
                responseActive.a(acknowledgeResult);
            } else if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
                b.b.a.a.a.a.a.b("BillingClient", "Please provide a valid purchase token.");
                acknowledgeResult = r.i;
                responseActive.a(acknowledgeResult);
            } else if (!billingClientObject.m) {
                acknowledgeResult = r.b;
                responseActive.a(acknowledgeResult);
            } else {

                // Runs on the client's executor with a 30000 ms timeout. The a0 callback reports a
                // timeout to the same listener.
                Future acknowledge = billingClientObject.h(new z(billingClientObject, acknowledgePurchaseParams, responseActive), 30000L, new a0(responseActive));
                // A null future means the request could not be scheduled. The client's current
                // error is reported instead.
                if (acknowledge == null) {
                    acknowledgeResult = billingClientObject.e();
                    responseActive.a(acknowledgeResult);
                }
            }
        }
    }

    /**
     * Shows the overlay before the request starts, so the user cannot act on stale state while the
     * sync runs.
     */
    public final void syncLicense() {
        setLoading(true);
        licenseSyncTask = new LicenseSyncTask();
        licenseSyncTask.execute((Void) null);
    }
}
