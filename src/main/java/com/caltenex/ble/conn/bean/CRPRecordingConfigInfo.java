/*
 * Mutable recording settings with an on/off flag and a duration in whole minutes, built empty or
 * with both values at once.
 */
package com.caltenex.ble.conn.bean;

/**
 * 录音配置信息
 */
public class CRPRecordingConfigInfo {

    /**
     * 录音开关
     */
    private boolean enable;
    /**
     * 录音时长（分钟）
     */
    private int durationMinutes;

    /**
     * Leaves enable false and durationMinutes 0.
     */
    public CRPRecordingConfigInfo() {
    }

    @Override
    public String toString() {
        return "CRPRecordingConfigInfo{" +
                "enable=" + enable +
                ", durationMinutes=" + durationMinutes +
                '}';
    }

    /**
     * durationMinutes is stored as given, and zero or negative values are not rejected here.
     */
    public CRPRecordingConfigInfo(boolean enable, int durationMinutes) {
        this.enable = enable;
        this.durationMinutes = durationMinutes;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
