/*
 * Mutable holder for one blood oxygen reading: the Date, the raw timestamp and the integer value
 * bo. The Date object is stored by reference, so changing it after construction, or after getDate
 * returns it, changes the reading too.
 */
package com.caltenex.ble.conn.bean;

import java.util.Date;

/**
 * 历史血氧测试数据
 */
public class CRPHistoryBloodOxygenInfo {

    /**
     * 测试时间对应的日期
     */
    private Date date;
    /**
     * 测试时间对应的原始时间戳
     */
    private long rawTime;
    /**
     * 血氧数值
     */
    private int bo;

    /**
     * No argument is checked; a null date is kept and shows as "null" in toString.
     */
    public CRPHistoryBloodOxygenInfo(Date date, long rawTime, int bo) {
        this.date = date;
        this.rawTime = rawTime;
        this.bo = bo;
    }

    @Override
    public String toString() {
        return "CRPHistoryBloodOxygenInfo{" +
                "date=" + date +
                ", rawTime=" + rawTime +
                ", bo=" + bo +
                '}';
    }

    public int getBo() {
        return bo;
    }

    public Date getDate() {
        return date;
    }

    public long getRawTime() {
        return rawTime;
    }

    public void setBo(int bo) {
        this.bo = bo;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setRawTime(long rawTime) {
        this.rawTime = rawTime;
    }
}
