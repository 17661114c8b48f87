/*
 * Orders files by bare name using case-sensitive String.compareTo, so "Zoo" sorts before "apple"
 * and parent folders play no part.
 */
package app.prefs;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File>
{
    public FileNameComparator(StorageHelper storageHelper)
    {
    }

    @Override
    public int compare(File o1, File o2)
    {
        return o1.getName().compareTo(o2.getName());
    }
}
