/*
 * Stream helpers built on one private copy loop that moves bytes until read returns -1. The public
 * methods read a whole stream either into a UTF-8 string or into a file. Both close the input
 * stream they were given, even when copying fails, so the caller hands that stream over.
 */
package com.norbelor.multiaccount.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /** Reads the whole stream as UTF-8 and closes it; bufferSize 0 takes the default. */
    public static String toString(InputStream in, int bufferSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out, bufferSize);
        } finally {
            closeQuietly(in);
        }
        // Decoding waits until all bytes are gathered, so a multi-byte UTF-8 character split
        // across two reads comes out whole.
        return out.toString("UTF-8");
    }

    /** Copies the stream into file, creating its folder, and closes the stream. */
    public static void copyInputStreamToFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(in, out, 0);
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    private static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        // A bufferSize of 0 or below picks 8192 bytes.
        byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
