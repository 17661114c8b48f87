/*
 * Keeps just a display name and content Uri for one document.
 */
package app.listener;

import android.net.Uri;

public class DocumentEntry {
    public Uri contentUri;
    public String displayName;

    public DocumentEntry() {
    }

    /**
     * Of the seven arguments only displayName and contentUri are stored; the rest are dropped.
     */
    public DocumentEntry(String documentId, String mimeType, String displayName, long flags, int atmosLevel, long lastModified, Uri contentUri) {
        this.displayName = displayName;
        this.contentUri = contentUri;
    }
}
