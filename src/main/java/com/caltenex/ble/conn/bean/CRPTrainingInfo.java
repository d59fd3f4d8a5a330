/*
 * Holds one training session: a numeric type, a raw start time alongside start and end times, a
 * valid time, steps, distance, calories, a goal type and value, and a list of heart rate values.
 * It has only the default constructor, so every field starts at 0 or null and is filled through
 * setters; toString prints all of them.
 */
package com.caltenex.ble.conn.bean;

import java.util.List;

public class CRPTrainingInfo {
    private int type;
    /**
     * Stored next to startTime with no link between them; setting one never updates the other.
     */
    private long rawStartTime;
    private long startTime;
    private long endTime;
    /**
     * 有效运动时间
     */
    private int validTime;
    private int steps;
    private int distance;
    private int calories;
    /**
     * A plain int, not a CRPGoalsType, so nothing here checks that it names a known goal.
     */
    private int goalType;
    private int goalValue;
    /**
     * Null until setHrList is called, and until then toString prints hrList=null; the setter keeps
     * the caller's list itself.
     */
    private List<Integer> hrList;

    @Override
    public String toString() {
        return "CRPTrainingInfo{" +
                "type=" + type +
                ", rawStartTime=" + rawStartTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", validTime=" + validTime +
                ", steps=" + steps +
                ", distance=" + distance +
                ", calories=" + calories +
                ", goalType=" + goalType +
                ", goalValue=" + goalValue +
                ", hrList=" + hrList +
                '}';
    }

    public int getCalories() {
        return calories;
    }

    public int getDistance() {
        return distance;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getGoalType() {
        return goalType;
    }

    public int getGoalValue() {
        return goalValue;
    }

    public List<Integer> getHrList() {
        return hrList;
    }

    public long getRawStartTime() {
        return rawStartTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSteps() {
        return steps;
    }

    public int getType() {
        return type;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGoalType(int goalType) {
        this.goalType = goalType;
    }

    public void setGoalValue(int goalValue) {
        this.goalValue = goalValue;
    }

    public void setHrList(List<Integer> hrList) {
        this.hrList = hrList;
    }

    public void setRawStartTime(long rawStartTime) {
        this.rawStartTime = rawStartTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }
}
