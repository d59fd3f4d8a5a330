package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.type.CRPOtaState;
import com.caltenex.ble.conn.type.CRPOtaType;

/**
 * Answers queryOtaState with the DFU state and the bank the watch runs.
 */
public interface CRPOtaStateCallback {

    void onDfuState(CRPOtaState otaState, CRPOtaType otaType);
}
