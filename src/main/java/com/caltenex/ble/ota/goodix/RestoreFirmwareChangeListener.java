package com.caltenex.ble.ota.goodix;

/**
 * Follows a firmware restore: its start, its progress in percent and its end.
 */
public interface RestoreFirmwareChangeListener {

    void onRestoreStart();

    void onRestoreProgress(int progress);

    void onRestoreEnd(boolean success);
}
