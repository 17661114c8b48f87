/*
 * Runs one shred job described by a ParcelableSettings intent extra and shows its progress and
 * final statistics. onCreate starts either a single ShredderRunnable (overwrite) or a
 * MultipleFileShredderRunnable (a list of paths) on a new thread, and gives both a Shredder
 * presenter wired to the ShredTask listener. ShredTask turns each callback from the worker into an
 * app.core runnable posted to the UI thread; each of those runnables receives the listener and,
 * through its activity field, this screen. For multi-file runs, onStart starts a 750 ms poll that
 * refreshes the current-file label, and onStop removes it. The stop and back paths confirm through
 * dialogs that set the cancel flags on the task's shredder, and onDestroy sets those flags as
 * well.
 */
package com.qualetor.fileshredder;

import android.content.Intent;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.documentfile.provider.DocumentFile;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import app.core.SaveLastShredRunnable;
import app.core.ShredErrorRunnable;
import app.core.ShredFatalErrorRunnable;
import app.core.ShredFinishedRunnable;
import app.core.ShredFirstFileRunnable;
import app.core.ShredFlagRunnable;
import app.core.ShredProgressUpdate;
import app.core.ShredStartRunnable;
import app.core.ShredStatusUpdate;
import app.core.ShreddingProgressUpdater;
import app.dialog.alert.MessageDialog;
import app.listener.DocumentSource;
import app.listener.Marker;
import app.listener.ParcelableSettings;
import app.listener.ShreddingStatistics;
import app.prefs.MultipleFileShredderRunnable;
import app.prefs.Shredder;
import app.prefs.ShredderRunnable;
import app.prefs.StorageHelper;
import app.util.StringUtils;
import app.common.ui.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * State lives in public mutable fields, written by the lifecycle methods, the click handlers and
 * the timer below; the static helpers take the instance as a parameter and change the same fields.
 */
public class ShreddingInProgressActivity extends AppCompatActivity {

    /**
     * nameUpdateRunnable compares this with lastUiName and writes it to currentFileText only when
     * both are non-null and differ; within this class it is only read.
     */
    public String lastCallbackName;
    public String lastUiName;
    /**
     * Read from the intent in onCreate; overwrite, mode, targetPath, treeUri, usbTreeUri, paths
     * and shredType decide which task is built and on what target.
     */
    public ParcelableSettings shreddingDetails;

    public boolean isPaused = false;

    public LinearLayout progressBarParent;
    public ImageView dimmedBackground;

    public LinearLayout statisticsResultsParent;
    public TextView percentageText;
    public TextView shreddedBytesText;
    public TextView fileCountsText;
    public TextView currentFileText;
    public TextView pathText;
    public MotionLayout motionLayout;
    public MultipleFileShredderRunnable shredFilesTask;
    public ShredderRunnable shredFileTask;
    public Shredder presenter;
    public ShreddingStatistics shreddingStatistics;
    public StorageHelper storageHelper;

    public long startTime = 0;

    /**
     * Set only by setProgressVisible; while true, onBackPressed returns without doing anything.
     */
    public boolean isDimmed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shredding_in_progress);

        // If the extra is missing, the screen shows a toast and closes. The return keeps the rest
        // of onCreate from dereferencing the null settings, because finish() does not stop this
        // method from running on.
        shreddingDetails = getIntent().getParcelableExtra("INTENT_KEY_SHREDDING_DETAILS");
        if (shreddingDetails == null) {
            Toast.makeText(this, getString(R.string.intent_data_cant_found_warning), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        this.percentageText = (TextView) findViewById(R.id.shreddinginprogressactivity_textview_percentage);
        this.shreddedBytesText = (TextView) findViewById(R.id.shreddinginprogressactivity_textview_shreddedbytes);
        LinearLayout stopButton = (LinearLayout) findViewById(R.id.shreddinginprogressactivity_linearlayout_button_stop);
        this.fileCountsText = (TextView) findViewById(R.id.shreddinginprogressactivity_textview_file_counts_statistic);
        this.currentFileText = (TextView) findViewById(R.id.shreddinginprogressactivity_textview_file_currently_being_deleted);
        this.pathText = (TextView) findViewById(R.id.shreddinginprogressactivity_textview_path);

        this.motionLayout = (MotionLayout) findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_motionlayout);
        LinearLayout okButton = (LinearLayout) findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_button_ok);
        this.progressBarParent = (LinearLayout) findViewById(R.id.shreddinginprogressactivity_progressbar_view_parent);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.shreddinginprogressactivity_progressbar_view_progressbar);
        this.dimmedBackground = (ImageView) findViewById(R.id.shreddinginprogressactivity_dimmed_background);
        Button showDetailsButton = (Button) findViewById(R.id.shreddinginprogressactivity_show_details_button);
        LinearLayout detailsRoot = (LinearLayout) findViewById(R.id.shreddinginprogressactivity_details_screen_root);
        LinearLayout closeDialogButton = (LinearLayout) findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_button_close_dialog);
        ImageView detailsDimmedBackground = (ImageView) findViewById(R.id.shreddinginprogressactivity_details_screen_dimmedBackground);
        // Assigned here because onStart reads its drawable; the field itself is declared further
        // down, next to the drawable fields.
        animationImageView = (ImageView) findViewById(R.id.shreddinginprogressactivity_imageview_animation);
        statisticsResultsParent = (LinearLayout) findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_results_parent_linearlayout);
        // The statistics MotionLayout starts hidden while shredding runs.
        motionLayout.setVisibility(View.INVISIBLE);
        // progressListener is set by its field initializer, which runs while the activity is
        // constructed, so it is already non-null when onCreate passes it to the Shredder.
        this.presenter = new Shredder(this, this.progressListener);
        this.storageHelper = new StorageHelper(this);

        // All statistics start at zero for this run.
        this.shreddingStatistics = new ShreddingStatistics(0, 0, 0, 0);

        // The blocking overlay starts hidden, and isDimmed is cleared with it so the back button
        // works from the start.
        this.progressBarParent.setVisibility(View.INVISIBLE);
        this.isDimmed = false;

        // Overwrite runs a single ShredderRunnable over one target, and the file-count line is
        // hidden because there is only one item. Mode 1 uses a plain File from targetPath, modes 2
        // and 3 use a DocumentFile from treeUri or usbTreeUri respectively.
        if (shreddingDetails.overwrite) {
            fileCountsText.setVisibility(View.INVISIBLE);
            // Only modes 1, 2 and 3 start a task. With any other value no thread is started and
            // shredFileTask stays null, so onBackPressed falls through to the default behaviour.
            switch (shreddingDetails.mode) {
                case 1: {
                    File fileToBeShredded = new File(shreddingDetails.targetPath);
                    shredFileTask = new ShredderRunnable(this.presenter, fileToBeShredded,
                            null,
                            shreddingDetails.shredType, shreddingDetails.mode);
                    // A plain Thread is not tied to the activity lifecycle; the only way to stop
                    // it from here is the cancelled flag on its shredder.
                    new Thread(shredFileTask).start();
                    break;
                }

                case 2: {
                    DocumentFile root = DocumentFile.fromTreeUri(ShreddingInProgressActivity.this, Uri.parse(shreddingDetails.treeUri));
                    shredFileTask = new ShredderRunnable(this.presenter, null, root, shreddingDetails.shredType, shreddingDetails.mode);
                    new Thread(shredFileTask).start();
                    break;
                }

                case 3: {
                    DocumentFile root = DocumentFile.fromTreeUri(ShreddingInProgressActivity.this, Uri.parse(shreddingDetails.usbTreeUri));
                    shredFileTask = new ShredderRunnable(this.presenter, null, root, shreddingDetails.shredType, shreddingDetails.mode);
                    new Thread(shredFileTask).start();
                    break;
                }
            }
        } else if (shreddingDetails.paths != null) {
            switch (shreddingDetails.mode) {

                // Mode 1 wraps each path as a plain File in a DocumentSource; the literal mode
                // number passed to the runnable matches the case.
                case 1: {

                    ArrayList<DocumentSource> documents = new ArrayList<>();
                    for (String path : shreddingDetails.paths) {
                        File file = new File(path);
                        DocumentSource doc = new DocumentSource(file);
                        documents.add(doc);
                    }
                    this.shredFilesTask =
                            new MultipleFileShredderRunnable(this.presenter, shreddingDetails.shredType, documents, 1);
                    new Thread(shredFilesTask).start();
                    break;
                }

                // Each plain path is resolved to a DocumentFile under the tree URI stored in treeUri,
                // so mode 2 needs both treeUri and paths to be set.
                case 2: {
                    Uri treeUri = Uri.parse(shreddingDetails.treeUri);
                    ArrayList<DocumentSource> documents = new ArrayList<>();
                    for (String path : shreddingDetails.paths) {
                        File file = new File(path);
                        DocumentFile doc = storageHelper.getDocumentFile(file, treeUri);
                        DocumentSource source = new DocumentSource(doc);
                        documents.add(source);
                    }
                    this.shredFilesTask =
                            new MultipleFileShredderRunnable(this.presenter, shreddingDetails.shredType, documents, 2);
                    new Thread(shredFilesTask).start();
                    break;
                }

                // In mode 3 each entry of paths is parsed as a tree URI itself, unlike mode 2,
                // where entries are file paths resolved against treeUri.
                case 3: {

                    ArrayList<DocumentSource> documents = new ArrayList<>();
                    for (String path : shreddingDetails.paths) {
                        DocumentFile doc = DocumentFile.fromTreeUri(ShreddingInProgressActivity.this, Uri.parse(path));
                        DocumentSource source = new DocumentSource(doc);
                        documents.add(source);
                    }
                    this.shredFilesTask =
                            new MultipleFileShredderRunnable(this.presenter, shreddingDetails.shredType, documents, 3);

                    new Thread(shredFilesTask).start();
                    break;
                }
            }
        }

        // The dialog is chosen by the overwrite flag alone, not by checking which task field is
        // set.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shreddingDetails.overwrite) {
                    showStopDialog();
                } else {
                    showGoBackDialog();
                }
                //stop shredding task
            }
        });

        // Starts SplashScreenActivity with NEW_TASK | CLEAR_TASK, which clears the current task,
        // this screen included, so onDestroy runs and sets the cancel flags on any task that is
        // still held.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goBackToPasswordScreen = new Intent(ShreddingInProgressActivity.this,
                        SplashScreenActivity.class);
                goBackToPasswordScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The extra is a fixed string pair under a global key, read by the target
                // activity.
                goBackToPasswordScreen.putExtra("com.qualetor.fileshredder.INTENT_EXTRA_GLOBAL_KEY",
                        "com.qualetor.fileshredder.INTENT_EXTRA_BYPASS_PASSWORD_SCREEN");
                startActivity(goBackToPasswordScreen);
                // Replaces the default activity switch animation with the 500 ms fade-in and
                // fade-out pair.
                overridePendingTransition(R.anim.custom_dialog_fade_in_animation_500ms, R.anim.custom_dialog_fade_out_animation_500ms);
            }
        });

        // Plays the details transition forward. Making the dim layer clickable lets it take taps,
        // so they do not reach the views behind it while details are open.
        showDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionLayout.setTransition(R.id.shreddinginprogressactivity_shreddingstatistics_screen_transition_show_details_1);
                detailsDimmedBackground.setClickable(true);
                motionLayout.transitionToEnd();
            }
        });
        // Tapping the details root and tapping the close button do the same thing: they play the
        // same transition back to its start and make the dim layer pass taps through again.
        detailsRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionLayout.setTransition(R.id.shreddinginprogressactivity_shreddingstatistics_screen_transition_show_details_1);
                detailsDimmedBackground.setClickable(false);
                motionLayout.transitionToStart();

            }
        });

        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionLayout.setTransition(R.id.shreddinginprogressactivity_shreddingstatistics_screen_transition_show_details_1);
                detailsDimmedBackground.setClickable(false);
                motionLayout.transitionToStart();
            }
        });

        // Heading to state3 hides the results and the details button at the start. When state3 is
        // reached the results come back, but the button stays hidden; reaching any other state
        // (for example the start again after closing) shows the button again.
        motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                Log.d("TAG", "onTransitionStarted: startId, endId" + startId + " , " + endId);
                if (endId == R.id.shreddinginprogressactivity_shreddingstatistics_screen_show_details_state3) {
                    statisticsResultsParent.setVisibility(View.INVISIBLE);
                    showDetailsButton.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                if (currentId == R.id.shreddinginprogressactivity_shreddingstatistics_screen_show_details_state3) {
                    statisticsResultsParent.setVisibility(View.VISIBLE);
                } else {
                    showDetailsButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only one of these two is used in a session: the platform drawable above API level M and the
     * compat drawable at M or below.
     */
    public AnimatedVectorDrawableCompat compatAnimatedDrawable;
    public AnimatedVectorDrawable animatedVectorDrawable;
    public ImageView animationImageView;


    @Override
    public void onStart() {
        super.onStart();

        Drawable drawable = animationImageView.getDrawable();

        // The check is strictly greater than M, so devices on M itself take the compat branch
        // below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (drawable instanceof AnimatedVectorDrawable) {
                Log.d("testanim", "onCreate: instancefound" + drawable.toString());

                animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
                animatedVectorDrawable.start();
                // Old callbacks are cleared before registering, so each onStart leaves exactly one
                // looping callback instead of adding another on every return to the screen.
                animatedVectorDrawable.clearAnimationCallbacks();

                // restart the animation each time it ends so it loops
                animatedVectorDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        // The Handler is built on the thread that runs the callback, and the
                        // restart is posted rather than called inline, so start() runs only after
                        // the end callback has returned. This keeps the animation looping.
                        android.os.Handler uiHandler = new Handler();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                animatedVectorDrawable.start();
                            }
                        });
                    }
                });
            }
        } else {
            if (drawable instanceof AnimatedVectorDrawableCompat) {
                Log.d("testanim", "onCreate: instancefound" + drawable.toString());

                compatAnimatedDrawable = (AnimatedVectorDrawableCompat) drawable;
                compatAnimatedDrawable.start();
                // Same loop as the platform branch: callbacks are cleared so repeated onStart
                // calls do not stack restarts.
                compatAnimatedDrawable.clearAnimationCallbacks();

                Animatable2Compat.AnimationCallback callback = new Animatable2Compat.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        android.os.Handler uiHandler = new Handler();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                compatAnimatedDrawable.start();
                            }
                        });
                    }
                };

                compatAnimatedDrawable.registerAnimationCallback(callback);
            }
        }


        // The label poll runs only for a multi-file task that is still running; a single overwrite
        // task never starts it. onStop removes it, so each onStart schedules at most one chain.
        if (shredFilesTask != null && !shredFilesTask.finished) {
            handler.postDelayed(nameUpdateRunnable, 750); //0.75 second
        }
    }

    @Override
    public void onDestroy() {
        // A running task is cancelled when the activity is destroyed, so its thread does not go on
        // after the activity goes away.
        if (shredFileTask != null) {
            // The two task types use different flags: cancelled for the single runnable and
            // cancelAll for the multi-file one. Both are set here whether or not the task has
            // finished.
            shredFileTask.shredder.cancelled = true;
        }
        if (shredFilesTask != null) {
            shredFilesTask.shredder.cancelAll = true;
        }
        super.onDestroy();
    }

    /**
     * Built at field initialization, so it exists before onCreate hands it to the Shredder.
     */
    public Marker progressListener = new ShredTask();

    /**
     * The listener this screen hands to its Shredder: each report is posted to the UI thread as
     * the runnable that shows it.
     */
    public class ShredTask implements Marker {
        /**
         * Gives those runnables a handle on the screen, since they receive only the listener.
         */
        public final ShreddingInProgressActivity activity = ShreddingInProgressActivity.this;
        // Last file the shredder reported, shown as the path of the free-space run.
        public String currentPath;

        @Override
        public void onProgressChange(long total, long current, boolean error, boolean saf) {
            // The runnable is built with currentPath as it is at the moment of the call; the error
            // and saf flags are not passed on.
            runOnUiThread(new ShredStatusUpdate(this, total, current, currentPath));
        }

        @Override
        public void onWipeProgress(long written, long total, boolean error) {
            // Only the written byte count and the current path are forwarded; total and error are
            // dropped.
            runOnUiThread(new ShredProgressUpdate(this, currentPath, written));
        }

        @Override
        public void onOpFailure(Exception exception, String message, int cause) {
            // Recoverable failures go to ShredErrorRunnable and onError goes to
            // ShredFatalErrorRunnable. In both, the message string is dropped and only the
            // exception and cause code are passed on.
            runOnUiThread(new ShredErrorRunnable(this, exception, cause));
        }

        @Override
        public void onError(Exception exception, String message, int cause) {
            runOnUiThread(new ShredFatalErrorRunnable(this, exception, cause));
        }

        @Override
        public void onItemProcessed(int done, int total, long bytes, String name) {
            runOnUiThread(new ShreddingProgressUpdater(this, done, total, bytes, name));
        }

        @Override
        public void onFirstFile(int totalItems, ArrayList files) {
            runOnUiThread(new ShredFirstFileRunnable(this, totalItems, files));
        }

        @Override
        public void onFinished(ArrayList files, long size) {
            runOnUiThread(new ShredFinishedRunnable(this, files, size));
        }

        @Override
        public void onStoreLastTarget(String path, int volumeType) {
            runOnUiThread(new SaveLastShredRunnable(this, path, volumeType));
        }

        @Override
        public void onFileProcessed(String path, boolean done, boolean saf) {
            // Not posted to the UI thread; it only updates currentPath for the progress callbacks
            // that follow.
            currentPath = path;
        }

        @Override
        public void onTargetProcessed(String path, boolean done, int result) {
            // The path, done flag and result are ignored; every target processed posts the same
            // start runnable.
            runOnUiThread(new ShredStartRunnable(this));
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so the posts below run on the UI thread.
     */
    public final Handler handler = new Handler();
    // Periodically shows the name of the file currently being shredded
    public final Runnable nameUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("TAG", "_timerRunnable:   OUT IF(get called) lastUIName=> " + lastUiName + " lastCallbackName =>" + lastCallbackName);
            if (lastUiName != null && lastCallbackName != null && !lastUiName.equals(lastCallbackName)) {
                // runOnUiThread runs the block at once when called on the UI thread, and this
                // handler already runs there, so the label updates within the same tick.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("TAG", "_timerRunnable:   INSIDE IF name changed lastUIName=> " + lastUiName + " lastCallbackName =>" + lastCallbackName);

                        currentFileText.setText(lastCallbackName);
                        lastUiName = lastCallbackName;
                    }
                });
            }
            // The repost is outside the if, so the loop keeps going even when the name has not
            // changed.
            handler.postDelayed(this, 750);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Stops the timer chain while the screen is not visible; onStart schedules it again if the
        // multi-file task is still running.
        handler.removeCallbacks(nameUpdateRunnable);
    }

    /**
     * Showing the overlay sets FLAG_NOT_TOUCHABLE, so the whole window ignores touches, and
     * isDimmed makes back presses do nothing. Hiding it reverses each step and clears the window
     * flag last. The dim layer becomes GONE, but the progress bar only becomes INVISIBLE.
     */
    public static void setProgressVisible(ShreddingInProgressActivity instance, boolean isVisible) {
        if (isVisible) {
            instance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            instance.progressBarParent.setVisibility(View.VISIBLE);
            instance.dimmedBackground.setVisibility(View.VISIBLE);
            instance.isDimmed = true;
        } else {
            instance.progressBarParent.setVisibility(View.INVISIBLE);
            instance.dimmedBackground.setVisibility(View.GONE);
            instance.isDimmed = false;
            instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Fills the end-of-run summary. In overwrite mode the file-count row and its label are hidden
     * and only size and times are shown; otherwise the count is taken from stats.fileCount.
     */
    public static void populateStatistics(ShreddingInProgressActivity instance, ShreddingStatistics stats, ParcelableSettings shreddingDetails) {
        // The four value views are looked up on every call, so this works for any instance whose
        // layout holds these ids.
        TextView startTimeTextView = instance.findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_textview_value_start_time);
        TextView endTimeTextView = instance.findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_textview_value_end_time);
        TextView deletedFilesCountTextView = instance.findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_textview_value_deleted_files_count);
        TextView deletedFilesSizeTextView = instance.findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_textview_value_deleted_files_size);

        // startTime and endTime in stats are epoch milliseconds, wrapped in Date before
        // formatting.
        final String startTime = StringUtils.formatDate(new Date(stats.startTime));
        final String endTime = StringUtils.formatDate(new Date(stats.endTime));
        String deletedFilesCount;
        String deletedFilesSize;
        // deletedFilesCount is assigned only in the else branch and read only there, which
        // satisfies Java's definite-assignment rule.
        if (shreddingDetails.overwrite) {
            deletedFilesCountTextView.setVisibility(View.GONE);
            instance.findViewById(R.id.shreddinginprogressactivity_shreddingstatistics_screen_textview_label_deleted_files_count).setVisibility(View.GONE);
            // The size text is built in both branches, and the single setText after the if writes
            // it.
            deletedFilesSize = instance.storageHelper.formatSize(stats.size);
            startTimeTextView.setText(startTime);
            endTimeTextView.setText(endTime);
        } else {
            deletedFilesCount = String.valueOf(stats.fileCount);
            deletedFilesSize = instance.storageHelper.formatSize(stats.size);
            startTimeTextView.setText(startTime);
            endTimeTextView.setText(endTime);
            deletedFilesCountTextView.setText(deletedFilesCount);
        }
        deletedFilesSizeTextView.setText(deletedFilesSize);
    }

    /**
     * While the overlay is up, back does nothing. The single overwrite task is checked before the
     * multi-file one, and only when neither is running does the default back handling close the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (isDimmed)
            return;
        if (shredFileTask != null && !shredFileTask.finished) {
            showStopDialog();
        } else if (shredFilesTask != null && !shredFilesTask.finished) {
            showGoBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Its positive action sets cancelled and
     * also marks the task finished at once, so the next back press closes the screen rather than
     * asking again.
     */
    public final void showStopDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.title = getString(R.string.stop_empty_space_shreddig_title);
        builder.message = getString(R.string.stop_empty_space_shreddig_message);
        builder.cancelable = false;
        builder.positiveListener = new MessageDialog.DialogButtonListener() {
            @Override
            public void onButtonClick(MessageDialog dialog, View button, AppCompatEditText editText, TextView titleView) {
                // Posted to the UI thread so the flag changes and the finished checks in
                // onBackPressed happen on the same thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (shredFileTask != null && !shredFileTask.finished) {
                            shredFileTask.shredder.cancelled = true;
                            shredFileTask.finished = true;
                        }
                    }
                });
            }
        };
        DialogUtils.showDialog(builder);
    }

    /**
     * Unlike showStopDialog, this sets only cancelAll and leaves finished unchanged, then runs
     * ShredFlagRunnable with this screen. A back press before the task itself reports finishing
     * shows this dialog again.
     */
    public final void showGoBackDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.title = getString(R.string.file_shredding_go_back_clicked_alert_title);
        builder.message = getString(R.string.file_shredding_go_back_clicked_alert_message);
        builder.cancelable = false;
        builder.positiveListener = new MessageDialog.DialogButtonListener() {
            @Override
            public void onButtonClick(MessageDialog dialog, View button, AppCompatEditText editText, TextView titleView) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (shredFilesTask != null && !shredFilesTask.finished) {
                            shredFilesTask.shredder.cancelAll = true;
                            // The outer block already runs on the UI thread, so this nested
                            // runOnUiThread runs ShredFlagRunnable straight away, right after the
                            // flag is set.
                            runOnUiThread(new ShredFlagRunnable(ShreddingInProgressActivity.this));
                        }
                    }
                });
            }
        };
        DialogUtils.showDialog(builder);
    }


}
