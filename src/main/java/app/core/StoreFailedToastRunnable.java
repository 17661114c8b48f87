/*
 * Shows a short toast reporting a failed Google Play billing connection, using the billing
 * listener's activity as its context. Because it is a Runnable, it can be posted to the UI thread,
 * where toasts must be shown.
 */
package app.core;

import android.widget.Toast;

import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.StoreActivity;

public class StoreFailedToastRunnable implements Runnable {

    private final StoreActivity.BillingStateListener listener;

    public StoreFailedToastRunnable(final StoreActivity.BillingStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.activity, listener.activity.getString(R.string.billing_activity_google_play_connection_failed), Toast.LENGTH_SHORT).show();
    }
}
