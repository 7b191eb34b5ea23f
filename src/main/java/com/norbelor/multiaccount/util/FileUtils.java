/*
 * File helpers that delete, checksum, move, write and read files, leaning on IoUtils for the copy
 * loop, whole-stream reads and quiet closing. Every stream opened here is closed in a finally
 * block or by IoUtils, so a failed read or write still releases the file handle. Text goes in and
 * out as UTF-8.
 */
package com.norbelor.multiaccount.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class FileUtils {

    public static boolean deleteQuietly(File file) {
        try {
            // False for a null file, for a file that could not be deleted, and when delete throws,
            // for example a SecurityException.
            return file != null && file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    public static long checksumCRC32(File file) throws IOException {
        CRC32 crc = new CRC32();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // Only the n bytes read in each pass are fed to the CRC, so a short last read adds no
            // stale buffer bytes; getValue gives the unsigned 32-bit sum as a long.
            for (int n; (n = in.read(buffer)) != -1; ) {
                crc.update(buffer, 0, n);
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
        return crc.getValue();
    }

    /** Renames src to dst, or copies it there and deletes it. */
    public static void moveFile(File src, File dst) throws IOException {
        if (src.renameTo(dst)) {
            return;
        }
        // When the rename fails, the file is copied instead, and that copy closes the input
        // stream; src is deleted only after dst has been written in full.
        IoUtils.copyInputStreamToFile(new FileInputStream(src), dst);
        if (!src.delete()) {
            throw new IOException("Cannot delete " + src);
        }
    }

    public static void writeStringToFile(File file, String text, boolean append) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // With append true the text goes after the existing content; with false the file is
        // truncated first.
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static String readFileToString(File file) throws IOException {
        return IoUtils.toString(new FileInputStream(file), 0);
    }
}
