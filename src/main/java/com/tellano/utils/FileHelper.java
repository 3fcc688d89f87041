/*
 * Copies files byte for byte through a buffer and makes missing folders, reporting failure as
 * IOException.
 */
package com.tellano.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    /**
     * Copies a file over the target, making the target's folder when it is missing.
     */
    public static void copyFile(File from, File to) throws IOException {
        createDirectory(to.getParentFile());
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                // Reads up to 8192 bytes at a time and writes only the count read; read returns -1
                // at end of file.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // The nested finally blocks close the output and then the input, even when the
                // copy fails.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void createDirectory(File directory) throws IOException {
        // An existing folder passes. Otherwise mkdirs makes every missing parent, and a failure,
        // such as a file already at that path, throws.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
    }
}
