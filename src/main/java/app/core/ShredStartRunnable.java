/*
 * Closes out a run that records no files. If isPaused is set, it resets the flag, shows the
 * cancelled toast and goes back without touching preferences. Otherwise it marks the saved shred
 * finished, records a zero file count and the end time, hides progress, plays the statistics
 * transition and fills the statistics view.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import app.prefs.PreferenceHelper;
import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.ShreddingInProgressActivity;
import com.qualetor.fileshredder.ShreddingInProgressActivity.ShredTask;

import java.util.Date;

public class ShredStartRunnable implements Runnable {
    public final ShredTask task;

    public ShredStartRunnable(ShredTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.activity.isPaused) {
            task.activity.isPaused = false;
            Toast.makeText(task.activity, task.activity.getString(R.string.toast_warning_file_shredding_cancelled_message),
                    Toast.LENGTH_SHORT).show();
            task.activity.onBackPressed();
            return;
        }

        // Pairs with SaveLastShredRunnable, which stored false when the shred began; true here
        // marks the saved run as completed.
        PreferenceHelper.getInstance(task.activity.getApplicationContext())
                .setLastEmptyShredFinished(true);
        task.activity.shreddingStatistics.fileCount = 0L;
        task.activity.shreddingStatistics.endTime = new Date().getTime();
        ShreddingInProgressActivity.setProgressVisible(task.activity, false);
        task.activity.motionLayout.setVisibility(View.VISIBLE);
        task.activity.motionLayout.setTransition(R.id.shreddinginprogressactivity_shreddingstatistics_screen_transition_logo_1);
        task.activity.motionLayout.transitionToEnd();

        ShreddingInProgressActivity.populateStatistics(task.activity, task.activity.shreddingStatistics, task.activity.shreddingDetails);
    }
}
