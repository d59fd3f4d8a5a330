package com.caltenex.ble.conn.callback;

/**
 * Answers checkFirmwareVersion: a newer firmware and its version, or none newer.
 */
public interface CRPNewFirmwareVersionCallback {

    void onNewFirmwareVersion(String version);

    void onLatestVersion();
}
