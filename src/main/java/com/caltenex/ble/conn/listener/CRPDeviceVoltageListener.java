package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPVoltageInfo;

/**
 * Receives a day's voltage history.
 */
public interface CRPDeviceVoltageListener {

    void onHistoryVoltage(CRPVoltageInfo voltageInfo);
}
