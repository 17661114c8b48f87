/*
 * Brings the store screen in line with the stored license state. When a license key is activated,
 * the subscribe, enter-license and start-shopping buttons are hidden and lastCheckType decides
 * what fills the pager. Otherwise the buttons are shown and the pager lists the available
 * subscriptions. Because it changes view visibility directly, it must itself run on the UI thread,
 * so the nested runOnUiThread calls run at once.
 */
package app.core;

import android.view.View;

import com.qualetor.fileshredder.StoreActivity;

import app.prefs.PreferenceHelper;

public class StoreLicenseStateRunnable implements Runnable {

    private final StoreActivity activity;

    public StoreLicenseStateRunnable(final StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final boolean isActivated = PreferenceHelper.getInstance(activity.getApplicationContext())
                .isLicenseKeyActivated();
        PreferenceHelper.getInstance(activity.getApplicationContext());
        PreferenceHelper.prefs.getString("KEY_LICENSE", "");

        if (isActivated) {
            activity.subscribeButton.setVisibility(View.INVISIBLE);
            activity.enterLicenseButton.setVisibility(View.INVISIBLE);
            activity.startShoppingButton.setVisibility(View.INVISIBLE);

            // Type 1 shows the activated-key page. Type 2 shows the pending purchase when both it
            // and the SKU list exist, does nothing if only the list is missing, and starts a
            // billing connection when there is no pending purchase. Any other value leaves the
            // pager unchanged.
            switch (activity.lastCheckType) {
                case 1:
                    activity.runOnUiThread(
                            new ActivatedLicenseRunnable(activity)
                    ); // UI
                    break;
                case 2:
                    if (activity.pendingPurchase != null) {
                        if (activity.skuDetailsList != null)
                            activity.runOnUiThread(
                                    new PurchasedSkuRunnable(activity
                                            , activity.pendingPurchase)
                            ); // UI
                    } else {
                        StoreActivity.startBillingConnection(activity);
                    }
                    break;
                default:
                    break;
            }
        } else {
            activity.subscribeButton.setVisibility(View.VISIBLE);
            activity.enterLicenseButton.setVisibility(View.VISIBLE);
            activity.startShoppingButton.setVisibility(View.VISIBLE);

            // Without loaded SKU details, the pager is left as it was.
            if (activity.skuDetailsList != null)
                activity.runOnUiThread(
                        new StoreSkuRefreshRunnable(activity)
                ); // UI
        }
    }
}
