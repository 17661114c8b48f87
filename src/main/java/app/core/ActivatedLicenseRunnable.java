/*
 * Rebuilds the store activity's pager so it shows one page for an activated license key. It clears
 * the existing fragments, builds an ActivationInfo from string resources and the stored license
 * expiry, adds a SubscriptionFragment with an empty title, and selects page 0. It reads and writes
 * the activity's pagerAdapter, optionsPager and selectedSkuIndex fields directly. Because it
 * changes views and the adapter, it has to run on the UI thread.
 */
package app.core;

import app.util.StringUtils;
import app.pager.item.SubscriptionFragment;
import app.listener.ActivationInfo;
import app.prefs.PreferenceHelper;

import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.StoreActivity;

import java.util.Date;

public class ActivatedLicenseRunnable implements Runnable {

    private final StoreActivity activity;

    public ActivatedLicenseRunnable(final StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pagerAdapter.destroyFragments(activity.optionsPager);

        final String expireDateStr = this.activity.getString(R.string.expire_date_label);
        PreferenceHelper.getInstance(activity.getApplicationContext());
        // A missing expiry key yields 0L, which becomes a Date at the epoch before it is
        // formatted.
        final long expireDate = PreferenceHelper.prefs.getLong("KEY_LICENSE_EXPIRE_DATE", 0L);
        final String expireDateStrFinal = expireDateStr + " " + StringUtils.formatDate(new Date(expireDate));
        final String licenseKey = activity.getString(R.string.store_activity_license_key_activated);
        final String title = activity.getString(R.string.store_activity_license_key_activated_title);
        final ActivationInfo info = new ActivationInfo(title, expireDateStrFinal, licenseKey, "", "", true);
        final SubscriptionFragment newFragment = new SubscriptionFragment(activity.pageSelectListener, 0, info);
        activity.pagerAdapter.fragments.add(newFragment);
        activity.pagerAdapter.titles.add("");
        activity.pagerAdapter.notifyDataSetChanged();

        // Resets the remembered selection and the visible page in one step, pointing both at the
        // page added above.
        activity.optionsPager.setCurrentItem(activity.selectedSkuIndex = 0);
    }
}
