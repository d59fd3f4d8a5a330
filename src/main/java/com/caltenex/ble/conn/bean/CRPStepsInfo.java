/*
 * Holds step totals fixed at construction, except time, which setTime can change afterwards.
 */
package com.caltenex.ble.conn.bean;

/**
 * Step totals: steps, move time, calories and distance. Without a time the time stays 0.
 */
public class CRPStepsInfo {
    private int steps;
    private int time;
    private int calories;
    private int distance;

    public CRPStepsInfo(int steps, int time, int calories, int distance) {
        this.steps = steps;
        this.time = time;
        this.calories = calories;
        this.distance = distance;
    }

    /**
     * Here the second argument is calories, not time as in the four-argument form: new
     * CRPStepsInfo(1000, 40, 700) gives time 0, calories 40, distance 700.
     */
    public CRPStepsInfo(int steps, int calories, int distance) {
        this.steps = steps;
        this.calories = calories;
        this.distance = distance;
    }

    @Override
    public String toString() {
        return "CRPStepsInfo{" +
                "steps=" + steps +
                ", time=" + time +
                ", calories=" + calories +
                ", distance=" + distance +
                '}';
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

    public int getTime() {
        return time;
    }

    /**
     * The only setter, so time is the one value that can be filled in after the three-argument
     * constructor.
     */
    public void setTime(int time) {
        this.time = time;
    }
}
