/*
 * Prepares the progress screen as the first file begins. It stamps the statistics start time,
 * resets the activity's own startTime, and shows a counter of zero out of fileCount along with the
 * first item's name. It then schedules nameUpdateRunnable on the activity handler to run after 750
 * ms.
 */
package app.core;

import app.listener.DocumentSource;
import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.ShreddingInProgressActivity.ShredTask;

import java.util.ArrayList;
import java.util.Date;

public class ShredFirstFileRunnable implements Runnable {
    public final ShredTask task;
    public final int fileCount;
    public final ArrayList files;

    public ShredFirstFileRunnable(ShredTask task, int fileCount, ArrayList files) {
        this.task = task;
        this.fileCount = fileCount;
        this.files = files;
    }

    @Override
    public void run() {
        task.activity.shreddingStatistics.startTime = new Date().getTime();
        task.activity.startTime = 0L;

        // For example, a fileCount of 5 formats the counter resource with 0 and 5.
        String fileCountText = task.activity.getString(R.string.file_shredding_progress_file_counter, 0, fileCount);
        task.activity.fileCountsText.setText(fileCountText);

        // files must hold at least one DocumentSource; get(0) throws on an empty list.
        DocumentSource documentSource = (DocumentSource) files.get(0);
        task.activity.currentFileText.setText(documentSource.file != null ?
                documentSource.file.getName() : documentSource.document.getName());

        task.activity.handler.postDelayed(task.activity.nameUpdateRunnable, 750);
    }
}
