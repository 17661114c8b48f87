/*
 * Updates the status text from a byte total and a count of bytes done. When nothing remains it
 * shows the finished message. Otherwise it shows the path and the in-progress message.
 */
package app.core;

import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.ShreddingInProgressActivity.ShredTask;

public class ShredStatusUpdate implements Runnable {
    public final ShredTask task;
    public final long total;
    public final long done;
    public final String path;

    public ShredStatusUpdate(ShredTask task, long total, long done, String path) {
        this.task = task;
        this.total = total;
        this.done = done;
        this.path = path;
    }

    @Override
    public void run() {
        long bytesRemaining = total - done;
        // Only an exact zero counts as done: total 100 and done 100 give 0 and the finished text,
        // while done 40 leaves 60 and shows the path.
        if (bytesRemaining == 0) {
            task.activity.currentFileText.setText(task.activity.getString(R.string.disk_shredding_status_deleted_erased_shredded));
        } else {
            task.activity.pathText.setText(path);
            task.activity.currentFileText.setText(task.activity.getString(R.string.disk_shredding_status_deleting_erasing_shredding));
        }
    }
}
