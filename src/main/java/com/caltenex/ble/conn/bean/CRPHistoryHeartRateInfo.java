/*
 * Mutable holder for one heart rate sample: a Date, the raw timestamp it came from, and the
 * integer hr. The two time fields are set independently, so nothing here keeps them in agreement.
 */
package com.caltenex.ble.conn.bean;

import java.util.Date;

/**
 * 历史心率数据
 */
public class CRPHistoryHeartRateInfo {

    /**
     * 心率对应的时间［日期］
     */
    private Date date;
    /**
     * 心率对应的原始时间戳
     */
    private long rawTime;
    /**
     * 心率数值
     */
    private int hr;

    /**
     * date is stored by reference, not copied, so later changes to the caller's Date object change
     * this sample; a null date is accepted.
     */
    public CRPHistoryHeartRateInfo(Date date, long rawTime, int hr) {
        this.date = date;
        this.rawTime = rawTime;
        this.hr = hr;
    }

    @Override
    public String toString() {
        return "CRPHistoryHeartRateInfo{" +
                "date=" + date +
                ", rawTime=" + rawTime +
                ", hr=" + hr +
                '}';
    }

    public Date getDate() {
        return date;
    }

    public int getHr() {
        return hr;
    }

    public long getRawTime() {
        return rawTime;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setRawTime(long rawTime) {
        this.rawTime = rawTime;
    }
}
