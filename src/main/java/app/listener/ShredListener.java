package app.listener;

public interface ShredListener {
    /**
     * Called for each overwrite pass, with the path being shredded and the current pass number.
     */
    void onPassProgress(String path, int pass);
}
