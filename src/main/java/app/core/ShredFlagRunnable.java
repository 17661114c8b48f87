/*
 * Shows the progress indicator on the given activity; ShredFinishedRunnable and ShredStartRunnable
 * hide it again when a run ends.
 */
package app.core;

import com.qualetor.fileshredder.ShreddingInProgressActivity;

public class ShredFlagRunnable implements Runnable {
    public final ShreddingInProgressActivity activity;

    public ShredFlagRunnable(ShreddingInProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ShreddingInProgressActivity.setProgressVisible(activity, true);
    }
}
