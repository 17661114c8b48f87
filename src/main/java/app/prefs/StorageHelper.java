/*
 * Storage utilities: walking file and document-file trees, and measuring total and free space for
 * plain paths and for storage-access URIs. They also delete folders recursively, format byte
 * counts, map a path on a volume to a DocumentFile, list volume folders and ask the media scanner
 * to index a file. Only a weak reference to the context is held, so the methods that use it need
 * the context to still be alive when they run. The methods keep no other state and can be called
 * in any order.
 */
package app.prefs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStatVfs;

import androidx.documentfile.provider.DocumentFile;

import app.listener.DocumentSource;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class StorageHelper
{
    public WeakReference<Context> contextRef;

    public StorageHelper(Context con)
    {
        contextRef = new WeakReference<Context>(con);
    }

    //Appends every file below the first source (1 = file, 2 = document file) to the list, walking folders recursively
    public ArrayList<DocumentSource> collectChildrenRecursively(ArrayList<DocumentSource> sources, int sourceType)
    {
        // The list is changed in place and returned, and only its first element is expanded. Each
        // child is walked through a fresh one-element list, and that list, starting with the child
        // itself, is appended. For a root R holding file a and folder D with file b, the result is
        // [R, a, D, b]. An empty list or a source type other than 1 or 2 returns null.
        if (sourceType == 1)
        {
            if (sources.size() > 0)
            {
                File root = sources.get(0).file;
                if (root.isDirectory())
                {
                    File[] children = root.listFiles();
                    if (children != null && children.length > 0)
                    {
                        for (File child : children)
                        {
                            ArrayList<DocumentSource> childSources = collectChildrenRecursively(new ArrayList<>(Arrays.asList(new DocumentSource[]{new DocumentSource(child)})), sourceType);
                            if (childSources != null)
                            {
                                sources.addAll(childSources);
                            }
                        }
                    }
                }
                return sources;
            }
        }
        else if (sourceType == 2 && sources.size() > 0)
        {
            DocumentFile root = sources.get(0).document;
            if (root.isDirectory())
            {
                DocumentFile[] children = root.listFiles();
                if (children != null && children.length > 0)
                {
                    for (DocumentFile child : children)
                    {
                        ArrayList<DocumentSource> childSources = collectChildrenRecursively(new ArrayList<>(Arrays.asList(new DocumentSource[]{new DocumentSource(child)})), sourceType);
                        if (childSources != null)
                        {
                            sources.addAll(childSources);
                        }
                    }
                }
            }
            return sources;
        }

        return null;
    }

    public long getAvailableSpaceSaf(Uri root) throws ErrnoException, IOException
    {
        long availableSize = 0;

        // The URI is opened as given, while getTotalSpaceSaf first builds a document URI from the
        // tree. Available bytes are the block size times the blocks free to unprivileged callers.
        ParcelFileDescriptor d= contextRef.get().getContentResolver().openFileDescriptor(root, "r");
        if(d != null) {
            StructStatVfs stat = Os.fstatvfs(d.getFileDescriptor());
            d.close();

            availableSize = stat.f_bsize * stat.f_bavail;
        }

        return availableSize;
    }

    public long getTotalSpaceSaf(Uri root) throws ErrnoException, IOException
    {
        long totalSize = 0;
        // buildDocumentUriUsingTree with the tree's own document id gives the URI of the tree
        // root, which the resolver can open.
        Uri uri = DocumentsContract.buildDocumentUriUsingTree(root, DocumentsContract.getTreeDocumentId(root));
        ParcelFileDescriptor d = contextRef.get().getContentResolver().openFileDescriptor(uri, "r");

        if(d != null)
        {
            StructStatVfs stat = Os.fstatvfs(d.getFileDescriptor());
            d.close();

            totalSize = stat.f_bsize * stat.f_blocks;
        }

        return totalSize;
    }

    public static void closeQuietly(AutoCloseable closeable)
    {
        // A null argument does nothing. Runtime exceptions from close propagate, and checked ones
        // such as IOException are swallowed.
        try
        {
            if (closeable != null)
            {
                closeable.close();
            }
        }
        catch (final RuntimeException rethrown)
        {
            throw rethrown;
        }
        catch (final Exception ignored)
        {
        }
    }

    public boolean deleteRecursively(File fileOrDirectory)
    {
        // Children are deleted depth first, and the walk stops at the first child that fails.
        // After each success the folder's own delete is tried again, which can succeed only once
        // the folder is empty, in effect after the last child. The value returned is then that
        // child's result. An empty folder or a plain file is deleted directly.
        if (fileOrDirectory.isDirectory())
        {
            File[] children = fileOrDirectory.listFiles();
            if(children != null && children.length>0)
            {
                boolean result = true;
                for (File child : children)
                {
                    result =  deleteRecursively(child);
                    if(result) {
                        fileOrDirectory.delete();
                    } else {
                        return result;
                    }
                }
                return result;
            } else {
                return fileOrDirectory.delete();
            }
        }

        return fileOrDirectory.delete();
    }

    public String formatSize(long size)
    {
        String suffix;
        double dsize;

        // Each bound is strict, so exactly 1024 prints as "1024.00 B" and 1536 as "1.50 KB". The
        // final multiply by 1024L is done in long, so the TB bound does not overflow int.
        if (size > 1024 * 1024 * 1024 * 1024L)
        {
            dsize = (double) size / (1024 * 1024 * 1024 * 1024L);
            suffix = "TB";
        }
        else if (size > 1024 * 1024 * 1024)
        {
            dsize = (double) size / (1024 * 1024 * 1024);
            suffix = "GB";
        }
        else if (size > 1024 * 1024)
        {
            dsize = (double) size / (1024 * 1024);
            suffix = "MB";
        }
        else if (size > 1024)
        {
            dsize = (double) size / 1024;
            suffix = "KB";
        }
        else
        {
            dsize = size;
            suffix = "B";
        }

        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f %s", dsize, suffix);
    }

    //This method Converts Document Trees to Document Files.
    public DocumentFile getDocumentFile(File file, Uri documentTreeName)
    {
        //IN THIS METHOD WE MANIPULATE THE FILES SO THAT WE CAN GET DOCUMENT FILES
        DocumentFile DocumentFileOfFile=null;
        // Splitting "/storage/VOL/Music/a.mp3" on '/' gives ["", "storage", "VOL", "Music",
        // "a.mp3"], and the parts from index 3 on, here "Music/a.mp3", are the path inside the
        // volume. Exactly three parts, as in "/storage/VOL", is the volume root and maps to the
        // tree itself. Fewer parts return null.
        String strk = file.getAbsolutePath();
        StringBuilder filePathBuilder = new StringBuilder();
        String[] strr = strk.split("/");
        String trimmedString ="";
        if (strr.length > 3)
        {
            for (int i = 3; i < strr.length; i++)
            {
                filePathBuilder.append(strr[i]).append("/");
            }
            trimmedString = filePathBuilder.toString();
            trimmedString = trimmedString.substring(0, trimmedString.length()-1);

            DocumentFile docTree = DocumentFile.fromTreeUri(contextRef.get(), documentTreeName);
            Uri uri = docTree.getUri();

            String newPath = uri.toString();
            // Uri.encode also turns each '/' into %2F, so "Music/a.mp3" is appended to the root
            // URI string as "Music%2Fa.mp3".
            String appendedPath = newPath + Uri.encode(trimmedString);
            //don't forget to encode your varible
            DocumentFileOfFile = DocumentFile.fromTreeUri(contextRef.get(), Uri.parse(appendedPath));
        }
        else if (strr.length == 3)
        {
            //ITS A ROOT FOLDER
            DocumentFileOfFile = DocumentFile.fromTreeUri(contextRef.get(), documentTreeName);
        }

        return DocumentFileOfFile;
    }


    public ArrayList<File> getStorageRoots()
{
    ArrayList<File> listOfDrives = new ArrayList<File>();

    File storageDir = new File("storage");

    File[] storageDirs = storageDir.listFiles();

    if(storageDirs != null)
    {
        // Entries named emulated, self, primary and sdcard are skipped, and of the rest only
        // readable ones are kept. A null listing, when the folder is missing or cannot be read,
        // gives an empty list.
        for (File file : storageDirs)
        {
            String fileName = file.getName();

            //Lets check the folders are not emulated,self,primary or sdcard first level absolute folders
            if(fileName.equals("emulated") || fileName.equals("self") || fileName.equals("primary") || fileName.equals("sdcard"))
            {
                continue;
            }
            else
            {
                if(file.canRead())
                {
                    listOfDrives.add(file);
                }
            }
        }
    }

    return listOfDrives;
}


    public long getTotalSpace(String pathNameExample)
    {
        File root = new File(pathNameExample);

        // StatFs describes the file system that holds the path. Total bytes are the block count
        // times the block size, both long, so large volumes do not overflow.
        StatFs stat = new StatFs(root.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long totalSize = totalBlocks*blockSize;

        return totalSize;
    }

    public long getAvailableSpace(String pathNameExample)
    {
        File root = new File(pathNameExample);

        StatFs stat = new StatFs(root.getPath());
        long blockSize = stat.getBlockSizeLong();
        // Available blocks are those free for apps to use, which can be fewer than all free
        // blocks.
        long availableBlocks = stat.getAvailableBlocksLong();
        long availableSize = availableBlocks*blockSize;

        return availableSize;
    }

    public void scanMedia(File file)
    {
        // No MIME types and no completion callback are passed, so the scan runs without reporting
        // back.
        MediaScannerConnection.scanFile(contextRef.get(), new String[] { file.getAbsolutePath() }, null, null); 
    }

}
