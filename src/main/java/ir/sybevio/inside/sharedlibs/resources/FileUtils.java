/*
 * Copies a file or an open descriptor into a destination file, and deletes files or directory
 * trees. Each copy first leaves a non-empty destination untouched unless append is set. It then
 * compares the source size with free space in the destination's directory, and streams the bytes
 * through copyStream with closing turned on. It throws NoFreeSpace when the space is too small.
 */
package ir.sybevio.inside.sharedlibs.resources;

import android.os.ParcelFileDescriptor;
import android.os.StatFs;

import app.util.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static void copyFromDescriptor(ParcelFileDescriptor fDescriptor, File dest, boolean append)
            throws NoFreeSpace, IOException {
        // Unless appending, an existing destination must be empty and deletable; otherwise the
        // method returns without copying and without signalling anything.
        if (!append && dest.exists()) {
            if (dest.length() > 0 || !dest.delete())
                return;
        }
        long size = fDescriptor.getStatSize();
        long availableSpace = getAvailableSpace(dest.getParent());
        // A free-space reading of zero skips the check, and a size of zero or below never exceeds
        // a positive reading.
        if (availableSpace > 0 && (size > availableSpace))
            throw new NoFreeSpace();
        try (InputStream in = new FileInputStream(fDescriptor.getFileDescriptor());
             OutputStream out = new FileOutputStream(dest)) {
            LogHelper.info("FileUtils", fDescriptor.toString() + " to " + dest.getPath());
            copyStream(in, out, true);
        }
    }

    public static void copyFile(File src, File dest, boolean append)
            throws NoFreeSpace, IOException {
        if (!src.exists()) {
            return;
        }
        if (!append && dest.exists()) {
            if (dest.length() > 0 || !dest.delete())
                return;
        }
        long size = src.length();
        long availableSpace = getAvailableSpace(dest.getParent());
        if ((size > 0) && (availableSpace > 0) && (size > availableSpace))
            throw new NoFreeSpace();
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            LogHelper.info("FileUtils", src.getPath() + " to " + dest.getPath());
            copyStream(in, out, true);
        }
    }

    public static long getAvailableSpace(String path) {
        StatFs stat = new StatFs(path);
        // The long cast keeps the product from overflowing int: 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000, which is above the int maximum.
        return stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }

    /**
     * Reads in 8 KB chunks until read returns -1. When closeStreams is true, the output is
     * flushed, both streams are closed, and any close error is printed instead of thrown.
     */
    public static void copyStream(InputStream in, OutputStream out, boolean closeStreams) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        if (closeStreams) {
            try {
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Children are deleted first because a directory must be empty before it can be deleted. The
     * result is that final delete's outcome, or false for null or for a path that is neither a
     * file nor a directory.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null)
            return false;
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null)
                for (String child : children)
                    deleteRecursively(new File(file, child));
            return file.delete();
        } else if (file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }

    public static class NoFreeSpace extends Exception {
    }

    /**
     * Deletes only files. Subdirectories are emptied when recurseSubdir is true but are themselves
     * kept, as is path. A failure on one entry is printed and the loop moves on to the next.
     */
    public static void deleteDirectoryContents(File path, boolean recurseSubdir) {
        if ((path != null) && path.isDirectory()) {
            File[] files = path.listFiles();
            if (files != null && files.length > 0)
                for (File file : files) {
                    try {
                        if (!file.isDirectory())
                            file.delete();
                        else if (recurseSubdir)
                            deleteDirectoryContents(file, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
        }
    }
}
