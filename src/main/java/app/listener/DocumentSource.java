/*
 * Points at a file through either a DocumentFile or a java.io.File; each constructor sets one and
 * leaves the other null.
 */
package app.listener;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

public class DocumentSource {
    public DocumentFile document;
    public File file;

    public DocumentSource(DocumentFile document) {
        this.document = document;
    }

    public DocumentSource(File file) {
        this.file = file;
    }
}
