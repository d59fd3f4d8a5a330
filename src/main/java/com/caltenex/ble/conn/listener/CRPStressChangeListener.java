package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPHistoryStressInfo;
import com.caltenex.ble.conn.bean.CRPTimingStressInfo;

import java.util.List;

/**
 * Receives stress: a measurement, a day's timed values, the timing interval and the history.
 */
public interface CRPStressChangeListener {

    void onStressChange(int stress);

    void onTimingStress(CRPTimingStressInfo timingStressInfo);

    void onTimingInterval(int interval);

    void onHistoryStressChange(List<CRPHistoryStressInfo> historyStressList);
}
