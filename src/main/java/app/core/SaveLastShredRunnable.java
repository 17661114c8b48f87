/*
 * Records the start of a shred in preferences: the path, the volume type, and a finished flag set
 * to false. It then stamps the statistics start time. ShredStartRunnable later sets that flag to
 * true, so a run that never gets there leaves false stored.
 */
package app.core;

import app.prefs.PreferenceHelper;
import com.qualetor.fileshredder.ShreddingInProgressActivity.ShredTask;

import java.util.Date;

public class SaveLastShredRunnable implements Runnable {
    public final ShredTask task;
    public final String path;
    public final int volumeType;

    public SaveLastShredRunnable(ShredTask task, String path, int volumeType) {
        this.task = task;
        this.path = path;
        this.volumeType = volumeType;
    }

    @Override
    public void run() {
        PreferenceHelper.getInstance(task.activity.getApplicationContext())
                .setLastEmptySavedPath(path);
        PreferenceHelper.getInstance(task.activity.getApplicationContext())
                .setLastEmptyShredFinished(false);
        PreferenceHelper.getInstance(task.activity.getApplicationContext())
                .setLastEmptySavedVolume(volumeType);
        // Start time in milliseconds since the epoch, used with endTime for the statistics.
        task.activity.shreddingStatistics.startTime = new Date().getTime();
    }
}
