/*
 * Hands the RF power reply, as a CRPRFPower value, to one method.
 */
package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.type.CRPRFPower;

/**
 * Answers queryRFPower.
 */
public interface CRPRFPowerCallback {

    void onPower(CRPRFPower rfPower);
}
