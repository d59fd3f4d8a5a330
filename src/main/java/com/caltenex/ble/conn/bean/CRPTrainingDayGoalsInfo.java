/*
 * Holds a set of training goals: an enable flag, a byte for training days, and integer targets for
 * steps, calories, training time and distance. It can be built empty and filled through setters,
 * or filled in one call through the six-argument constructor; toString lists every field.
 */
package com.caltenex.ble.conn.bean;

public class CRPTrainingDayGoalsInfo {

    /**
     * 是否使能
     */
    private boolean enable;

    /**
     * 训练日
     */
    private byte trainingDays;

    private int steps;

    private int calories;

    private int trainingTime;

    private int distance;

    /**
     * Leaves every field at its Java default, enable false and all numbers 0, until the setters
     * are called.
     */
    public CRPTrainingDayGoalsInfo() {
    }

    @Override
    public String toString() {
        return "CRPTrainingGoalsInfo{" +
                "enable=" + enable +
                ", trainingDays=" + trainingDays +
                ", steps=" + steps +
                ", calories=" + calories +
                ", trainingTime=" + trainingTime +
                ", distance=" + distance +
                '}';
    }

    /**
     * Takes its arguments in field order and stores the goal values as given, with no range check.
     */
    public CRPTrainingDayGoalsInfo(boolean enable, byte trainingDays, int steps, int calories, int trainingTime, int distance) {
        this.enable = enable;
        this.trainingDays = trainingDays;
        this.steps = steps;
        this.calories = calories;
        this.trainingTime = trainingTime;
        this.distance = distance;
    }

    public int getCalories() {
        return calories;
    }

    public int getDistance() {
        return distance;
    }

    public int getSteps() {
        return steps;
    }

    public byte getTrainingDays() {
        return trainingDays;
    }

    public int getTrainingTime() {
        return trainingTime;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTrainingDays(byte trainingDays) {
        this.trainingDays = trainingDays;
    }

    public void setTrainingTime(int trainingTime) {
        this.trainingTime = trainingTime;
    }
}
