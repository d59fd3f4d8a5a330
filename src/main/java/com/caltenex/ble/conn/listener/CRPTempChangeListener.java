package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPHistoryTempInfo;
import com.caltenex.ble.conn.type.CRPTempType;

/**
 * Receives temperature: a measurement, a day's history and the timed measurement state.
 */
public interface CRPTempChangeListener {

    void onMeasureComplete(float temperature);

    void onHistoryTempChange(CRPHistoryTempInfo historyTempInfo);

    void onTimingState(CRPTempType tempType, byte state);
}
