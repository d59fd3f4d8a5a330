/*
 * Holds a history day and the integer values stored under hrvList for it. The constructor and
 * setters keep the caller's list object itself rather than a copy, so changes made through either
 * reference are seen by both; toString shows both fields.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

public class CRPTimingHrvInfo {
    private CRPHistoryDay historyDay;
    private List<Integer> hrvList;

    public CRPTimingHrvInfo(CRPHistoryDay historyDay, List<Integer> hrvList) {
        this.historyDay = historyDay;
        this.hrvList = hrvList;
    }

    @Override
    public String toString() {
        return "CRPTimingHrvInfo{" +
                "historyDay=" + historyDay +
                ", hrvList=" + hrvList +
                '}';
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public List<Integer> getHrvList() {
        return hrvList;
    }

    public void setHistoryDay(CRPHistoryDay historyDay) {
        this.historyDay = historyDay;
    }

    public void setHrvList(List<Integer> hrvList) {
        this.hrvList = hrvList;
    }
}
