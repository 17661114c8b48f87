/*
 * One shredding entry, holding the item as a File or DocumentFile together with its path, an
 * enabled flag, an index, a mode and a count.
 */
package app.listener;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

public class ShredTask {
    public DocumentFile document;
    public boolean enabled = false;
    public File file;
    /**
     * The constructor always overwrites this -1 default and the false default of enabled.
     */
    public int index = -1;
    public String path;
    public int count;
    public int mode;

    public ShredTask(File file, DocumentFile document, boolean enabled, int index, String path, int mode, int count) {
        this.file = file;
        this.document = document;
        this.enabled = enabled;
        this.index = index;
        this.path = path;
        this.mode = mode;
        this.count = count;
    }
}
