/*
 * Reads a whole file into memory by copying it through a fixed buffer into a growing byte array,
 * and turns any read failure into a null result.
 */
package com.caltenex.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileBytes {

    private FileBytes() {
    }

    /**
     * The whole file's bytes, or null when it cannot be read.
     */
    public static byte[] readBytes(String path) {
        try (InputStream input = new FileInputStream(path)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4 * 1024];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            return output.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // A path that cannot be opened and a failure partway through both end here, so the
            // caller gets null and never a partial array.
            return null;
        }
    }
}
