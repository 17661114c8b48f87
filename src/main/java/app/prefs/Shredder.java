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
import java.util.Random;

public class Shredder {

    public static class FileMissingException extends Exception {
        public FileMissingException(String message) {
            super(message);
        }
    }

    public static class NotDirectoryException extends Exception {
        public NotDirectoryException(String message) {
            super(message);
        }
    }

    public static class ShreddingTypeException extends Exception {
        public ShreddingTypeException(String message) {
            super(message);
        }
    }

    public boolean cancelAll;
    public boolean cancelled = false;
    public long bytesDone = 0;
    public int doneItems = 0;
    public WeakReference<Context> contextRef;
    public StorageHelper fileUtil;
    public Marker listener;
    public int totalItems = 0;

    public Shredder(Context ctx, Marker listener) {
        contextRef = new WeakReference<>(ctx);
        this.listener = listener;
        fileUtil = new StorageHelper(ctx);
    }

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

    public void deleteDocumentTree(DocumentFile path, boolean saf) {
        if (path.exists() && path.isDirectory()) {
            DocumentFile[] childs = path.listFiles();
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

    public final String randomName() {
        StringBuilder fileName = new StringBuilder();
        Random rand = new Random();
        String seed = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
        for (int i = 0; i < 25; i++) {
            fileName.append(seed.charAt(rand.nextInt(seed.length())));
        }
        return fileName.toString();
    }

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
        for (int i = 0; i < remaining; i++) {
            array[unroll * 10 + i] = value;
        }
        return array;
    }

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
                for (DocumentFile child : childs) {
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
            reportItem(this.doneItems, this.totalItems, this.bytesDone, filename);
            this.bytesDone += targetPath.length();
            shredFile(null, targetPath, shredType, false, false);
            this.doneItems++;
            reportItem(this.doneItems, this.totalItems, this.bytesDone, filename);
        }
        return paths;
    }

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
                for (File child : childs) {
                    ArrayList<File> newchild = new ArrayList<>(Arrays.asList(child));
                    ArrayList<File> result = shredFileList(newchild, shredType);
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
            shredFile(targetPath, null, shredType, true, false);
            this.doneItems++;
            reportItem(this.doneItems, this.totalItems, this.bytesDone, filename);
        }
        return paths;
    }

    public int shredList(ArrayList<DocumentSource> paths, int shredType, int type) throws FileMissingException, ShreddingTypeException, IOException {
        switch (type) {
            case 1: {
                if (paths != null && paths.size() >= 1) {
                    this.cancelAll = false;
                    this.totalItems = 0;
                    this.doneItems = 0;
                    this.bytesDone = 0L;
                    ArrayList allItems = new ArrayList<>();
                    for (DocumentSource item : paths) {
                        allItems.addAll(this.fileUtil.collectChildrenRecursively(new ArrayList<>(Arrays.asList(item)), type));
                    }
                    this.totalItems = allItems.size();
                    ArrayList<File> results = new ArrayList<>();
                    if (paths.size() > 0) {
                        if (this.listener != null) {
                            this.listener.onFirstFile(this.totalItems, paths);
                        }
                        for (int pos = 0, s = paths.size(); pos < s; pos++) {
                            File targetPath = paths.get(pos).file;
                            ArrayList<File> shredded = new ArrayList<>(Arrays.asList(targetPath));
                            shredFileList(shredded, shredType);
                            if (targetPath.isDirectory() && targetPath.listFiles() != null && targetPath.listFiles().length < 1) {
                                this.bytesDone += targetPath.length();
                                targetPath.delete();
                                this.doneItems++;
                                reportItem(this.doneItems, this.totalItems, this.bytesDone, targetPath.getName());
                            }
                            results.addAll(shredded);
                            if (this.cancelAll) {
                                reportFailure(null, "User Cancel The Process", 7);
                                break;
                            }
                        }
                        if (this.listener != null) {
                            this.listener.onFinished(allItems, this.bytesDone);
                        }
                    }
                    return results.size();
                }
                break;
            }
            case 2: {
                if (paths != null && paths.size() >= 1) {
                    this.cancelAll = false;
                    this.totalItems = 0;
                    this.doneItems = 0;
                    this.bytesDone = 0L;
                    ArrayList allItems = new ArrayList<>();
                    for (DocumentSource item : paths) {
                        allItems.addAll(this.fileUtil.collectChildrenRecursively(new ArrayList<>(Arrays.asList(item)), type));
                    }
                    this.totalItems = allItems.size();
                    ArrayList<DocumentFile> results = new ArrayList<>();
                    if (paths.size() > 0) {
                        if (this.listener != null) {
                            this.listener.onFirstFile(this.totalItems, paths);
                        }
                        for (int pos = 0, s = paths.size(); pos < s; pos++) {
                            DocumentFile targetPath = paths.get(pos).document;
                            ArrayList<DocumentFile> shredded = new ArrayList<>(Arrays.asList(targetPath));
                            shredDocumentList(shredded, shredType);
                            if (targetPath.isDirectory() && targetPath.listFiles() != null && targetPath.listFiles().length < 1) {
                                this.bytesDone += targetPath.length();
                                targetPath.delete();
                                this.doneItems++;
                                reportItem(this.doneItems, this.totalItems, this.bytesDone, targetPath.getName());
                            }
                            results.addAll(shredded);
                            if (this.cancelAll) {
                                reportFailure(null, "User Cancel The Process", 7);
                                break;
                            }
                        }
                        if (this.listener != null) {
                            this.listener.onFinished(allItems, this.bytesDone);
                        }
                    }
                    return results.size();
                }
                break;
            }
        }
        return 0;
    }

    /**
     * Fills the free space of the given folder with temporary files, shreds them and removes them again.
     */
    public void shredTarget(DocumentSource root, int shredType, int shredSourceType, int rootType) throws FileMissingException, NotDirectoryException, ShreddingTypeException, IOException {
        switch (rootType) {
            case 1: {
                File rootFolder = root.file;
                if (!rootFolder.exists()) {
                    throw new FileNotFoundException("Given root folder is not exist!");
                }
                if (!rootFolder.isDirectory()) {
                    throw new NotDirectoryException("Given path is not a directoy!");
                }
                String rootPath = rootFolder.getAbsolutePath();
                if (this.listener != null) {
                    this.listener.onStoreLastTarget(rootPath, shredSourceType);
                }
                this.cancelled = false;
                long available = this.fileUtil.getAvailableSpace(rootFolder.getAbsolutePath());
                long blockCount = available / 1048576;
                long tailBytes = available % 1048576;
                boolean writeFailed = false;
                byte[] fillBytes = fillBuffer((byte) -1, 1048576);
                int i = 0;
                while (true) {
                    if (i < blockCount) {
                        if (this.cancelled) {
                            reportError(null, "User cancel the process", 7);
                            break;
                        }
                        String name = String.format("temp%5d.bin", i).replace(' ', '0');
                        File blockFile = new File(rootFolder.getAbsolutePath() + File.separator + name);
                        try (OutputStream output = new FileOutputStream(blockFile)) {
                            output.write(fillBytes);
                            output.flush();
                            output.close();
                            shredFile(blockFile, null, shredType, true, true);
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
                            if (!isOutOfSpace(e)) {
                                reportWipeProgress(i * 1048576L, available, true);
                                throw e;
                            }
                            // The volume is full, so the free space has been covered
                            reportWipeProgress(available, available, false);
                            writeFailed = true;
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                if (!writeFailed && !this.cancelled && tailBytes > 102400) {
                    byte[] buffer = fillBuffer((byte) -1, (int) (tailBytes - 102400));
                    String tailName = String.format("temp%5d", blockCount).replace(' ', '0');
                    File tailFile = new File(rootFolder.getAbsolutePath() + File.separator + tailName);
                    try (OutputStream tailOutput = new FileOutputStream(tailFile)) {
                        tailOutput.write(buffer);
                        tailOutput.flush();
                        tailOutput.close();
                        shredFile(tailFile, null, shredType, true, true);
                        this.fileUtil.scanMedia(tailFile);
                        reportWipeProgress(available, available, false);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (!isOutOfSpace(e)) {
                            throw e;
                        }
                    }
                }
                deleteTree(rootFolder, false);
                if (this.listener == null) {
                    return;
                }
                this.listener.onTargetProcessed(rootPath, true, 0);
                return;
            }
            case 2: {
                DocumentFile rootDocument = root.document;
                String rootPath = rootDocument.getUri().toString();
                if (!rootDocument.exists()) {
                    throw new FileNotFoundException("Given root folder is not exist!");
                }
                if (!rootDocument.isDirectory()) {
                    throw new NotDirectoryException("Given path is not a directoy!");
                }
                if (this.listener != null) {
                    this.listener.onStoreLastTarget(rootPath, shredSourceType);
                }
                this.cancelled = false;
                long available;
                try {
                    available = this.fileUtil.getAvailableSpaceSaf(rootDocument.getUri());
                } catch (Exception exception) {
                    reportError(exception, "Coldnt Calculate Free Space Of Volume", 2);
                    return;
                }
                long blockCount = available / 1048576;
                long tailBytes = available % 1048576;
                boolean writeFailed = false;
                byte[] fillBytes = fillBuffer((byte) -1, 1048576);
                for (int i = 0; i < blockCount; i++) {
                    if (this.cancelled) {
                        reportError(null, "User cancel the process", 7);
                        break;
                    }
                    String name = String.format("temp%5d.bin", i).replace(' ', '0');
                    DocumentFile blockDocument = rootDocument.createFile("application/octet-stream", name);
                    try (OutputStream output = this.contextRef.get().getContentResolver().openOutputStream(blockDocument.getUri())) {
                        if (output == null) {
                            reportError(null, "Cant open the outputstream to write", 2);
                            break;
                        }
                        output.write(fillBytes);
                        output.flush();
                        output.close();
                        shredFile(null, blockDocument, shredType, false, true);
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
                        if (!isOutOfSpace(e)) {
                            reportWipeProgress(i * 1048576L, available, true);
                            throw e;
                        }
                        reportWipeProgress(available, available, false);
                        writeFailed = true;
                        break;
                    }
                }
                if (!writeFailed && !this.cancelled && tailBytes > 102400) {
                    byte[] buffer = fillBuffer((byte) -1, (int) (tailBytes - 102400));
                    String tailName = String.format("temp%5d", blockCount).replace(' ', '0');
                    DocumentFile tailDocument = rootDocument.createFile("application/octet-stream", tailName);
                    try (OutputStream tailOutput = this.contextRef.get().getContentResolver().openOutputStream(tailDocument.getUri())) {
                        tailOutput.write(buffer);
                        tailOutput.flush();
                        tailOutput.close();
                        shredFile(null, tailDocument, shredType, false, true);
                        reportWipeProgress(available, available, false);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (!isOutOfSpace(e)) {
                            throw e;
                        }
                    }
                }
                deleteDocumentTree(rootDocument, false);
                if (this.listener != null) {
                    this.listener.onTargetProcessed(rootPath, true, 0);
                    return;
                }
                return;
            }
            default:
        }
    }

    /**
     * Overwrites the whole file with the given byte pattern, repeated as often as needed.
     */
    public final void overwritePattern(File path, DocumentFile documentFile, byte[] byteArray, boolean isFile) throws IOException {
        if (!(isFile ? path != null : documentFile != null)) {
            throw new IllegalArgumentException("Given parameters do not mathcing");
        }
        if (byteArray.length < 1) {
            throw new IOException("byteArray is null");
        }
        long size = isFile ? path.length() : documentFile.length();
        if (isFile ? path.exists() && !path.isDirectory() : documentFile.exists() && !documentFile.isDirectory()) {
            OutputStream os;
            if (isFile) {
                os = Channels.newOutputStream(new RandomAccessFile(path, "rw").getChannel());
            } else {
                os = this.contextRef.get().getContentResolver().openOutputStream(documentFile.getUri(), "rw");
            }
            try {
                long blockCount = size / 1048576;
                int tailBytes = (int) (size % 1048576);
                long written = 0;
                if (blockCount > 0) {
                    byte[] dataBuffer = byteArray;
                    int len = 1048576;
                    if (byteArray.length > 1048576) {
                        len = byteArray.length;
                    } else if (byteArray.length == 1) {
                        dataBuffer = fillBuffer(byteArray[0], 1048576);
                    } else {
                        len = (1048576 / byteArray.length) * byteArray.length;
                        dataBuffer = new byte[len];
                        for (int i = 0; i < len; i++) {
                            dataBuffer[i] = byteArray[i % byteArray.length];
                        }
                    }
                    while (size - written >= len) {
                        os.write(dataBuffer);
                        written += len;
                    }
                    os.write(dataBuffer, 0, (int) (size - written));
                } else {
                    byte[] tailBuffer = new byte[tailBytes];
                    for (int i = 0; i < tailBytes; i++) {
                        tailBuffer[i] = byteArray[i % byteArray.length];
                    }
                    os.write(tailBuffer, 0, tailBytes);
                }
            } catch (Throwable th) {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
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
    public final void overwriteRandom(File path, DocumentFile documentFile, boolean isFile) throws IOException {
        if (!(isFile ? path != null : documentFile != null)) {
            throw new IllegalArgumentException("Given parameters do not mathcing");
        }
        long size = isFile ? path.length() : documentFile.length();
        if (isFile ? path.exists() && !path.isDirectory() : documentFile.exists() && !documentFile.isDirectory()) {
            long blockCount = size / 1048576;
            int tailBytes = (int) (size % 1048576);
            byte[] dataBuffer = new byte[1048576];
            OutputStream os;
            if (isFile) {
                os = Channels.newOutputStream(new RandomAccessFile(path, "rw").getChannel());
            } else {
                os = this.contextRef.get().getContentResolver().openOutputStream(documentFile.getUri(), "rw");
            }
            try {
                int j = 0;
                if (blockCount > 0) {
                    while (j < blockCount) {
                        dataBuffer = new byte[dataBuffer.length];
                        new Random().nextBytes(dataBuffer);
                        os.write(dataBuffer);
                        j++;
                    }
                }
                if (tailBytes > 0) {
                    byte[] tailBuffer = new byte[tailBytes];
                    new Random().nextBytes(tailBuffer);
                    os.write(tailBuffer);
                }
            } catch (Throwable th) {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                }
                throw th;
            }
            if (os != null) {
                os.close();
            }
        }
    }

    public final void shredFile(File path, DocumentFile documentFile, int shredType, boolean isFile, boolean keepFile) throws FileMissingException, ShreddingTypeException, IOException {
        String absolutePath;
        if (shredType == 0) {
            throw new ShreddingTypeException("Shredding Type is Wrong");
        }
        if (isFile) {
            if (path == null) {
                throw new IllegalArgumentException("Given parameters doesnt match");
            }
            if (path.isDirectory() || !path.exists()) {
                throw new FileMissingException("File Is Not Exist or It's a Directory!");
            }
            if (this.listener != null) {
                this.listener.onFileProcessed(path.getAbsolutePath(), false, false);
            }
        } else {
            if (documentFile == null) {
                throw new IllegalArgumentException("Given parameters doesnt match");
            }
            if (documentFile.isDirectory() || !documentFile.exists()) {
                throw new FileMissingException("File Is Not Exist or It's a Directory!");
            }
            if (this.listener != null) {
                this.listener.onFileProcessed(documentFile.getUri().toString(), false, true);
            }
        }
        byte[] zeroPattern = new byte[1];
        switch (shredType) {
            case 1:
                overwriteRandom(path, documentFile, isFile);
                break;
            case 2:
                overwritePattern(path, documentFile, zeroPattern, isFile);
                break;
            case 4:
                overwritePattern(path, documentFile, zeroPattern, isFile);
                break;
            case 8:
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwriteRandom(path, documentFile, isFile);
                overwriteRandom(path, documentFile, isFile);
                overwriteRandom(path, documentFile, isFile);
                overwriteRandom(path, documentFile, isFile);
                overwriteRandom(path, documentFile, isFile);
                break;
            case 16:
                overwritePattern(path, documentFile, zeroPattern, isFile);
                break;
            case 32: {
                overwriteRandom(path, documentFile, isFile);
                byte[] pattern = new byte[1];
                new Random().nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                pattern[0] = (byte) (pattern[0] ^ (-1));
                overwritePattern(path, documentFile, pattern, isFile);
                break;
            }
            case 64: {
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                byte[] pattern = new byte[1];
                new Random().nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                break;
            }
            case 128:
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwriteRandom(path, documentFile, isFile);
                break;
            case 256: {
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                Random random = new Random();
                byte[] pattern = new byte[1];
                random.nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                break;
            }
            case 512: {
                Random random = new Random();
                byte[] pattern = new byte[1];
                random.nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                pattern[0] = (byte) (pattern[0] ^ (-1));
                overwritePattern(path, documentFile, pattern, isFile);
                random.nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                random.nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                random.nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                pattern[0] = (byte) (pattern[0] ^ (-1));
                overwritePattern(path, documentFile, pattern, isFile);
                overwriteRandom(path, documentFile, isFile);
                break;
            }
            case 1024: {
                Random random = new Random();
                byte[] pattern = new byte[1];
                random.nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                pattern[0] = (byte) (pattern[0] ^ (-1));
                overwritePattern(path, documentFile, pattern, isFile);
                random.nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                break;
            }
            case 2048: {
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                Random random = new Random();
                byte[] pattern = new byte[1];
                random.nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                break;
            }
            case 4096: {
                overwriteRandom(path, documentFile, isFile);
                byte[] pattern = new byte[1];
                Random random = new Random();
                random.nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                random.nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                break;
            }
            case 8192: {
                overwriteRandom(path, documentFile, isFile);
                overwriteRandom(path, documentFile, isFile);
                byte[] pattern = new byte[1];
                new Random().nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                break;
            }
            case 16384:
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwriteRandom(path, documentFile, isFile);
                break;
            case 32768:
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwriteRandom(path, documentFile, isFile);
                break;
            case 65536:
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwriteRandom(path, documentFile, isFile);
                break;
            case 131072: {
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                byte[] pattern = new byte[1];
                new Random().nextBytes(pattern);
                overwritePattern(path, documentFile, pattern, isFile);
                break;
            }
            case 262144:
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwriteRandom(path, documentFile, isFile);
                overwriteRandom(path, documentFile, isFile);
                break;
            case 524288:
                overwriteRandom(path, documentFile, isFile);
                overwriteRandom(path, documentFile, isFile);
                overwriteRandom(path, documentFile, isFile);
                overwriteRandom(path, documentFile, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwriteRandom(path, documentFile, isFile);
                overwriteRandom(path, documentFile, isFile);
                overwriteRandom(path, documentFile, isFile);
                overwriteRandom(path, documentFile, isFile);
                break;
            case 1048576:
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwriteRandom(path, documentFile, isFile);
                break;
            case 2097152:
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwritePattern(path, documentFile, zeroPattern, isFile);
                overwriteRandom(path, documentFile, isFile);
                break;
            default:
                overwriteRandom(path, documentFile, isFile);
                break;
        }
        if (!keepFile) {
            // Rename the file several times so its original name is not left behind, then delete it
            if (isFile) {
                if (!path.isDirectory() && path.exists()) {
                    int count = 0;
                    while (count < 5) {
                        String name = randomName();
                        File newPath = new File(path.getParentFile().getAbsolutePath() + File.separator + name);
                        if (path.renameTo(newPath)) {
                            path = newPath;
                        }
                        count++;
                    }
                    this.fileUtil.scanMedia(path);
                } else {
                    throw new FileMissingException("Given parameter is not a file or doesn't exist");
                }
            } else {
                int count = (!documentFile.isDirectory() && documentFile.exists()) ? 0 : -1;
                if (count == -1) {
                    throw new FileMissingException("Given parameter is not a file or doesn't exist");
                }
                while (count < 5) {
                    String name = randomName();
                    if (!documentFile.renameTo(name)) {
                        Log.d("FILESHREDDERLOG", "renameFileMultipleTimesDocumentFileApi: RENAMING FAILED");
                    }
                    count++;
                }
            }
            boolean result = isFile ? path.delete() : documentFile.delete();
            if (!result) {
                if (isFile) {
                    absolutePath = path.getAbsolutePath();
                } else {
                    absolutePath = documentFile.getUri().toString();
                }
                if (this.listener != null) {
                    this.listener.onFileProcessed(absolutePath, true, !isFile);
                }
                throw new IOException("An error occured while deleting file.");
            }
        }
        if (isFile) {
            absolutePath = path.getAbsolutePath();
        } else {
            absolutePath = documentFile.getUri().toString();
        }
        if (this.listener != null) {
            this.listener.onFileProcessed(absolutePath, true, !isFile);
        }
    }
}
