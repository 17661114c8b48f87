package app.listener;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

public class ShredRequest {
    public DocumentFile document;
    public boolean directory;
    public File file;
    public int blockSize;
    public int passCount;
    public long size;

    /**
     * size takes the fileCount argument.
     */
    public ShredRequest(File file, DocumentFile document, long folderCount, long fileCount, int passCount, int blockSize) {
        this.file = file;
        this.size = fileCount;
        this.passCount = passCount;
        this.blockSize = blockSize;
        this.document = document;
    }
}
