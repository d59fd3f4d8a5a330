/*
 * Unpacks a zip archive into its own folder under the application's cache directory, which it
 * finds through AppContext, so AppContext's Context must be set before unzip is called. unzip
 * first empties that folder with the recursive delete, then makes it again, then streams each
 * entry to disk through copy, and returns the folder.
 */
package com.caltenex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUnzipper {

    private static final String DIR_SUFFIX = "_unzip";

    private FileUnzipper() {
    }

    /**
     * Extracts the archive into the folder "&lt;name&gt;_unzip" in the app's cache and returns that
     * folder. What an earlier call left there is deleted first, so the folder holds this archive's
     * entries alone.
     */
    public static File unzip(File zip) throws IOException {
        File dir = new File(AppContext.getContext().getCacheDir(), zip.getName() + DIR_SUFFIX);
        delete(dir);
        // mkdirs returns false when the folder already exists, so a folder that delete could not
        // remove stops extraction here, before any entry is written.
        if (!dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }

        try (ZipInputStream input = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // An archive may list a file before its folder's own entry, or have no folder
                    // entries at all, so each file's parent folders are made first.
                    target.getParentFile().mkdirs();
                    // Reading from a ZipInputStream stops at the end of the current entry, so copy
                    // writes only that entry's bytes into the target.
                    copy(input, target);
                }
            }
        }
        return dir;
    }

    private static void copy(InputStream input, File target) throws IOException {
        try (OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[4 * 1024];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        }
    }

    /**
     * Children are removed before their folder because File.delete fails on a folder that is not
     * empty; listFiles gives null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
