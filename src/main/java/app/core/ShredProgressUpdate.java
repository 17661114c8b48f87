/*
 * Pushes a progress snapshot to the screen: the current path, the byte size formatted by
 * storageHelper, and an in-progress status line. It also stores the same size in the statistics.
 */
package app.core;

import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.ShreddingInProgressActivity.ShredTask;

public class ShredProgressUpdate implements Runnable {
    public final ShredTask task;
    public final String path;
    public final long size;

    public ShredProgressUpdate(ShredTask task, String path, long size) {
        this.task = task;
        this.path = path;
        this.size = size;
    }

    @Override
    public void run() {
        task.activity.pathText.setText(path);
        task.activity.shreddedBytesText.setText(task.activity.storageHelper.formatSize(size));
        task.activity.currentFileText.setText(task.activity.getResources().getString(R.string.disk_shredding_status_deleting_erasing_shredding));
        task.activity.shreddingStatistics.size = size;
    }
}
