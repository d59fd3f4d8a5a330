/*
 * Record of one training entry, holding its start time, raw time and type code. Unlike the other
 * holders it has no setters, so its fields keep the constructor values for the life of the object.
 */
package com.caltenex.ble.conn.bean;

/**
 * 历史训练数据
 */
public class CRPHistoryTrainingInfo {

    /**
     * 开始训练的时间
     */
    private long startTime;
    /**
     * Raw form of the start time, kept alongside startTime; the constructor takes both without
     * relating them.
     */
    private long rawTime;
    /**
     * 类型：1:快走；2:跑步；3:未知数据类型
     */
    private int type;

    public CRPHistoryTrainingInfo(long startTime, long rawTime, int type) {
        this.startTime = startTime;
        this.rawTime = rawTime;
        this.type = type;
    }

    @Override
    public String toString() {
        return "CRPHistoryTrainingInfo{" +
                "startTime=" + startTime +
                ", rawTime=" + rawTime +
                ", type=" + type +
                '}';
    }

    public long getRawTime() {
        return rawTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }
}
