/*
 * Mutable snapshot of the recording status: a CRPRecordingState value, an integer duration and a
 * start timestamp as a long. It can be created empty and filled by setters, or filled at once.
 * After the empty constructor the state stays null until setState is called.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPRecordingState;

/**
 * 录音状态信息
 */
public class CRPRecordingStateInfo {

    /**
     * 录音状态
     */
    private CRPRecordingState state;
    /**
     * 录音时长
     */
    private int duration;
    /**
     * 录音开始时间戳
     */
    private long startTimestamp;

    /**
     * All three fields start at their defaults: state null, duration 0, startTimestamp 0.
     */
    public CRPRecordingStateInfo() {
    }

    @Override
    public String toString() {
        return "CRPRecordingStateInfo{" +
                "state=" + state +
                ", duration=" + duration +
                ", startTimestamp=" + startTimestamp +
                '}';
    }

    /**
     * No relation between duration and startTimestamp is enforced; each is stored exactly as
     * passed.
     */
    public CRPRecordingStateInfo(CRPRecordingState state, int duration, long startTimestamp) {
        this.state = state;
        this.duration = duration;
        this.startTimestamp = startTimestamp;
    }

    public int getDuration() {
        return duration;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public CRPRecordingState getState() {
        return state;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setState(CRPRecordingState state) {
        this.state = state;
    }
}
