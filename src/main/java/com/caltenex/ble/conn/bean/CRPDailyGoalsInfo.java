/*
 * Mutable holder for four integer daily targets: steps, calories, training time and distance. They
 * are filled either by setters after the empty constructor or all at once by the four-argument
 * constructor; no unit conversion or validation happens here.
 */
package com.caltenex.ble.conn.bean;

public class CRPDailyGoalsInfo {

    private int steps;
    private int calories;
    private int trainingTime;
    private int distance;

    /**
     * Leaves all four goals at 0 until the setters run.
     */
    public CRPDailyGoalsInfo() {
    }

    @Override
    public String toString() {
        return "CRPDailyGoalsInfo{" +
                "steps=" + steps +
                ", calories=" + calories +
                ", trainingTime=" + trainingTime +
                ", distance=" + distance +
                '}';
    }

    /**
     * The parameters are all int, in the order steps, calories, trainingTime, distance, so passing
     * them in the wrong order compiles without warning.
     */
    public CRPDailyGoalsInfo(int steps, int calories, int trainingTime, int distance) {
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

    public int getTrainingTime() {
        return trainingTime;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTrainingTime(int trainingTime) {
        this.trainingTime = trainingTime;
    }
}
