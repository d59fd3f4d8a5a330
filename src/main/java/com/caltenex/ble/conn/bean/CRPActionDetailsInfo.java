/*
 * Plain holder pairing one CRPHistoryDay with a list of integer action values. The constructor and
 * setters keep the references they are given, so the getters return the same list object the
 * caller passed in, and later changes to that list show through here.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

public class CRPActionDetailsInfo {
    private CRPHistoryDay historyDay;
    private List<Integer> actionList;

    /**
     * Neither argument is checked, so a null day or null list is kept and toString prints "null"
     * for it.
     */
    public CRPActionDetailsInfo(CRPHistoryDay historyDay, List<Integer> actionList) {
        this.historyDay = historyDay;
        this.actionList = actionList;
    }

    @Override
    public String toString() {
        return "CRPActionDetailsInfo{" +
                "historyDay=" + historyDay +
                ", actionList=" + actionList +
                '}';
    }

    public List<Integer> getActionList() {
        return actionList;
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public void setActionList(List<Integer> actionList) {
        this.actionList = actionList;
    }

    public void setHistoryDay(CRPHistoryDay historyDay) {
        this.historyDay = historyDay;
    }
}
