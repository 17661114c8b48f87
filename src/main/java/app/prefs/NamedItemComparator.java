/*
 * Orders document entries by displayName using case-sensitive String.compareTo; a null displayName
 * on either entry makes compare throw.
 */
package app.prefs;

import app.listener.DocumentEntry;

import java.util.Comparator;

public class NamedItemComparator implements Comparator<DocumentEntry>
{
    public NamedItemComparator(StorageHelper storageHelper)
    {
    }

    @Override
    public int compare(DocumentEntry o1, DocumentEntry o2)
    {
        return o1.displayName.compareTo(o2.displayName);
    }
}
