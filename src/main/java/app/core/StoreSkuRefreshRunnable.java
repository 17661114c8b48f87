/*
 * Rebuilds the store pager with one page for each entry in the activity's skuDetailsList. Each
 * page shows the trimmed title, the price and the not-activated texts, and page 0 is selected at
 * the end. skuDetailsList must be non-null; an empty list adds no pages.
 */
package app.core;

import app.pager.item.SubscriptionFragment;
import app.listener.ActivationInfo;

import com.android.billingclient.api.SkuDetails;
import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.StoreActivity;

public class StoreSkuRefreshRunnable implements Runnable {

    private final StoreActivity activity;

    public StoreSkuRefreshRunnable(final StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pagerAdapter.destroyFragments(activity.optionsPager);

        final int skuListSize = activity.skuDetailsList.size();
        for (int i = 0; i < skuListSize; i++) {
            final SkuDetails skuDetails = activity.skuDetailsList.get(i);
            String title = skuDetails.getTitle();
            // Cuts the title at an exact, case-sensitive match of "(" plus the app name plus ")".
            // For example, "Monthly (App)" with the app name "App" becomes "Monthly ", keeping its
            // trailing space. A title without that text stays whole.
            final int deviderIndex = title.indexOf(new StringBuilder("(").append(activity.getString(R.string.app_name)).append(")").toString());
            if (deviderIndex != -1) {
                title = title.substring(0, deviderIndex);
            }

            final String price = skuDetails.getPrice();
            // The final flag is false here, whereas the activated and purchased pages pass true.
            final ActivationInfo info = new ActivationInfo(
                    title,
                    price,
                    activity.getString(R.string.store_activity_license_key_not_activated),
                    activity.getString(R.string.google_play_subscription_details_title),
                    activity.getString(R.string.google_play_subscription_details_description), false);

            final SubscriptionFragment newFragment = new SubscriptionFragment(activity.pageSelectListener, i, info);
            activity.pagerAdapter.fragments.add(newFragment);
            activity.pagerAdapter.titles.add("");
            // notifyDataSetChanged runs after each add, so the adapter is told about every page as
            // it is added.
            activity.pagerAdapter.notifyDataSetChanged();
        }

        activity.optionsPager.setCurrentItem(activity.selectedSkuIndex = 0);
    }
}
