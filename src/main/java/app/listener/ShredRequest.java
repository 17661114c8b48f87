/*
 * Describes one volume to shred: its File or DocumentFile, volume number and type, and its free
 * space as size.
 */
package app.listener;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

public class ShredRequest {
    public DocumentFile document;
    /**
     * Never set by the constructor, so it stays false unless assigned later.
     */
    public boolean directory;
    public File file;
    public int volumeType;
    public int volumeNumber;
    public long size;

    /**
     * size takes the free space; the total space is not kept.
     */
    public ShredRequest(File file, DocumentFile document, long totalSpace, long availableSpace, int volumeNumber, int volumeType) {
        this.file = file;
        this.size = availableSpace;
        this.volumeNumber = volumeNumber;
        this.volumeType = volumeType;
        this.document = document;
    }
}
