package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPHistoryHeartRateInfo;

import java.util.List;

/**
 * Receives heart rate: a measurement, the real-time value, the history, a day's timed values and
 * the timing interval.
 */
public interface CRPHeartRateChangeListener {

    void onHeartRate(int heartRate);

    void onRealtimeHeartRate(int heartRate);

    void onHistoryHeartRate(List<CRPHistoryHeartRateInfo> historyHeartRateList);

    void onTimingHeartRate(CRPHeartRateInfo heartRateInfo);

    void onTimingInterval(int interval);
}
