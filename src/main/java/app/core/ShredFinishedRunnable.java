/*
 * Runs when a multi-file shred ends. It first logs each item's name. If isPaused was set by error
 * code 7, it reports cancellation, resets the flag, hides progress and goes back. Otherwise it
 * records the end time, file count and total size, plays the statistics transition, fills the
 * statistics view and stops the repeating name updates.
 */
package app.core;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.listener.DocumentSource;
import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.ShreddingInProgressActivity;
import com.qualetor.fileshredder.ShreddingInProgressActivity.ShredTask;

import java.util.ArrayList;
import java.util.Date;

public class ShredFinishedRunnable implements Runnable {
    public final ShredTask task;
    public final ArrayList files;
    public final long size;

    public ShredFinishedRunnable(ShredTask task, ArrayList files, long size) {
        this.task = task;
        this.files = files;
        this.size = size;
    }

    @Override
    public void run() {
        // The loop iterates files directly, so files must be non-null here, and every element must
        // be a DocumentSource or the cast throws.
        for (Object obj : files) {
            DocumentSource documentSource = (DocumentSource) obj;
            Log.d("TAG", "run: onMultipleFileShreddingFinished NAME => " +
                    (documentSource.file != null ? documentSource.file.getName() : documentSource.document.getName()));
        }

        if (task.activity.isPaused) {
            Toast.makeText(task.activity, task.activity.getString(R.string.toast_warning_file_shredding_cancelled_message),
                    Toast.LENGTH_SHORT).show();
            // The flag is reset before leaving, so the next run starts unpaused.
            task.activity.isPaused = false;
            ShreddingInProgressActivity.setProgressVisible(task.activity, false);
            task.activity.onBackPressed();
            return;
        }

        task.activity.shreddingStatistics.endTime = new Date().getTime();
        // For example, a list of three files gives a fileCount of 3, and a null list gives 0.
        task.activity.shreddingStatistics.fileCount = files == null ? 0L : files.size();
        task.activity.shreddingStatistics.size = size;
        ShreddingInProgressActivity.setProgressVisible(task.activity, false);
        task.activity.motionLayout.setVisibility(View.VISIBLE);
        task.activity.motionLayout.setTransition(R.id.shreddinginprogressactivity_shreddingstatistics_screen_transition_logo_1);
        task.activity.motionLayout.transitionToEnd();

        ShreddingInProgressActivity.populateStatistics(task.activity, task.activity.shreddingStatistics, task.activity.shreddingDetails);
        // Removes pending posts of nameUpdateRunnable, which ShredFirstFileRunnable first
        // scheduled on this handler.
        task.activity.handler.removeCallbacks(task.activity.nameUpdateRunnable);
    }
}
