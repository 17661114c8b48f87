/*
 * Shows or hides the store screen's busy state on the UI thread. When visible, it blocks touches
 * on the activity window, shows the progress and dim views and sets isLoading, which onBackPressed
 * checks to ignore back. Otherwise it undoes each of those steps.
 */
package com.qualetor.fileshredder;

import android.view.View;
import android.view.WindowManager;

public class LoadingOverlayRunnable implements Runnable {

    private final boolean visible;
    private final StoreActivity owner;

    public LoadingOverlayRunnable(StoreActivity owner, boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public void run() {
        if(visible) {
            this.owner.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
            this.owner.progressView.setVisibility(View.VISIBLE);
            this.owner.dimmedBackground.setVisibility(View.VISIBLE);
            this.owner.isLoading = true;
        } else {
            this.owner.progressView.setVisibility(View.INVISIBLE);
            // GONE takes the dim view out of the layout, while INVISIBLE keeps the progress view's
            // space.
            this.owner.dimmedBackground.setVisibility(View.GONE);
            this.owner.isLoading = false;
            this.owner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
