/*
 * Overwrites and then deletes files and folders, and fills a folder's free space, working either
 * on java.io.File paths or on Storage Access Framework DocumentFile trees. shredList is the entry
 * point for a selection: it resets the shared counters, counts every item through StorageHelper,
 * then walks each root through shredFileList or shredDocumentList, which recurse into directories
 * and hand each regular file to shredFile. shredFile runs the overwritePattern and overwriteRandom
 * passes chosen by shredType, then renames and deletes the file. shredTarget fills a folder's free
 * space with 1 MiB temporary files, overwrites them in place and finally removes the folder's
 * direct contents. Progress, errors and completion go to the optional Marker listener, and the
 * public cancelAll and cancelled flags are polled between items and blocks.
 */
package app.prefs;

import android.content.Context;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import app.listener.DocumentSource;
import app.listener.Marker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

/**
 * Holds per-run state in public fields; shredList and shredTarget reset the fields they use when
 * they start, so one instance can drive successive runs.
 */
public class Shredder {

    /**
     * Thrown by shredFile when its target is missing or is a directory, both before overwriting
     * and again before the rename-and-delete step.
     */
    public static class FileMissingException extends Exception {
        public FileMissingException(String message) {
            super(message);
        }
    }

    /**
     * Thrown by shredTarget when the root exists but is not a directory.
     */
    public static class NotDirectoryException extends Exception {
        public NotDirectoryException(String message) {
            super(message);
        }
    }

    /**
     * Thrown by shredFile when shredType is 0; every other value selects some overwrite sequence.
     */
    public static class ShreddingTypeException extends Exception {
        public ShreddingTypeException(String message) {
            super(message);
        }
    }

    /**
     * Polled by shredFileList and shredDocumentList on entry, by shredFileList after each child
     * and by shredList after each root; shredList sets it back to false when a run starts, so it
     * only has effect when set during a run.
     */
    public boolean cancelAll;
    /**
     * Polled before each free-space block in shredTarget and before its tail file; shredTarget
     * resets it to false when it starts.
     */
    public boolean cancelled = false;
    /**
     * Running sum of length() over each shredded file and each removed directory in the current
     * shredList run; passed to reportItem and onFinished.
     */
    public long bytesDone = 0;
    /**
     * Count of files shredded and directories removed so far in the current shredList run.
     */
    public int doneItems = 0;
    /**
     * Held weakly so this object does not keep the context alive; every ContentResolver access
     * goes through get().
     */
    public WeakReference<Context> contextRef;
    public StorageHelper fileUtil;
    /**
     * Optional; every report goes through a null check, so a null listener just silences the
     * callbacks.
     */
    public Marker listener;
    /**
     * Set by shredList to the size of what collectChildrenRecursively returns for all roots,
     * before any shredding begins.
     */
    public int totalItems = 0;

    /**
     * StorageHelper is built from the strong reference while it is in hand; later ContentResolver
     * access goes through contextRef.
     */
    public Shredder(Context ctx, Marker listener) {
        contextRef = new WeakReference<>(ctx);
        this.listener = listener;
        fileUtil = new StorageHelper(ctx);
    }

    /**
     * Looks only at the direct cause: true when it is an ErrnoException whose errno is EDQUOT or
     * ENOSPC, so a wrapped quota or no-space error from an output stream counts, while any other
     * IOException, or one with no cause, gives false.
     */
    public final boolean isOutOfSpace(Exception ex) {
        ErrnoException errnoExcep;
        Throwable cause = ex.getCause();
        if (cause == null || !(cause instanceof ErrnoException)) {
            errnoExcep = null;
        } else {
            errnoExcep = (ErrnoException) cause;
        }
        if (errnoExcep == null) {
            return false;
        }
        return errnoExcep.errno == OsConstants.EDQUOT || errnoExcep.errno == OsConstants.ENOSPC;
    }

    /**
     * Deletes the direct children of a DocumentFile directory and then the directory itself,
     * reporting one progress step per child with error set when that delete returned false, and a
     * final step where current equals total. An empty or unlistable directory is left in place
     * with no report; a missing path or a plain file does nothing.
     */
    public void deleteDocumentTree(DocumentFile path, boolean saf) {
        if (path.exists() && path.isDirectory()) {
            DocumentFile[] childs = path.listFiles();
            if (childs == null || childs.length <= 0) {
                return;
            }
            for (int i = 0; i < childs.length; i++) {
                boolean success = childs[i].delete();
                // current is the zero-based index before the deletion, so with 3 children the
                // steps are 0, 1, 2 and then 3 after the directory itself.
                reportProgress(childs.length, i, !success, saf);
            }
            path.delete();
            reportProgress(childs.length, childs.length, false, saf);
        }
    }

    /**
     * Same flow as deleteDocumentTree for java.io.File. File.delete does not remove a directory
     * that still has entries, so among the children only files and empty subdirectories go away,
     * and the root itself only if everything below it did.
     */
    public void deleteTree(File path, boolean saf) {
        if (path.exists() && path.isDirectory()) {
            File[] childs = path.listFiles();
            if (childs == null || childs.length <= 0) {
                return;
            }
            for (int i = 0; i < childs.length; i++) {
                boolean success = childs[i].delete();
                reportProgress(childs.length, i, !success, saf);
            }
            path.delete();
            reportProgress(childs.length, childs.length, false, saf);
        }
    }

    /**
     * Builds a 25-character name, each character drawn uniformly from the 63-symbol alphabet below
     * with a fresh java.util.Random; shredFile uses these as rename targets.
     */
    public final String randomName() {
        StringBuilder fileName = new StringBuilder();
        Random rand = new Random();
        String seed = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
        for (int i = 0; i < 25; i++) {
            char currentC = seed.charAt(rand.nextInt(seed.length()));
            fileName.append(Character.valueOf(currentC));
        }
        return fileName.toString();
    }

    /**
     * Returns a new array of len bytes all equal to value. Example: len 23 gives unroll 2 and
     * remaining 3, so the first loop fills indexes 0 to 19 and the second fills 20 to 22; len 0
     * gives an empty array.
     */
    public final byte[] fillBuffer(byte value, int len) {
        int unroll = len / 10;
        int remaining = len % 10;
        byte[] array = new byte[len];
        // Fill ten bytes per step, then the tail that does not make a full step
        for (int i = 0; i < unroll * 10; i += 10) {
            array[i] = value;
            array[i + 1] = value;
            array[i + 2] = value;
            array[i + 3] = value;
            array[i + 4] = value;
            array[i + 5] = value;
            array[i + 6] = value;
            array[i + 7] = value;
            array[i + 8] = value;
            array[i + 9] = value;
        }
        for (int i2 = 0; i2 < remaining; i2++) {
            array[unroll * 10 + i2] = value;
        }
        return array;
    }

    /**
     * The report helpers below forward to the listener only when one is set, so callers need no
     * null check of their own.
     */
    public void reportProgress(long total, long current, boolean error, boolean saf) {
        if (this.listener != null) {
            this.listener.onProgressChange(total, current, error, saf);
        }
    }

    public void reportWipeProgress(long written, long total, boolean error) {
        if (this.listener != null) {
            this.listener.onWipeProgress(written, total, error);
        }
    }

    public void reportFailure(Exception exception, String message, int cause) {
        if (this.listener != null) {
            this.listener.onOpFailure(exception, message, cause);
        }
    }

    public void reportError(Exception exception, String message, int cause) {
        if (this.listener != null) {
            this.listener.onError(exception, message, cause);
        }
    }

    public void reportItem(int done, int total, long bytes, String name) {
        if (this.listener != null) {
            this.listener.onItemProcessed(done, total, bytes, name);
        }
    }

    /**
     * Recursive walk over a DocumentFile tree that only looks at paths.get(0). A file is shredded,
     * renamed, deleted and counted; a directory is descended child by child, each in its own
     * one-element list, and what that call returns is appended to paths, so the result holds the
     * root followed by every entry visited below it. Returns null when cancelAll is set or the
     * list is empty, and such children are then not appended.
     */
    public final ArrayList<DocumentFile> shredDocumentList(ArrayList<DocumentFile> paths, int shredType) throws FileMissingException, ShreddingTypeException, IOException {
        if (this.cancelAll) {
            return null;
        }
        if (paths.size() <= 0) {
            return null;
        }
        DocumentFile targetPath = paths.get(0);
        if (targetPath.isDirectory()) {
            DocumentFile[] childs = targetPath.listFiles();
            if (childs != null && childs.length > 0) {
                DocumentFile[] arr$ = childs;
                for (DocumentFile child : arr$) {
                    // A fresh list per child keeps get(0) pointing at that child in the recursive
                    // call; the list returned is that same object, grown with the child's
                    // descendants.
                    ArrayList<DocumentFile> newchild = new ArrayList<>(Arrays.asList(child));
                    ArrayList<DocumentFile> result = shredDocumentList(newchild, shredType);
                    // Directories left empty after shredding are removed as well
                    if (child.exists() && child.isDirectory() && child.listFiles() != null && child.listFiles().length < 1) {
                        this.bytesDone += child.length();
                        child.delete();
                        this.doneItems++;
                        reportItem(this.doneItems, this.totalItems, this.bytesDone, child.getName());
                    }
                    if (result != null) {
                        paths.addAll(result);
                    }
                }
            }
        } else {
            String filename = targetPath.getName();
            // Reported once before shredding with the old counters so the current name is known,
            // then again after with doneItems and bytesDone advanced.
            reportItem(this.doneItems, this.totalItems, this.bytesDone, filename);
            // bytesDone grows by the file size before shredFile runs, so if shredFile throws, the
            // size is already counted while doneItems is not.
            this.bytesDone += targetPath.length();
            // saf false selects the DocumentFile branch of shredFile, and rename_before_deletion
            // false makes it rename and delete the file after overwriting.
            shredFile(null, targetPath, shredType, false, false);
            this.doneItems++;
            reportItem(this.doneItems, this.totalItems, this.bytesDone, filename);
        }
        return paths;
    }

    /**
     * File counterpart of shredDocumentList with two differences: cancelAll is also checked after
     * each child so a cancel stops the loop mid-directory, and every child that is a directory is
     * passed to delete after its recursion without an emptiness check.
     */
    public final ArrayList<File> shredFileList(ArrayList<File> paths, int shredType) throws FileMissingException, ShreddingTypeException, IOException {
        if (this.cancelAll) {
            return null;
        }
        if (paths.size() <= 0) {
            return null;
        }
        File targetPath = paths.get(0);
        if (targetPath.isDirectory()) {
            File[] childs = targetPath.listFiles();
            if (childs != null && childs.length > 0) {
                File[] arr$ = childs;
                for (File child : arr$) {
                    ArrayList<File> newchild = new ArrayList<>(Arrays.asList(child));
                    ArrayList<File> result = shredFileList(newchild, shredType);
                    // The recursion has emptied the subdirectory only if every entry in it was
                    // removed; File.delete leaves a non-empty one in place, and the counter and
                    // report below advance whatever delete returns.
                    if (child.isDirectory()) {
                        this.bytesDone += child.length();
                        child.delete();
                        this.doneItems++;
                        reportItem(this.doneItems, this.totalItems, this.bytesDone, child.getName());
                    }
                    if (result != null) {
                        paths.addAll(result);
                    }
                    if (this.cancelAll) {
                        break;
                    }
                }
            }
        } else {
            String filename = targetPath.getName();
            reportItem(this.doneItems, this.totalItems, this.bytesDone, filename);
            this.bytesDone += targetPath.length();
            // saf true selects the java.io.File branch of shredFile; false for
            // rename_before_deletion means rename, then delete.
            shredFile(targetPath, null, shredType, true, false);
            this.doneItems++;
            reportItem(this.doneItems, this.totalItems, this.bytesDone, filename);
        }
        return paths;
    }

    /**
     * Entry point for a user selection. type 1 shreds each DocumentSource.file with shredFileList
     * and type 2 each DocumentSource.document with shredDocumentList; any other type, or a null or
     * empty list, returns 0 without touching state. Returns the number of entries in the combined
     * walk lists, each root plus every entry visited below it, e.g. one folder holding two files
     * gives 3.
     */
    public int shredList(ArrayList<DocumentSource> paths, int shredType, int type) throws FileMissingException, ShreddingTypeException, IOException {
        switch (type) {
            case 1:
                if (paths != null && paths.size() >= 1) {
                    // Counters and the cancel flag are reset before counting so totalItems covers
                    // only this run.
                    this.cancelAll = false;
                    this.totalItems = 0;
                    this.doneItems = 0;
                    this.bytesDone = 0L;
                    // Gathers every item under all roots up front; only its size and the list
                    // itself are used, for totalItems and onFinished.
                    ArrayList allitems = new ArrayList<>();
                    Iterator<DocumentSource> it = paths.iterator();
                    while (it.hasNext()) {
                        DocumentSource item = it.next();
                        ArrayList<DocumentSource> newitem = new ArrayList<>(Arrays.asList(item));
                        allitems.addAll(this.fileUtil.collectChildrenRecursively(newitem, type));
                    }
                    this.totalItems = allitems.size();
                    ArrayList<File> results = new ArrayList<>();
                    if (paths.size() > 0) {
                        int totalitems = this.totalItems;
                        if (this.listener != null) {
                            // onFirstFile receives the total and the roots before any file is
                            // touched.
                            this.listener.onFirstFile(totalitems, paths);
                        }
                        for (int pos = 0, s = paths.size(); pos < s; pos++) {
                            DocumentSource item2 = paths.get(pos);
                            File targetPath = item2.file;
                            ArrayList<File> newArr2 = new ArrayList<>(Arrays.asList(targetPath));
                            // newArr2 is grown in place by shredFileList, so it is what gets added
                            // to results below even though the return value is ignored.
                            shredFileList(newArr2, shredType);
                            // The root itself is removed here only when it is a directory the walk
                            // left empty; a root that is a file was already deleted by shredFile.
                            if (targetPath.isDirectory() && targetPath.listFiles() != null && targetPath.listFiles().length < 1) {
                                this.bytesDone += targetPath.length();
                                targetPath.delete();
                                this.doneItems++;
                                reportItem(this.doneItems, this.totalItems, this.bytesDone, targetPath.getName());
                            }
                            results.addAll(newArr2);
                            if (this.cancelAll) {
                                // Cause 7 marks a user cancel; shredTarget uses the same code
                                // through reportError.
                                reportFailure(null, "User Cancel The Process", 7);
                                break;
                            }
                        }
                        // bytesDone here is the sum of sizes shredded or removed in this run,
                        // passed to onFinished as the volume total.
                        long volumeSize = this.bytesDone;
                        if (this.listener != null) {
                            this.listener.onFinished(allitems, volumeSize);
                        }
                    }
                    return results.size();
                }
                break;
            // Same flow as case 1, but over DocumentSource.document with shredDocumentList.
            case 2:
                if (paths != null && paths.size() >= 1) {
                    this.cancelAll = false;
                    this.totalItems = 0;
                    this.doneItems = 0;
                    this.bytesDone = 0L;
                    ArrayList allitems2 = new ArrayList<>();
                    Iterator<DocumentSource> it2 = paths.iterator();
                    while (it2.hasNext()) {
                        DocumentSource item3 = it2.next();
                        ArrayList<DocumentSource> newitem2 = new ArrayList<>(Arrays.asList(item3));
                        allitems2.addAll(this.fileUtil.collectChildrenRecursively(newitem2, type));
                    }
                    this.totalItems = allitems2.size();
                    ArrayList<DocumentFile> results2 = new ArrayList<>();
                    if (paths.size() > 0) {
                        int totalitems2 = this.totalItems;
                        if (this.listener != null) {
                            this.listener.onFirstFile(totalitems2, paths);
                        }
                        for (int pos2 = 0, s2 = paths.size(); pos2 < s2; pos2++) {
                            DocumentSource item4 = paths.get(pos2);
                            DocumentFile targetPath2 = item4.document;
                            ArrayList<DocumentFile> newArr4 = new ArrayList<>(Arrays.asList(targetPath2));
                            shredDocumentList(newArr4, shredType);
                            if (targetPath2.isDirectory() && targetPath2.listFiles() != null && targetPath2.listFiles().length < 1) {
                                this.bytesDone += targetPath2.length();
                                targetPath2.delete();
                                this.doneItems++;
                                reportItem(this.doneItems, this.totalItems, this.bytesDone, targetPath2.getName());
                            }
                            results2.addAll(newArr4);
                            if (this.cancelAll) {
                                reportFailure(null, "User Cancel The Process", 7);
                                break;
                            }
                        }
                        long volumeSize2 = this.bytesDone;
                        if (this.listener != null) {
                            this.listener.onFinished(allitems2, volumeSize2);
                        }
                    }
                    return results2.size();
                }
                break;
        }
        // Reached for any type other than 1 or 2, and for a null or empty list.
        return 0;
    }

    /**
     * Fills the free space of the given folder with temporary files, shreds them and removes them again.
     */
    public void shredTarget(DocumentSource root, int shredType, int shredSourceType, int rootType) throws FileMissingException, NotDirectoryException, ShreddingTypeException, IOException {
        // rootType 1 works on root.file through java.io, rootType 2 on root.document through the
        // ContentResolver, and other values do nothing; both cases throw FileNotFoundException for
        // a missing root.
        switch (rootType) {
            case 1:
                File filedocumentuRoot = root.file;
                if (!filedocumentuRoot.exists()) {
                    throw new FileNotFoundException("Given root folder is not exist!");
                }
                if (!filedocumentuRoot.isDirectory()) {
                    throw new NotDirectoryException("Given path is not a directoy!");
                }
                String rootPath = filedocumentuRoot.getAbsolutePath();
                if (this.listener != null) {
                    // The target is stored before any writing starts.
                    this.listener.onStoreLastTarget(rootPath, shredSourceType);
                }
                this.cancelled = false;
                // Block count and tail come from the free space read once here. Example: 5 MiB
                // plus 300000 bytes free gives noBlocks 5 and skipBlocks 300000.
                long available = this.fileUtil.getAvailableSpace(filedocumentuRoot.getAbsolutePath());
                long noBlocks = available / 1048576;
                long skipBlocks = available % 1048576;
                boolean write_failed = false;
                // One 1 MiB buffer with every bit of every byte set is built once and reused for
                // each block file.
                byte[] randomBytes = fillBuffer((byte) -1, 1048576);
                int i = 0;
                while (true) {
                    if (i < noBlocks) {
                        if (this.cancelled) {
                            reportError(null, "User cancel the process", 7);
                            break;
                        }
                        // %5d pads with spaces, which are then replaced by zeros, e.g. i 7 gives
                        // temp00007.bin.
                        String name = String.format("temp%5d.bin", Integer.valueOf(i)).replace(' ', '0');
                        File outfile = new File(filedocumentuRoot.getAbsolutePath() + File.separator + name);
                        try (OutputStream theFile = new FileOutputStream(outfile)) {
                            theFile.write(randomBytes);
                            theFile.flush();
                            theFile.close();
                            // true for rename_before_deletion overwrites the block file in place
                            // but keeps it, so it goes on occupying its megabyte until deleteTree
                            // runs at the end.
                            shredFile(outfile, null, shredType, true, true);
                            // Progress counts whole megabytes written; a failure reports only the
                            // blocks completed before it.
                            reportWipeProgress((i + 1) * 1048576L, available, false);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            reportWipeProgress(i * 1048576L, available, true);
                            throw e;
                        } catch (FileMissingException e) {
                            e.printStackTrace();
                            throw e;
                        } catch (ShreddingTypeException e) {
                            e.printStackTrace();
                            throw e;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Only a quota or no-space error counts as the expected end of the
                            // fill; any other IOException is reported with error set and rethrown.
                            if (!isOutOfSpace(e)) {
                                reportWipeProgress(i * 1048576L, available, true);
                                throw e;
                            }
                            // The volume is full, so the free space has been covered
                            reportWipeProgress(available, available, false);
                            write_failed = true;
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                // The tail file is skipped after a full-volume stop or a cancel, and when the
                // remainder is 102400 bytes or less; otherwise it holds the remainder minus 102400
                // bytes, e.g. 300000 gives a 197600-byte file named temp00005 with no extension.
                if (!write_failed && !this.cancelled && skipBlocks > 102400) {
                    byte[] buffer = fillBuffer((byte) -1, (int) (skipBlocks - 102400));
                    String name2 = String.format("temp%5d", Long.valueOf(noBlocks)).replace(' ', '0');
                    File outfile2 = new File(filedocumentuRoot.getAbsolutePath() + File.separator + name2);
                    try (OutputStream theFile2 = new FileOutputStream(outfile2)) {
                        theFile2.write(buffer);
                        theFile2.flush();
                        theFile2.close();
                        shredFile(outfile2, null, shredType, true, true);
                        this.fileUtil.scanMedia(outfile2);
                        reportWipeProgress(available, available, false);
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        if (!isOutOfSpace(e2)) {
                            throw e2;
                        }
                    }
                }
                // Removes every entry directly under the root, the temp files among them, and then
                // attempts the root itself.
                deleteTree(filedocumentuRoot, false);
                String rootPath2 = filedocumentuRoot.getAbsolutePath();
                if (this.listener == null) {
                    return;
                }
                // Reported as processed with success true and code 0 whenever the method gets this
                // far.
                this.listener.onTargetProcessed(rootPath2, true, 0);
                return;
            case 2:
                DocumentFile targetPath = root.document;
                String rootPath3 = targetPath.getUri().toString();
                if (!targetPath.exists()) {
                    throw new FileNotFoundException("Given root folder is not exist!");
                }
                if (!targetPath.isDirectory()) {
                    throw new NotDirectoryException("Given path is not a directoy!");
                }
                if (this.listener != null) {
                    this.listener.onStoreLastTarget(rootPath3, shredSourceType);
                }
                this.cancelled = false;
                long available2;
                try {
                    // SAF volumes are queried by Uri; any failure ends the wipe with cause 2
                    // before a file is created.
                    available2 = this.fileUtil.getAvailableSpaceSaf(targetPath.getUri());
                } catch (Exception exception) {
                    reportError(exception, "Coldnt Calculate Free Space Of Volume", 2);
                    return;
                }
                // Same 1 MiB split into blocks and tail as in rootType 1.
                long noBlocks2 = available2 / 1048576;
                long skipBlocks2 = available2 % 1048576;
                boolean write_failed2 = false;
                byte[] randomBytes2 = fillBuffer((byte) -1, 1048576);
                for (int i2 = 0; i2 < noBlocks2; i2++) {
                    if (this.cancelled) {
                        reportError(null, "User cancel the process", 7);
                        break;
                    }
                    String name3 = String.format("temp%5d.bin", Integer.valueOf(i2)).replace(' ', '0');
                    // Each block is created through the DocumentFile API with a generic binary
                    // MIME type.
                    DocumentFile outfile3 = targetPath.createFile("application/octet-stream", name3);
                    try (OutputStream output = this.contextRef.get().getContentResolver().openOutputStream(outfile3.getUri())) {
                        // ContentResolver.openOutputStream can return null; that ends the block
                        // loop with an error report.
                        if (output == null) {
                            reportError(null, "Cant open the outputstream to write", 2);
                            break;
                        }
                        output.write(randomBytes2);
                        output.flush();
                        output.close();
                        // saf false with rename_before_deletion true overwrites through the
                        // ContentResolver and keeps the document.
                        shredFile(null, outfile3, shredType, false, true);
                        reportWipeProgress((i2 + 1) * 1048576L, available2, false);
                    } catch (FileNotFoundException e3) {
                        e3.printStackTrace();
                        reportWipeProgress(i2 * 1048576L, available2, true);
                        throw e3;
                    } catch (FileMissingException e3) {
                        e3.printStackTrace();
                        throw e3;
                    } catch (ShreddingTypeException e3) {
                        e3.printStackTrace();
                        throw e3;
                    } catch (IOException e3) {
                        e3.printStackTrace();
                        if (!isOutOfSpace(e3)) {
                            reportWipeProgress(i2 * 1048576L, available2, true);
                            throw e3;
                        }
                        reportWipeProgress(available2, available2, false);
                        write_failed2 = true;
                        break;
                    }
                }
                // Same tail rule as rootType 1: only after an uncancelled fill that did not run
                // out of space, and only for a remainder above 102400 bytes.
                if (!write_failed2 && !this.cancelled && skipBlocks2 > 102400) {
                    byte[] buffer2 = fillBuffer((byte) -1, (int) (skipBlocks2 - 102400));
                    String name4 = String.format("temp%5d", Long.valueOf(noBlocks2)).replace(' ', '0');
                    DocumentFile outfile4 = targetPath.createFile("application/octet-stream", name4);
                    try (OutputStream output2 = this.contextRef.get().getContentResolver().openOutputStream(outfile4.getUri())) {
                        output2.write(buffer2);
                        output2.flush();
                        output2.close();
                        shredFile(null, outfile4, shredType, false, true);
                        reportWipeProgress(available2, available2, false);
                    } catch (FileNotFoundException e4) {
                        e4.printStackTrace();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                        if (!isOutOfSpace(e4)) {
                            throw e4;
                        }
                    }
                }
                // Removes the direct children of the target through DocumentFile, then the target
                // itself.
                deleteDocumentTree(targetPath, false);
                String rootPath4 = targetPath.getUri().toString();
                if (this.listener != null) {
                    this.listener.onTargetProcessed(rootPath4, true, 0);
                    return;
                }
                return;
            default:
        }
    }

    /**
     * Overwrites the whole file with the given byte pattern, repeated as often as needed.
     */
    public final void overwritePattern(File path, DocumentFile documentFile, byte[] byteArray, boolean saf) throws IOException {
        // Here saf true means the java.io.File argument is used and false the DocumentFile; the
        // chosen one must be non-null.
        if (!(saf ? path != null : documentFile != null)) {
            throw new IllegalArgumentException("Given parameters do not mathcing");
        }
        // An empty pattern is refused since there is no byte to repeat.
        if (byteArray.length < 1) {
            throw new IOException("byteArray is null");
        }
        // Size is read up front, and exactly this many bytes are written from the start of the
        // file.
        long size = saf ? path.length() : documentFile.length();
        // A missing target or a directory makes the whole method do nothing.
        if (saf ? path.exists() && !path.isDirectory() : documentFile.exists() && !documentFile.isDirectory()) {
            OutputStream os;
            if (saf) {
                // A RandomAccessFile in rw mode does not truncate, so its channel stream writes
                // from position 0 over the existing bytes.
                os = Channels.newOutputStream(new RandomAccessFile(path, "rw").getChannel());
            } else {
                os = this.contextRef.get().getContentResolver().openOutputStream(documentFile.getUri(), "rw");
            }
            try {
                long noBlocks = size / 1048576;
                int skipBlocks = (int) (size % 1048576);
                long written = 0;
                // Files of at least 1 MiB get a reusable buffer of whole pattern repeats; smaller
                // files get one buffer of exactly size bytes.
                if (noBlocks > 0) {
                    byte[] dataBuffer = byteArray;
                    int len = 1048576;
                    if (byteArray.length > 1048576) {
                        len = byteArray.length;
                    } else if (byteArray.length == 1) {
                        dataBuffer = fillBuffer(byteArray[0], 1048576);
                    } else {
                        // The buffer is cut to the largest multiple of the pattern length not
                        // above 1 MiB so each write starts on a pattern boundary, e.g. a 3-byte
                        // pattern gives len 1048575.
                        len = (1048576 / byteArray.length) * byteArray.length;
                        dataBuffer = new byte[len];
                        for (int i = 0; i < len; i++) {
                            dataBuffer[i] = byteArray[i % byteArray.length];
                        }
                    }
                    // Full buffers are written while at least len bytes remain, then the partial
                    // remainder; e.g. size 2.5 MiB with a one-byte pattern writes two 1048576-byte
                    // buffers and then 524288 bytes.
                    while (size - written >= len) {
                        os.write(dataBuffer);
                        written += len;
                    }
                    os.write(dataBuffer, 0, (int) (size - written));
                } else {
                    // Below 1 MiB the pattern is laid out over exactly size bytes; size 0 writes
                    // nothing.
                    byte[] dataBuffer2 = new byte[skipBlocks];
                    for (int i2 = 0; i2 < skipBlocks; i2++) {
                        dataBuffer2[i2] = byteArray[i2 % byteArray.length];
                    }
                    os.write(dataBuffer2, 0, skipBlocks);
                }
            } catch (Throwable th) {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Overwrites the whole file with random bytes.
     */
    public final void overwriteRandom(File path, DocumentFile documentFile, boolean saf) throws IOException {
        if (!(saf ? path != null : documentFile != null)) {
            throw new IllegalArgumentException("Given parameters do not mathcing");
        }
        long size = saf ? path.length() : documentFile.length();
        if (saf ? path.exists() && !path.isDirectory() : documentFile.exists() && !documentFile.isDirectory()) {
            // Same block split as overwritePattern: full 1 MiB blocks, then skipBlocks trailing
            // bytes, e.g. 2500000 bytes gives 2 blocks and 402848 trailing bytes.
            long noBlocks = size / 1048576;
            int skipBlocks = (int) (size % 1048576);
            byte[] dataBuffer = new byte[1048576];
            OutputStream os;
            if (saf) {
                os = Channels.newOutputStream(new RandomAccessFile(path, "rw").getChannel());
            } else {
                os = this.contextRef.get().getContentResolver().openOutputStream(documentFile.getUri(), "rw");
            }
            try {
                int j = 0;
                if (noBlocks > 0) {
                    while (j < noBlocks) {
                        // Each block gets a freshly allocated array and a new java.util.Random
                        // before it is written.
                        dataBuffer = new byte[dataBuffer.length];
                        new Random().nextBytes(dataBuffer);
                        os.write(dataBuffer);
                        j++;
                    }
                }
                // The tail is written from an array of exactly skipBlocks random bytes, so the
                // bytes written match the original length.
                if (skipBlocks > 0) {
                    byte[] dataBuffer2 = new byte[skipBlocks + 1];
                    byte[] dataBuffer3 = new byte[skipBlocks];
                    new Random().nextBytes(dataBuffer3);
                    os.write(dataBuffer3);
                }
            } catch (Throwable th) {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Overwrites one regular file according to shredType and, unless rename_before_deletion is
     * true, renames and deletes it; with true the file is only overwritten and left in place,
     * which is how shredTarget uses it. saf true selects the File argument and false the
     * DocumentFile. onFileProcessed is called with false before overwriting and true afterwards,
     * its third argument true for DocumentFile targets.
     */
    public final void shredFile(File path, DocumentFile documentFile, int shredType, boolean saf, boolean rename_before_deletion) throws FileMissingException, ShreddingTypeException, IOException {
        String absolutePath;
        String absolutePath2;
        // 0 is refused; nonzero values with no case below fall to the default single random pass.
        if (shredType == 0) {
            throw new ShreddingTypeException("Shredding Type is Wrong");
        }
        if (saf) {
            if (path == null) {
                throw new IllegalArgumentException("Given parameters doesnt match");
            }
            if (path.isDirectory() || !path.exists()) {
                throw new FileMissingException("File Is Not Exist or It's a Directory!");
            }
            String path2 = path.getAbsolutePath();
            if (this.listener != null) {
                this.listener.onFileProcessed(path2, false, false);
            }
        } else {
            if (documentFile == null) {
                throw new IllegalArgumentException("Given parameters doesnt match");
            }
            if (documentFile.isDirectory() || !documentFile.exists()) {
                throw new FileMissingException("File Is Not Exist or It's a Directory!");
            }
            String filePath = documentFile.getUri().toString();
            if (this.listener != null) {
                this.listener.onFileProcessed(filePath, false, true);
            }
        }
        // chars is a fresh one-byte array, so every pass that uses it writes a zero byte
        // throughout the file.
        byte[] chars = new byte[1];
        // Each case runs its passes in order over the full file length, each pass reopening the
        // file; an exception from any pass stops the sequence with the file neither renamed nor
        // deleted.
        switch (shredType) {
            case 1:
                overwriteRandom(path, documentFile, saf);
                break;
            case 2:
                overwritePattern(path, documentFile, chars, saf);
                break;
            case 4:
                overwritePattern(path, documentFile, chars, saf);
                break;
            case 8:
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwriteRandom(path, documentFile, saf);
                overwriteRandom(path, documentFile, saf);
                overwriteRandom(path, documentFile, saf);
                overwriteRandom(path, documentFile, saf);
                overwriteRandom(path, documentFile, saf);
                break;
            case 16:
                overwritePattern(path, documentFile, chars, saf);
                break;
            // A random pass, then a random byte, then its bitwise complement: XOR with -1 flips
            // all eight bits, e.g. 0x5A becomes 0xA5.
            case 32: {
                overwriteRandom(path, documentFile, saf);
                byte[] temp = new byte[1];
                new Random().nextBytes(temp);
                overwritePattern(path, documentFile, temp, saf);
                temp[0] = (byte) (temp[0] ^ (-1));
                overwritePattern(path, documentFile, temp, saf);
                break;
            }
            case 64: {
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                byte[] temp2 = new byte[1];
                new Random().nextBytes(temp2);
                overwritePattern(path, documentFile, temp2, saf);
                break;
            }
            case 128:
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwriteRandom(path, documentFile, saf);
                break;
            case 256: {
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                Random random = new Random();
                byte[] temp3 = new byte[1];
                random.nextBytes(temp3);
                overwritePattern(path, documentFile, temp3, saf);
                break;
            }
            // Pattern order: a random byte, its complement, two more random bytes, a fourth random
            // byte and its complement, then a full random pass, all bytes drawn from one Random.
            case 512: {
                Random random = new Random();
                byte[] temp4 = new byte[1];
                random.nextBytes(temp4);
                overwritePattern(path, documentFile, temp4, saf);
                temp4[0] = (byte) (temp4[0] ^ (-1));
                overwritePattern(path, documentFile, temp4, saf);
                random.nextBytes(temp4);
                overwritePattern(path, documentFile, temp4, saf);
                random.nextBytes(temp4);
                overwritePattern(path, documentFile, temp4, saf);
                random.nextBytes(temp4);
                overwritePattern(path, documentFile, temp4, saf);
                temp4[0] = (byte) (temp4[0] ^ (-1));
                overwritePattern(path, documentFile, temp4, saf);
                overwriteRandom(path, documentFile, saf);
                break;
            }
            // A random byte, its complement, then a newly drawn random byte.
            case 1024: {
                Random random = new Random();
                byte[] temp9 = new byte[1];
                random.nextBytes(temp9);
                overwritePattern(path, documentFile, temp9, saf);
                temp9[0] = (byte) (temp9[0] ^ (-1));
                overwritePattern(path, documentFile, temp9, saf);
                random.nextBytes(temp9);
                overwritePattern(path, documentFile, temp9, saf);
                break;
            }
            case 2048: {
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                Random random = new Random();
                byte[] temp11 = new byte[1];
                random.nextBytes(temp11);
                overwritePattern(path, documentFile, temp11, saf);
                break;
            }
            // A random pass, then two single-byte passes, each with a newly drawn byte.
            case 4096: {
                overwriteRandom(path, documentFile, saf);
                byte[] temp12 = new byte[1];
                Random random = new Random();
                random.nextBytes(temp12);
                overwritePattern(path, documentFile, temp12, saf);
                random.nextBytes(temp12);
                overwritePattern(path, documentFile, temp12, saf);
                break;
            }
            case 8192: {
                overwriteRandom(path, documentFile, saf);
                overwriteRandom(path, documentFile, saf);
                byte[] temp14 = new byte[1];
                new Random().nextBytes(temp14);
                overwritePattern(path, documentFile, temp14, saf);
                break;
            }
            case 16384:
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwriteRandom(path, documentFile, saf);
                break;
            case 32768:
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwriteRandom(path, documentFile, saf);
                break;
            case 65536:
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwriteRandom(path, documentFile, saf);
                break;
            case 131072: {
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                byte[] temp15 = new byte[1];
                new Random().nextBytes(temp15);
                overwritePattern(path, documentFile, temp15, saf);
                break;
            }
            case 262144:
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwriteRandom(path, documentFile, saf);
                overwriteRandom(path, documentFile, saf);
                break;
            // Four random passes, then 27 zero-byte passes, then four more random passes.
            case 524288:
                overwriteRandom(path, documentFile, saf);
                overwriteRandom(path, documentFile, saf);
                overwriteRandom(path, documentFile, saf);
                overwriteRandom(path, documentFile, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwriteRandom(path, documentFile, saf);
                overwriteRandom(path, documentFile, saf);
                overwriteRandom(path, documentFile, saf);
                overwriteRandom(path, documentFile, saf);
                break;
            case 1048576:
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwriteRandom(path, documentFile, saf);
                break;
            case 2097152:
                overwritePattern(path, documentFile, chars, saf);
                overwritePattern(path, documentFile, chars, saf);
                overwriteRandom(path, documentFile, saf);
                break;
            // Any nonzero value not listed, including sums of listed values, gets one random pass.
            default:
                overwriteRandom(path, documentFile, saf);
                break;
        }
        // Skipped when rename_before_deletion is true, leaving the overwritten file in place.
        if (!rename_before_deletion) {
            // Rename the file several times so its original name is not left behind, then delete it
            if (saf) {
                if (!path.isDirectory() && path.exists()) {
                    int count = 0;
                    while (count < 5) {
                        String name = randomName();
                        // Each new name sits in the same parent folder; when a rename fails, path
                        // keeps its previous value and the next attempt starts from there.
                        File new_path = new File(path.getParentFile().getAbsolutePath() + File.separator + name);
                        if (path.renameTo(new_path)) {
                            path = new_path;
                        }
                        count++;
                    }
                    // scanMedia is called with the last name the file reached.
                    this.fileUtil.scanMedia(path);
                } else {
                    throw new FileMissingException("Given parameter is not a file or doesn't exist");
                }
            } else {
                // -1 marks a target that vanished or became a directory during overwriting;
                // otherwise the counter starts at 0 for five renames.
                int count2 = (!documentFile.isDirectory() && documentFile.exists()) ? 0 : -1;
                if (count2 == -1) {
                    throw new FileMissingException("Given parameter is not a file or doesn't exist");
                }
                while (count2 < 5) {
                    String name2 = randomName();
                    // A failed rename is only logged; the loop still makes all five attempts.
                    if (!documentFile.renameTo(name2)) {
                        Log.d("FILESHREDDERLOG", "renameFileMultipleTimesDocumentFileApi: RENAMING FAILED");
                    }
                    count2++;
                }
            }
            // A failed delete is reported to the listener with true and then raised as
            // IOException, so the final report below is skipped.
            boolean result = saf ? path.delete() : documentFile.delete();
            if (!result) {
                if (saf) {
                    absolutePath2 = path.getAbsolutePath();
                } else {
                    absolutePath2 = documentFile.getUri().toString();
                }
                if (this.listener != null) {
                    this.listener.onFileProcessed(absolutePath2, true, !saf);
                }
                throw new IOException("An error occured while deleting file.");
            }
        }
        // Reached after a successful delete, or directly when rename_before_deletion is true, and
        // reports the path as it now stands: the last renamed File path, or the document's current
        // Uri.
        if (saf) {
            absolutePath = path.getAbsolutePath();
        } else {
            absolutePath = documentFile.getUri().toString();
        }
        if (this.listener != null) {
            this.listener.onFileProcessed(absolutePath, true, !saf);
        }
    }
}
