/*
 * Handles a fatal shredding error with the same code-to-toast mapping as ShredErrorRunnable, plus
 * a stack trace for any non-null exception. The one difference is code 1: after the file-not-found
 * toast it calls onBackPressed, so the activity leaves the shredding screen at once. For every
 * other code the activity stays where it is. Codes outside 1 to 8 match no case and show nothing.
 */
package app.core;

import android.widget.Toast;

import com.qualetor.fileshredder.R;
import com.qualetor.fileshredder.ShreddingInProgressActivity.ShredTask;

public class ShredFatalErrorRunnable implements Runnable {
    public final ShredTask task;
    public final Exception error;
    public final int code;

    public ShredFatalErrorRunnable(ShredTask task, Exception error, int code) {
        this.task = task;
        this.error = error;
        this.code = code;
    }

    @Override
    public void run() {
        if (error != null) {
            error.printStackTrace();
        }

        switch (code) {
            case 1:
                Toast.makeText(task.activity, task.activity.getString(R.string.toast_error_file_cannot_found),
                        Toast.LENGTH_SHORT).show();
                task.activity.onBackPressed();
                // Nothing follows the switch, so this return behaves the same as the break
                // statements in the other cases.
                return;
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
            case 7:
                // only flags the activity; the finishing runnable reports the cancellation
                task.activity.isPaused = true;
                break;
            case 8:
                Toast.makeText(task.activity, task.activity.getString(R.string.toast_error_wrong_parameteres_received),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
