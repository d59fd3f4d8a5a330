package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

/**
 * A day's timed heart rates: the day's start in epoch milliseconds, one value per interval of
 * timeInterval minutes from it, and the day. The list is kept by reference.
 */
public class CRPHeartRateInfo {
    private long startMeasureTime;
    private List<Integer> heartRateList;
    private int timeInterval;
    private CRPHistoryDay historyDay;

    public CRPHeartRateInfo(long startMeasureTime, List<Integer> heartRateList, int timeInterval,
                            CRPHistoryDay historyDay) {
        this.startMeasureTime = startMeasureTime;
        this.heartRateList = heartRateList;
        this.timeInterval = timeInterval;
        this.historyDay = historyDay;
    }

    @Override
    public String toString() {
        return "CRPHeartRateInfo{" +
                "startMeasureTime=" + startMeasureTime +
                ", heartRateList=" + heartRateList +
                ", timeInterval=" + timeInterval +
                ", historyDay=" + historyDay +
                '}';
    }

    public List<Integer> getHeartRateList() {
        return heartRateList;
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public long getStartMeasureTime() {
        return startMeasureTime;
    }

    public int getTimeInterval() {
        return timeInterval;
    }
}
