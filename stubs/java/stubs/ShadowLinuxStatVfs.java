/*
 * Stand-in for the platform's fstatvfs, which Robolectric lacks (libcore.io.Linux's native call
 * answers nothing on the host); not the platform's code. It finds the descriptor's file through
 * the host's /proc/self/fd and answers with the figures the host's StatFs gives for it (the ones a
 * test registers with ShadowStatFs). Registered for every run in robolectric.properties; the rest
 * of libcore.io.Linux stays Robolectric's.
 */
package stubs;

import android.os.StatFs;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStatVfs;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import libcore.io.Linux;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = Linux.class, isInAndroidSdk = false)
public class ShadowLinuxStatVfs extends ShadowLinux {
    @Implementation
    protected StructStatVfs fstatvfs(FileDescriptor descriptor) throws ErrnoException {
        String path;
        try {
            path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(descriptor, "fd"))).toString();
        } catch (IOException e) {
            throw new ErrnoException("fstatvfs", OsConstants.EBADF);
        }
        StatFs stats = new StatFs(path);
        long blockSize = stats.getBlockSizeLong();
        return new StructStatVfs(blockSize, blockSize, stats.getBlockCountLong(), stats.getFreeBlocksLong(),
                stats.getAvailableBlocksLong(), 0, 0, 0, 0, 0, 255);
    }
}
