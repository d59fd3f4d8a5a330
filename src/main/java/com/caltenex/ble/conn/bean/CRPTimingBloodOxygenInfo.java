/*
 * Pairs a history day with a list of integer values for that day. Both are set in the constructor
 * and can be replaced through setters; the list is kept as the same object passed in, and toString
 * prints both fields with their own toString.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

public class CRPTimingBloodOxygenInfo {
    private CRPHistoryDay historyDay;
    private List<Integer> list;

    public CRPTimingBloodOxygenInfo(CRPHistoryDay historyDay, List<Integer> list) {
        this.historyDay = historyDay;
        this.list = list;
    }

    @Override
    public String toString() {
        return "CRPTimingBloodOxygenInfo{" +
                "historyDay=" + historyDay +
                ", list=" + list +
                '}';
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public List<Integer> getList() {
        return list;
    }

    public void setHistoryDay(CRPHistoryDay historyDay) {
        this.historyDay = historyDay;
    }

    public void setList(List<Integer> list) {
        this.list = list;
    }
}
