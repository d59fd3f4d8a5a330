/*
 * Hands the vibration level reply, as a CRPVibrationLevel value, to its single method.
 */
package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.type.CRPVibrationLevel;

/**
 * Answers queryVibrationLevel.
 */
public interface CRPVibrationLevelCallback {

    void onVibrationLevel(CRPVibrationLevel vibrationLevel);
}
