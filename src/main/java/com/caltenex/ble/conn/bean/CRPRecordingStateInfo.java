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
     * 当前录音文件大小
     */
    private long fileSize;

    /**
     * Leaves state null, duration 0 and fileSize 0. Callers reading getState must allow for
     * null.
     */
    public CRPRecordingStateInfo() {
    }

    @Override
    public String toString() {
        return "CRPRecordingStateInfo{" +
                "state=" + state +
                ", duration=" + duration +
                ", fileSize=" + fileSize +
                '}';
    }

    /**
     * Nothing ties the three values together. A stopped state can still carry a duration and a
     * file size.
     */
    public CRPRecordingStateInfo(CRPRecordingState state, int duration, long fileSize) {
        this.state = state;
        this.duration = duration;
        this.fileSize = fileSize;
    }

    public int getDuration() {
        return duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public CRPRecordingState getState() {
        return state;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setState(CRPRecordingState state) {
        this.state = state;
    }
}
