/*
 * Unpacks an in-memory firmware ZIP once, in the constructor, into a parsed JSON manifest and a
 * map of .bin and .suit payloads keyed by their path relative to the working directory, then
 * builds upload sets from the two on demand. The getters walk the manifest's file entries, filter
 * them by their type string, and look each entry's file name up in the payload map, so a manifest
 * naming a file the archive lacks fails with an IOException. The getters only read state fixed by
 * the constructor, so they can be called repeatedly and in any order.
 */
package com.caltenex.ble.trans.ota.strategy;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.runtime.mcumgr.dfu.mcuboot.model.ImageSet;
import io.runtime.mcumgr.dfu.mcuboot.model.TargetImage;
import io.runtime.mcumgr.dfu.suit.model.CacheImageSet;
import io.runtime.mcumgr.exception.McuMgrException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ZIP パッケージ：メモリ内の ZIP ファイルを解析します。
 */
public final class ZipPackage {
    private static final String TAG = "ZipPackage";

    // JSON のマニフェスタファイル名は固定
    private static final String MANIFEST_FILE_NAME = "manifest.json";

    /**
     * Stays null when the archive has no root-level manifest.json; a second manifest entry
     * replaces the first.
     */
    private Manifest manifest;

    /**
     * Keys are the canonical relative entry names, and manifest "file" strings are looked up
     * verbatim, so they must match these keys exactly; a duplicate entry name overwrites the
     * earlier bytes.
     */
    private final Map<String, byte[]> fileDataMap = new HashMap<>();

    public ZipPackage(byte[] data) throws IOException {
        ZipInputStream inputStream = new ZipInputStream(new ByteArrayInputStream(data));
        ZipEntry entry;

        while ((entry = inputStream.getNextEntry()) != null) {
            // Any directory entry rejects the whole archive, so only flat file entries are
            // accepted.
            if (entry.isDirectory()) {
                throw new IOException("Invalid ZIP");
            }

            // Throws IllegalStateException rather than IOException for names such as "../x.bin"
            // that resolve outside the working directory.
            String fileName = canonicalEntryName(entry.getName(), ".");
            if (fileName.equals(MANIFEST_FILE_NAME)) {
                Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                // The reader is left unclosed because closing it would close the ZIP stream and
                // end the entry loop; the policy maps snake_case keys such as "image_index" onto
                // the camelCase fields.
                manifest = gson.fromJson(new InputStreamReader(inputStream), Manifest.class);
            } else if (fileName.endsWith(".bin") || fileName.endsWith(".suit")) {
                fileDataMap.put(fileName, readEntryBytes(inputStream));
            } else {
                // A manifest.json inside a subdirectory lands here too, since its relative name is
                // not exactly "manifest.json".
                Log.w(TAG, "Unsupported file found: " + fileName);
            }
        }
    }

    /**
     * Returns null when no entry matches the type, and a null type matches every entry, including
     * cache and suit-envelope ones, whose files must then also be present.
     */
    private ImageSet loadImageSet(String imageSetType) throws IOException, McuMgrException {

        if (manifest == null || manifest.files == null) {
            throw new IOException(MANIFEST_FILE_NAME + " missing or invalid");
        }

        ImageSet result = null;
        // Counts up across matching mcuboot entries only, so two such entries without a slot get
        // slots 0 and 1 in manifest order.
        int nextBootloaderSlot = 0;
        for (Manifest.FileEntry image : manifest.files) {
            // 類型以外のファイルはスキップします
            if (imageSetType != null && !imageSetType.equals(image.type)) {
                continue;
            }

            String fileName = image.file;
            byte[] imageData = fileDataMap.get(fileName);
            if (imageData == null) {
                throw new IOException("File not found: " + fileName);
            }
            if (result == null) {
                result = new ImageSet();
            }
            int imageSlot;
            // An explicit non-negative slot always wins; -1, the field's initial value, means none
            // was given.
            if (image.slot >= 0) {
                imageSlot = image.slot;
            } else if ("mcuboot".equals(image.type)) {
                imageSlot = nextBootloaderSlot++;
            } else {
                imageSlot = 1;
            }
            result.add(new TargetImage(image.imageIndex, imageSlot, imageData));
        }
        return result;
    }

    public byte[] getFileData(String fileName) {
        return fileDataMap.get(fileName);
    }

    public ImageSet getImageSet() throws IOException, McuMgrException {
        ImageSet result = loadImageSet(null);
        // Unlike getCacheImageSet, turns the no-match null into an empty set.
        return result == null ? new ImageSet() : result;
    }

    public CacheImageSet getCacheImageSet() throws IOException {
        CacheImageSet result = null;
        if (manifest != null && manifest.files != null) {
            for (Manifest.FileEntry image : manifest.files) {
                if ("cache".equals(image.type)) {
                    byte[] imageData = fileDataMap.get(image.file);
                    if (imageData == null) {
                        throw new IOException("File not found: " + image.file);
                    }
                    if (result == null) {
                        result = new CacheImageSet();
                    }
                    // Cache images are keyed by partition, not by image index or slot, and
                    // partition defaults to 0.
                    result.add(image.partition, imageData);
                }
            }
        }
        // Null when there is no manifest or no entry of type "cache".
        return result;
    }

    public ImageSet getMcubootImageSet() throws IOException, McuMgrException {
        return loadImageSet("mcuboot");
    }

    public byte[] getSuitEnvelope() {

        if (manifest != null && manifest.files != null) {
            for (Manifest.FileEntry image : manifest.files) {
                // An entry typed "suit-envelope" takes precedence; only when none exists does the
                // first entry whose file ends in ".suit" count, and either path returns null if
                // that file was not stored.
                if ("suit-envelope".equals(image.type)) {
                    return fileDataMap.get(image.file);
                }
            }
            for (Manifest.FileEntry image : manifest.files) {
                if (image.file != null && image.file.endsWith(".suit")) {
                    return fileDataMap.get(image.file);
                }
            }
        }
        return null;
    }

    public int getFileCount() {
        // Counts manifest entries, which can differ from getEntryCount when the manifest lists
        // files the archive lacks or the archive carries unlisted payloads.
        return manifest != null && manifest.files != null ? manifest.files.length : 0;
    }

    public int getEntryCount() {
        return fileDataMap.size();
    }

    /**
     * ZIP 圧縮アーカイブのファイルデータを読み取ります。
     */
    private static byte[] readEntryBytes(ZipInputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int length;
        // Reading stops at -1, which ZipInputStream returns at the end of the current entry, not
        // the whole archive.
        while ((length = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }

        return output.toByteArray();
    }

    /**
     * Both paths are resolved against the process working directory; with working directory
     * "/data", entry "fw/app.bin" becomes "/data/fw/app.bin", passes the prefix check, and comes
     * back as "fw/app.bin".
     */
    private static String canonicalEntryName(String entryName, String targetDirectory) throws IOException {
        String canonicalTargetPath = new File(entryName).getCanonicalPath();
        String canonicalDestinationDirectoryPath = new File(targetDirectory).getCanonicalPath();

        if (!canonicalTargetPath.startsWith(canonicalDestinationDirectoryPath)) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }

        // Drops the working directory and the separator after it, so "manifest.json" stays
        // "manifest.json" wherever the process runs.
        int prefixLength = canonicalDestinationDirectoryPath.endsWith(File.separator)
                ? canonicalDestinationDirectoryPath.length()
                : canonicalDestinationDirectoryPath.length() + 1;
        return canonicalTargetPath.substring(prefixLength);
    }

    private static class Manifest {

        private int formatVersion;
        private FileEntry[] files;

        private static class FileEntry {
            private String file;
            private String type;
            private int size;
            private int imageIndex = 0;
            /**
             * Gson fills these from snake_case JSON keys; values left unset keep these initial
             * values.
             */
            private int slot = -1;
            private int partition = 0;
        }
    }
}
