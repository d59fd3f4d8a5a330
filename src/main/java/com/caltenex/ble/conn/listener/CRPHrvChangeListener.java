package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPHistoryHrvInfo;
import com.caltenex.ble.conn.bean.CRPTimingHrvInfo;

import java.util.List;

/**
 * Receives HRV: a measurement, a day's timed values, the history and the timing interval.
 */
public interface CRPHrvChangeListener {

    void onHrv(int hrv);

    void onTimingHrv(CRPTimingHrvInfo timingHrvInfo);

    void onHistoryHrv(List<CRPHistoryHrvInfo> historyHrvList);

    void onTimingInterval(int interval);
}
