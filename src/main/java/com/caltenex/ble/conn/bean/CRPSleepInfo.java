/*
 * Carries one night's sleep as mutable fields that the code building it fills through setters and
 * readers get back as set. Nothing here derives one value from another, so totalTime agrees with
 * the per-state minutes only as far as the setter calls make it.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.util.ByteUtils;

import java.util.List;

/**
 * A night's sleep: minutes awake, light, deep and REM, the total (set by the parser, without the
 * awake time), one detail per span, and the reply it was read from. The details list stays null
 * until the first span.
 */
public class CRPSleepInfo {
    private int totalTime;
    private int awakeTime;
    private int lightTime;
    private int deepTime;
    private int remTime;
    /**
     * Stays null until setDetails is called, and toString then prints details=null.
     */
    private List<DetailBean> details;
    /**
     * Kept by reference: setRawBytes and getRawBytes pass the same array, so changing it changes
     * what toString prints.
     */
    private byte[] rawBytes;

    /**
     * One span of one sleep state: its type (0 awake, 1 light, 2 deep, 3 REM), minutes, and
     * start and end in epoch milliseconds.
     */
    public static class DetailBean {
        /**
         * DetailBean has no constructor, so each field is 0 until its setter runs.
         */
        private int type;
        private int totalTime;
        private long startTime;
        private long endTime;

        @Override
        public String toString() {
            return "DetailBean{" +
                    "type=" + type +
                    ", totalTime=" + totalTime +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }

        public long getEndTime() {
            return endTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public int getType() {
            return type;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    @Override
    public String toString() {
        return "CRPSleepInfo{" +
                "totalTime=" + totalTime +
                ", awakeTime=" + awakeTime +
                ", lightTime=" + lightTime +
                ", deepTime=" + deepTime +
                ", remTime=" + remTime +
                ", details=" + details +
                ", rawBytes=" + ByteUtils.byte2hex(rawBytes) +
                '}';
    }

    public int getAwakeTime() {
        return awakeTime;
    }

    public int getDeepTime() {
        return deepTime;
    }

    /**
     * Returns the list itself, so a caller's changes show in this object.
     */
    public List<DetailBean> getDetails() {
        return details;
    }

    public int getLightTime() {
        return lightTime;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public int getRemTime() {
        return remTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }

    public void setDeepTime(int deepTime) {
        this.deepTime = deepTime;
    }

    public void setDetails(List<DetailBean> details) {
        this.details = details;
    }

    public void setLightTime(int lightTime) {
        this.lightTime = lightTime;
    }

    public void setRawBytes(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }

    public void setRemTime(int remTime) {
        this.remTime = remTime;
    }

    /**
     * Not checked against awakeTime, lightTime, deepTime or remTime; the caller keeps them
     * consistent.
     */
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
}
