/*
 * Mutable pair of long timestamps for one sleep history entry, the converted time and the raw
 * time. The constructor sets both together, and the setters can change them separately.
 */
package com.caltenex.ble.conn.bean;

/**
 * 睡眠历史数据时间
 */
public class CRPHistorySleepTimeInfo {

    /**
     * 睡眠历史数据时间戳
     */
    private long time;
    /**
     * 时间戳（原始时间）
     */
    private long rawTime;

    /**
     * There is no no-argument constructor, so both values must be supplied when creating an entry.
     */
    public CRPHistorySleepTimeInfo(long time, long rawTime) {
        this.time = time;
        this.rawTime = rawTime;
    }

    @Override
    public String toString() {
        return "CRPHistorySleepTimeInfo{" +
                "time=" + time +
                ", rawTime=" + rawTime +
                '}';
    }

    public long getRawTime() {
        return rawTime;
    }

    public long getTime() {
        return time;
    }

    public void setRawTime(long rawTime) {
        this.rawTime = rawTime;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
