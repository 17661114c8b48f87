package app.listener;

import java.io.File;

public class ShredRequest {
    public a.k.a.a_2 document;
    public boolean directory;
    public File file;
    public int blockSize;
    public int passCount;
    public long size;

    /**
     * size takes the fileCount argument.
     */
    public ShredRequest(File file, a.k.a.a_2 document, long folderCount, long fileCount, int passCount, int blockSize) {
        this.file = file;
        this.size = fileCount;
        this.passCount = passCount;
        this.blockSize = blockSize;
        this.document = document;
    }
}
