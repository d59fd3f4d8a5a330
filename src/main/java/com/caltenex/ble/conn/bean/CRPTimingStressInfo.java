/*
 * Pairs a history day with a list of integer values, set together in the constructor and
 * replaceable through setters. The list is stored as the same object passed in, so the getter
 * returns the caller's list, and toString prints both fields.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

public class CRPTimingStressInfo {
    private CRPHistoryDay historyDay;
    private List<Integer> list;

    public CRPTimingStressInfo(CRPHistoryDay historyDay, List<Integer> list) {
        this.historyDay = historyDay;
        this.list = list;
    }

    @Override
    public String toString() {
        return "CRPTimingStressInfo{" +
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
