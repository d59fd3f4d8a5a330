package com.caltenex.firmware;

import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.conn.callback.CRPNewFirmwareVersionCallback;
import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.ble.conn.type.CRPFirmwareCheckType;
import com.caltenex.ble.log.BleLog;
import com.caltenex.util.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds firmware files where the system property {@link #LOCATION_PROPERTY} points: the URL of a
 * folder, ending in "/" (file: or http:), whose listing gives one file name per line. A name is
 * the firmware's version and an extension, such as "1.2.10.bin" or "1.2.10.zip"; the newest is
 * the one whose version's numbers, read in order, are the greatest. The location is read on a
 * worker thread, and the answers come on the main looper.
 */
public class OtaFilePicker {

    public static final String LOCATION_PROPERTY = "caltenex.firmware.location";

    private static final String DOWNLOAD_DIR = "firmware";
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface FileCallback {
        void onFile(String path);
    }

    private OtaFilePicker() {
    }

    public static OtaFilePicker getInstance() {
        return OtaFilePickerHolder.INSTANCE;
    }

    /**
     * Copies the newest file into the app's cache and hands back its path; when the location
     * cannot be read or lists nothing, the listener gets error 23 instead.
     */
    public void requestFile(CRPOtaListener listener, FileCallback callback) {
        new Thread(() -> {
            try {
                URL location = location();
                String name = newestName(location);
                File file = download(new URL(location, name), name);
                handler.post(() -> callback.onFile(file.getPath()));
            } catch (IOException e) {
                BleLog.e("requestFile: " + e);
                handler.post(() -> listener.onError(23, "Firmware not found: " + e.getMessage()));
            }
        }).start();
    }

    /**
     * Answers onNewFirmwareVersion with the newest version when it is greater than the watch's,
     * and onLatestVersion otherwise, also when the location cannot be read. The one location
     * serves every check type.
     */
    public void checkFirmwareVersion(String version, CRPFirmwareCheckType checkType,
                                     CRPNewFirmwareVersionCallback callback) {
        new Thread(() -> {
            String newest = null;
            try {
                newest = versionOf(newestName(location()));
            } catch (IOException e) {
                BleLog.e("checkFirmwareVersion: " + e);
            }
            String found = newest;
            handler.post(() -> {
                if (found != null && 0 < compareVersions(found, version)) {
                    callback.onNewFirmwareVersion(found);
                } else {
                    callback.onLatestVersion();
                }
            });
        }).start();
    }

    private static URL location() throws IOException {
        String location = System.getProperty(LOCATION_PROPERTY);
        if (location == null) {
            throw new IOException(LOCATION_PROPERTY + " is not set");
        }
        return new URL(location);
    }

    private static String newestName(URL location) throws IOException {
        String newest = null;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(location.openStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String name = line.trim();
                if (!name.isEmpty()
                        && (newest == null || 0 < compareVersions(versionOf(name), versionOf(newest)))) {
                    newest = name;
                }
            }
        }
        if (newest == null) {
            throw new IOException("no file at " + location);
        }
        return newest;
    }

    private static File download(URL url, String name) throws IOException {
        File dir = new File(AppContext.getContext().getCacheDir(), DOWNLOAD_DIR);
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream input = url.openStream(); OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[4 * 1024];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        }
        return file;
    }

    /**
     * The name without its extension: "1.2.10.bin" gives "1.2.10".
     */
    private static String versionOf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Compares the numbers in each version in order; "1.10" is greater than "1.9", and "1.2.1"
     * greater than "1.2".
     */
    private static int compareVersions(String a, String b) {
        List<Long> first = numbers(a);
        List<Long> second = numbers(b);
        for (int i = 0; i < Math.min(first.size(), second.size()); i++) {
            int result = Long.compare(first.get(i), second.get(i));
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(first.size(), second.size());
    }

    private static List<Long> numbers(String version) {
        List<Long> numbers = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(version);
        while (matcher.find()) {
            numbers.add(Long.parseLong(matcher.group()));
        }
        return numbers;
    }

    private static class OtaFilePickerHolder {
        private static final OtaFilePicker INSTANCE = new OtaFilePicker();
    }
}
