/*
 * Mutable holder pairing one CRPHistoryDay with a list of Float physical strength values. It has
 * the same shape as the temperature history holder. The list passed in is kept and returned as is,
 * so edits made through getPhysicalStrengthList change this object's data.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

/**
 * 体力状态
 */
public class CRPPhysicalStrengthInfo {

    private CRPHistoryDay historyDay;
    private List<Float> physicalStrengthList;

    /**
     * Neither argument is checked; a null list is stored and printed as "null" by toString.
     */
    public CRPPhysicalStrengthInfo(CRPHistoryDay historyDay, List<Float> physicalStrengthList) {
        this.historyDay = historyDay;
        this.physicalStrengthList = physicalStrengthList;
    }

    @Override
    public String toString() {
        return "CRPPhysicalStrengthInfo{" +
                "historyDay=" + historyDay +
                ", physicalStrengthList=" + physicalStrengthList +
                '}';
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public List<Float> getPhysicalStrengthList() {
        return physicalStrengthList;
    }

    public void setHistoryDay(CRPHistoryDay historyDay) {
        this.historyDay = historyDay;
    }

    public void setPhysicalStrengthList(List<Float> physicalStrengthList) {
        this.physicalStrengthList = physicalStrengthList;
    }
}
