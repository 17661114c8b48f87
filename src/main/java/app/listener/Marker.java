/*
 * Callback contract for a shredding run, reporting byte progress, per-item and per-file results,
 * the target being worked on, the file lists at start and end, and failures split into two calls.
 */
package app.listener;

import java.util.ArrayList;

/**
 * Receives what a Shredder reports while it runs; the calls come from its worker thread.
 */
public interface Marker {
    void onProgressChange(long total, long current, boolean error, boolean saf);

    void onWipeProgress(long written, long total, boolean error);

    void onOpFailure(Exception exception, String message, int cause);

    void onError(Exception exception, String message, int cause);

    void onItemProcessed(int done, int total, long bytes, String name);

    /**
     * files is a raw ArrayList, so implementations must cast its elements themselves.
     */
    void onFirstFile(int totalItems, ArrayList files);

    void onFinished(ArrayList files, long size);

    void onStoreLastTarget(String path, int volumeType);

    void onFileProcessed(String path, boolean done, boolean saf);

    void onTargetProcessed(String path, boolean done, int result);
}
