package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPHistoryBloodOxygenInfo;
import com.caltenex.ble.conn.bean.CRPTimingBloodOxygenInfo;
import com.caltenex.ble.conn.type.CRPBloodOxygenType;

import java.util.List;

/**
 * Receives blood oxygen: a measurement, the timed values of a day, the history, the timing
 * interval and the measurement type the watch supports.
 */
public interface CRPBloodOxygenChangeListener {

    void onBloodOxygen(int bloodOxygen);

    void onTimingBloodOxygen(CRPTimingBloodOxygenInfo timingBloodOxygenInfo);

    void onHistoryBloodOxygen(List<CRPHistoryBloodOxygenInfo> historyBloodOxygenList);

    void onTimingInterval(int interval);

    void onSupportBloodOxygenType(CRPBloodOxygenType bloodOxygenType);
}
