/*
 * Holds one alarm as values fixed at construction: there are no setters, so a changed alarm is a
 * new object. The Date is kept by reference, and getDate returns that same object.
 */
package com.caltenex.ble.conn.bean;

import java.util.Date;

/**
 * One alarm. repeatMode 0 rings once, on date; 127 rings every day; any other value holds the
 * weekdays' bits. date is used only when repeatMode is 0.
 */
public class CRPAlarmInfo {
    private int id;
    private boolean enable;
    private int hour;
    private int minute;
    private int repeatMode;
    private Date date;

    /**
     * hour, minute and repeatMode are all ints, so swapped arguments still compile; keep this
     * order.
     */
    public CRPAlarmInfo(int id, boolean enable, int hour, int minute, int repeatMode, Date date) {
        this.id = id;
        this.enable = enable;
        this.hour = hour;
        this.minute = minute;
        this.repeatMode = repeatMode;
        this.date = date;
    }

    /**
     * The date prints through Date.toString, which shows it in the JVM's default time zone.
     */
    @Override
    public String toString() {
        return "CRPAlarmInfo{" +
                "id=" + id +
                ", enable=" + enable +
                ", hour=" + hour +
                ", minute=" + minute +
                ", repeatMode=" + repeatMode +
                ", date=" + date +
                '}';
    }

    public Date getDate() {
        return date;
    }

    public int getHour() {
        return hour;
    }

    public int getId() {
        return id;
    }

    public int getMinute() {
        return minute;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public boolean isEnable() {
        return enable;
    }
}
