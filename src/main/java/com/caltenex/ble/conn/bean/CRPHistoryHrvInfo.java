/*
 * Mutable holder for one heart rate variability sample with a Date, the raw timestamp and the
 * integer hrv value. It has the same shape as the heart rate and stress holders and differs only
 * in the value field.
 */
package com.caltenex.ble.conn.bean;

import java.util.Date;

/**
 * 历史心率变异数据
 */
public class CRPHistoryHrvInfo {

    /**
     * hrv对应的时间［日期］
     */
    private Date date;
    /**
     * hrv对应的原始时间戳
     */
    private long rawTime;
    /**
     * hrv数值
     */
    private int hrv;

    /**
     * The Date reference is kept as passed and getDate returns that same object; setDate or
     * setRawTime can change one time field without the other.
     */
    public CRPHistoryHrvInfo(Date date, long rawTime, int hrv) {
        this.date = date;
        this.rawTime = rawTime;
        this.hrv = hrv;
    }

    @Override
    public String toString() {
        return "CRPHistoryHrvInfo{" +
                "date=" + date +
                ", rawTime=" + rawTime +
                ", hrv=" + hrv +
                '}';
    }

    public Date getDate() {
        return date;
    }

    public int getHrv() {
        return hrv;
    }

    public long getRawTime() {
        return rawTime;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setHrv(int hrv) {
        this.hrv = hrv;
    }

    public void setRawTime(long rawTime) {
        this.rawTime = rawTime;
    }
}
