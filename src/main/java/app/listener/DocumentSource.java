package app.listener;

import java.io.File;

/**
 * Wraps one of two sources, and each constructor sets only its own field, so the other stays null.
 */
public class DocumentSource {
    public a.k.a.a_2 document;
    public File file;

    public DocumentSource(a.k.a.a_2 document) {
        this.document = document;
    }

    public DocumentSource(File file) {
        this.file = file;
    }
}
