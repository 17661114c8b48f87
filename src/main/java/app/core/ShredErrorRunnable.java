/*
 * Reports a shredding error on screen. It prints any exception's stack trace, then picks a short
 * toast by numeric code. Codes 1 to 6 and 8 each map to one message. Code 7 shows nothing and only
 * sets activity.isPaused.
 */
package app.core;

import android.widget.Toast;

import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.ShreddingInProgressActivity.ShredTask;

public class ShredErrorRunnable implements Runnable {
    public final ShredTask task;
    public final Exception error;
    public final int code;

    public ShredErrorRunnable(ShredTask task, Exception error, int code) {
        this.task = task;
        this.error = error;
        this.code = code;
    }

    @Override
    public void run() {
        // error may be null when only a code is reported, so the trace is printed only when one is
        // present.
        if (error != null) {
            error.printStackTrace();
        }

        // There is no default branch, so a code outside 1 to 8 has no effect beyond the stack
        // trace.
        switch (code) {
            case 1:
                Toast.makeText(task.activity, task.activity.getString(R.string.toast_error_file_cannot_found),
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(task.activity, task.activity.getString(R.string.toast_error_cant_delete_the_file),
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(task.activity, task.activity.getString(R.string.toast_error_not_a_folder),
                        Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(task.activity, task.activity.getString(R.string.toast_error_creating_idrectory_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(task.activity, task.activity.getString(R.string.toast_error_not_a_file),
                        Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(task.activity, task.activity.getString(R.string.toast_warning_please_select_shred_type),
                        Toast.LENGTH_SHORT).show();
                break;
            // Code 7 marks cancellation: ShredStartRunnable and ShredFinishedRunnable read
            // isPaused, show the cancelled toast, reset the flag and go back.
            case 7:
                task.activity.isPaused = true;
                break;
            case 8:
                Toast.makeText(task.activity, task.activity.getString(R.string.toast_error_wrong_parameteres_received),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
