/*
 * Holds a history day together with two integer lists, one for charging and one for voltage. The
 * constructor and setters store the lists as passed in, and the getters return those same objects.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

public class CRPVoltageInfo {
    private CRPHistoryDay historyDay;
    private List<Integer> chargingArray;
    /**
     * Separate from chargingArray; nothing here checks that the two lists have the same length, so
     * a caller that reads them index by index must check that itself.
     */
    private List<Integer> voltageArray;

    public CRPVoltageInfo(CRPHistoryDay historyDay, List<Integer> chargingArray, List<Integer> voltageArray) {
        this.historyDay = historyDay;
        this.chargingArray = chargingArray;
        this.voltageArray = voltageArray;
    }

    @Override
    public String toString() {
        return "CRPVoltageInfo{" +
                "historyDay=" + historyDay +
                ", chargingArray=" + chargingArray +
                ", voltageArray=" + voltageArray +
                '}';
    }

    public List<Integer> getChargingArray() {
        return chargingArray;
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public List<Integer> getVoltageArray() {
        return voltageArray;
    }

    public void setChargingArray(List<Integer> chargingArray) {
        this.chargingArray = chargingArray;
    }

    public void setHistoryDay(CRPHistoryDay historyDay) {
        this.historyDay = historyDay;
    }

    public void setVoltageArray(List<Integer> voltageArray) {
        this.voltageArray = voltageArray;
    }
}
