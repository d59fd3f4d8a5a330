/*
 * Holds one sleep record: its sleep type, start and end both as Date and as raw long values, plus
 * sleep time, efficiency and score. It is a plain mutable bean filled through setters, with only
 * the default constructor, and the nested SleepType enum turns a record's type byte into a
 * constant.
 */
package com.caltenex.ble.conn.bean;

import java.util.Date;

public class CRPSleepDetailsInfo {
    private int id;
    private SleepType type;
    private Date startDate;
    /**
     * Kept apart from startDate, and no setter derives one from the other, so a caller must set
     * both for them to agree; the same holds for rawEndTime and endDate.
     */
    private long rawStartTime;
    private Date endDate;
    private long rawEndTime;
    /**
     * 睡眠时间
     */
    private float sleepTime;
    /**
     * 睡眠效率
     */
    private float sleepEfficiency;
    // 睡眠分数
    private float score;

    /**
     * Maps type bytes to the two sleep kinds; getInstance is the way in from a raw byte.
     */
    public enum SleepType {
        LONG_SLEEP((byte) 0x01), SHORT_NAP((byte) 0x02);

        private byte value;

        SleepType(byte value) {
            this.value = value;
        }

        /**
         * Returns null for any byte other than 0x01 or 0x02, for example 0x03 gives null, so the
         * type field can end up null.
         */
        public static SleepType getInstance(byte value) {
            switch (value) {
                case 0x01:
                    return LONG_SLEEP;
                case 0x02:
                    return SHORT_NAP;
                default:
                    return null;
            }
        }

        /**
         * Widens the stored byte to int; both constants are positive, so SHORT_NAP comes back as
         * 2.
         */
        public int getValue() {
            return value;
        }
    }

    @Override
    public String toString() {
        return "CRPSleepDetailsInfo{" +
                "id=" + id +
                ", type=" + type +
                ", startDate=" + startDate +
                ", rawStartTime=" + rawStartTime +
                ", endDate=" + endDate +
                ", rawEndTime=" + rawEndTime +
                ", sleepTime=" + sleepTime +
                ", sleepEfficiency=" + sleepEfficiency +
                ", score=" + score +
                '}';
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getId() {
        return id;
    }

    public long getRawEndTime() {
        return rawEndTime;
    }

    public long getRawStartTime() {
        return rawStartTime;
    }

    public float getScore() {
        return score;
    }

    public float getSleepEfficiency() {
        return sleepEfficiency;
    }

    public float getSleepTime() {
        return sleepTime;
    }

    public Date getStartDate() {
        return startDate;
    }

    public SleepType getType() {
        return type;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRawEndTime(long rawEndTime) {
        this.rawEndTime = rawEndTime;
    }

    public void setRawStartTime(long rawStartTime) {
        this.rawStartTime = rawStartTime;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setSleepEfficiency(float sleepEfficiency) {
        this.sleepEfficiency = sleepEfficiency;
    }

    public void setSleepTime(float sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setType(SleepType type) {
        this.type = type;
    }
}
