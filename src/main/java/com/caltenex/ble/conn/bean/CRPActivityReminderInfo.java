/*
 * Mutable settings object for the inactivity reminder, holding an on/off flag and four byte-sized
 * values. It can be built empty and filled through setters, or filled at once by the five-argument
 * constructor. Nothing here checks ranges.
 */
package com.caltenex.ble.conn.bean;

/**
 * 不活动提醒
 * 1.开启或禁用提醒
 * 2.活动提醒提醒周期
 * 3.提醒时间段的起始小时数
 * 4.提醒时间段的结束小时数
 * 5.提醒时间段内的步数起始值
 */
public class CRPActivityReminderInfo {

    /**
     * Stays false after the no-argument constructor, and all four byte fields stay 0.
     */
    private boolean enable;
    private byte period;
    /**
     * As a byte this holds only -128 to 127, so a value cast as (byte) 200 is stored as -56 and
     * getSteps returns it that way.
     */
    private byte steps;
    private byte startHour;
    private byte endHour;

    public CRPActivityReminderInfo() {
    }

    @Override
    public String toString() {
        return "CRPActivityReminderInfo{" +
                "enable=" + enable +
                ", period=" + period +
                ", steps=" + steps +
                ", startHour=" + startHour +
                ", endHour=" + endHour +
                '}';
    }

    /**
     * @param enable    开启不活动提醒
     * @param period    活动提醒的提醒周期
     * @param steps     提醒时间段内的步数起始值
     * @param startHour 提醒时间段的起始小时数
     * @param endHour   提醒时间段的结束小时数
     */
    public CRPActivityReminderInfo(boolean enable, byte period, byte steps, byte startHour, byte endHour) {
        // Argument order differs from field order: period and steps come before startHour and
        // endHour, so swapping any of the four byte arguments still compiles.
        this.enable = enable;
        this.period = period;
        this.steps = steps;
        this.startHour = startHour;
        this.endHour = endHour;
    }

    public byte getEndHour() {
        return endHour;
    }

    public byte getPeriod() {
        return period;
    }

    public byte getStartHour() {
        return startHour;
    }

    public byte getSteps() {
        return steps;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setEndHour(byte endHour) {
        this.endHour = endHour;
    }

    public void setPeriod(byte period) {
        this.period = period;
    }

    public void setStartHour(byte startHour) {
        this.startHour = startHour;
    }

    public void setSteps(byte steps) {
        this.steps = steps;
    }
}
