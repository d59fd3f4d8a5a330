/*
 * Pairs a history day with a list of step counts for that day. The constructor and setters store
 * the given list itself, so later changes to that list show up here, and toString prints it
 * through the list's own format.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

public class CRPStepsDetailsInfo {
    private CRPHistoryDay historyDay;
    private List<Integer> stepsList;

    public CRPStepsDetailsInfo(CRPHistoryDay historyDay, List<Integer> stepsList) {
        this.historyDay = historyDay;
        this.stepsList = stepsList;
    }

    @Override
    public String toString() {
        return "CRPStepsDetailsInfo{" +
                "historyDay=" + historyDay +
                ", stepsList=" + stepsList +
                '}';
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public List<Integer> getStepsList() {
        return stepsList;
    }

    public void setHistoryDay(CRPHistoryDay historyDay) {
        this.historyDay = historyDay;
    }

    public void setStepsList(List<Integer> stepsList) {
        this.stepsList = stepsList;
    }
}
