package app.listener;

import java.io.File;

public class ShredTask {
    public a.k.a.a_2 document;
    public boolean enabled = false;
    public File file;
    /**
     * The -1 default is always replaced by the constructor argument.
     */
    public int index = -1;
    public String path;
    public int count;
    public int mode;

    /**
     * The parameter order differs from the field order; mode and count are both ints and easy to
     * swap.
     */
    public ShredTask(File file, a.k.a.a_2 document, boolean enabled, int index, String path, int mode, int count) {
        this.file = file;
        this.document = document;
        this.enabled = enabled;
        this.index = index;
        this.path = path;
        this.mode = mode;
        this.count = count;
    }
}
