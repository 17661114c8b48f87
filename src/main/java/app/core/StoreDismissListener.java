/*
 * When the dialog it is attached to is dismissed, asks StoreActivity to refresh its UI for the
 * activity held by the given purchase-check task.
 */
package app.core;

import android.content.DialogInterface;

import com.qualetor.fileshredder.StoreActivity;

public class StoreDismissListener implements DialogInterface.OnDismissListener {

    private final StoreActivity.PurchaseCheckTask task;

    public StoreDismissListener(final StoreActivity.PurchaseCheckTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        StoreActivity.refreshUi(task.activity);
    }

}
