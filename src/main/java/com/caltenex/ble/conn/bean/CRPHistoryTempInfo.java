/*
 * Mutable holder pairing one CRPHistoryDay with a list of Float temperature values for that day.
 * The list is stored and returned by reference, not copied.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

public class CRPHistoryTempInfo {

    private CRPHistoryDay historyDay;
    /**
     * Elements are boxed Float, so the list can hold null entries; nothing here checks them.
     */
    private List<Float> tempList;

    public CRPHistoryTempInfo(CRPHistoryDay historyDay, List<Float> tempList) {
        this.historyDay = historyDay;
        this.tempList = tempList;
    }

    @Override
    public String toString() {
        // The printed label is CRPTempInfo rather than the class name, so anything that parses or
        // searches this output must match that label.
        return "CRPTempInfo{" +
                "historyDay=" + historyDay +
                ", tempList=" + tempList +
                '}';
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public List<Float> getTempList() {
        return tempList;
    }

    public void setHistoryDay(CRPHistoryDay historyDay) {
        this.historyDay = historyDay;
    }

    public void setTempList(List<Float> tempList) {
        this.tempList = tempList;
    }
}
