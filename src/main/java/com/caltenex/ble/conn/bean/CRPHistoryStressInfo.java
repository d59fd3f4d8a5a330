/*
 * Mutable holder for one stress reading: a Date, the raw timestamp and the integer stress value,
 * each with a getter and setter. Nothing checks that date and rawTime describe the same moment.
 */
package com.caltenex.ble.conn.bean;

import java.util.Date;

/**
 * 历史压力数据
 */
public class CRPHistoryStressInfo {

    /**
     * 压力对应的时间［日期］
     */
    private Date date;
    /**
     * 压力对应的原始时间戳
     */
    private long rawTime;
    /**
     * 压力数值
     */
    private int stress;

    /**
     * date is stored by reference, so changing the passed Date later also changes this reading;
     * null is accepted and printed as "null".
     */
    public CRPHistoryStressInfo(Date date, long rawTime, int stress) {
        this.date = date;
        this.rawTime = rawTime;
        this.stress = stress;
    }

    @Override
    public String toString() {
        return "CRPHistoryStressInfo{" +
                "date=" + date +
                ", rawTime=" + rawTime +
                ", stress=" + stress +
                '}';
    }

    public Date getDate() {
        return date;
    }

    public long getRawTime() {
        return rawTime;
    }

    public int getStress() {
        return stress;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setRawTime(long rawTime) {
        this.rawTime = rawTime;
    }

    public void setStress(int stress) {
        this.stress = stress;
    }
}
