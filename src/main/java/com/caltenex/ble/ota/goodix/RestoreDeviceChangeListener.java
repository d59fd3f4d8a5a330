package com.caltenex.ble.ota.goodix;

/**
 * Kept by RestoreFirmwareController for its caller; the library calls nothing on it.
 */
public interface RestoreDeviceChangeListener {
}
