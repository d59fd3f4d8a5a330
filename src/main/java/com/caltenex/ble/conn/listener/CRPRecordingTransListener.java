package com.caltenex.ble.conn.listener;

/**
 * Follows one recording file download: start, progress in percent, the saved file's path, or an
 * error code.
 */
public interface CRPRecordingTransListener {

    void onTransStarting(String filename);

    void onTransProgress(String filename, int percent);

    void onTransCompleted(String filename, String path);

    void onError(String filename, int errorCode);
}
