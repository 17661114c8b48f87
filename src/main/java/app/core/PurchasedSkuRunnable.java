/*
 * Rebuilds the store pager after a purchase so it lists only the purchased subscription. It clears
 * the old fragments and looks in the activity's skuDetailsList for each entry whose SKU id equals
 * the purchase's first SKU. For each match it trims the title and adds a SubscriptionFragment
 * showing the stored license expiry and the subscription detail texts. skuDetailsList must be
 * non-null, and the purchase must carry at least one SKU or get(0) throws.
 */
package app.core;

import app.util.StringUtils;
import app.pager.item.SubscriptionFragment;
import app.listener.ActivationInfo;
import app.prefs.PreferenceHelper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.StoreActivity;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchasedSkuRunnable implements Runnable {

    private final StoreActivity activity;
    private final Purchase purchase;

    public PurchasedSkuRunnable(final StoreActivity activity, final Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        activity.pagerAdapter.destroyFragments(activity.optionsPager);

        // Each match keeps its list index i as the fragment's index argument. A match at list
        // index 2 therefore passes 2 to its fragment, even though the pager is then set to page 0.
        final int skuListSize = activity.skuDetailsList.size();
        for (int i = 0; i < skuListSize; i++) {
            final SkuDetails skuDetails = activity.skuDetailsList.get(i);
            String title = skuDetails.getTitle();
            if (skuDetails.getSku().equals(purchase.getSkus().get(0))) {
                // Cuts the title at the first case-insensitive match of a parenthesized suffix,
                // counting one optional whitespace character before it; the suffix may or may not
                // contain the word file. A title without the suffix is kept whole.
                final Pattern p = Pattern.compile("\\s?\\(examplesoft\\s(file\\s)?shredder\\)", Pattern.CASE_INSENSITIVE);
                final Matcher m = p.matcher(title);
                if (m.find()) {
                    title = title.substring(0, m.start());
                }

                final String expireDateStr = activity.getString(R.string.expire_date_label);
                PreferenceHelper.getInstance(activity.getApplicationContext());
                // A missing expiry key yields 0L, which becomes a Date at the epoch.
                final long expireDate = PreferenceHelper.prefs.getLong("KEY_LICENSE_EXPIRE_DATE", 0L);
                final String expireDateStrFinal = expireDateStr + " " + StringUtils.formatDate(new Date(expireDate));
                final String licenseKey = activity.getString(R.string.store_activity_license_key_activated);
                final ActivationInfo info = new ActivationInfo(
                        title,
                        expireDateStrFinal,
                        licenseKey,
                        activity.getString(R.string.google_play_subscription_details_title),
                        activity.getString(R.string.google_play_subscription_details_description), true);
                final SubscriptionFragment newFragment = new SubscriptionFragment(activity.pageSelectListener, i, info);
                activity.pagerAdapter.fragments.add(newFragment);
                activity.pagerAdapter.titles.add("");
                activity.pagerAdapter.notifyDataSetChanged();
            }
        }

        // The selection resets to 0 whatever list index the matched entry had.
        activity.optionsPager.setCurrentItem(activity.selectedSkuIndex = 0);
    }
}
