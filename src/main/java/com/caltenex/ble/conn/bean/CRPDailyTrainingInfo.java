/*
 * Mutable record of one training session with a type code, time bounds kept in two forms
 * (startDate/endDate and rawStartDate/rawEndDate), and step, distance and calorie totals. The
 * five-argument constructor fills only type, the two dates, steps and calories. id, distance and
 * both raw times stay 0 until their setters are called.
 */
package com.caltenex.ble.conn.bean;

public class CRPDailyTrainingInfo {

    /**
     * Constants for the type field; nothing in this class checks that type holds one of them, so
     * any int passed to the constructor or setType is stored.
     */
    public static final int TRAINING_WALK = 1;
    public static final int TRAINING_RUNNING = 2;
    public static final int TRAINING_UNKNOWN = 3;

    /**
     * 1:快走
     * 2:跑步
     * 3:未知数据类型
     */
    private int type;
    /**
     * Not set by either constructor, so it reads 0 until setId is called.
     */
    private int id;
    private long startDate;
    /**
     * The raw start and end values are never derived from startDate/endDate here, so callers that
     * need both forms must set each one.
     */
    private long rawStartDate;
    private long endDate;
    private long rawEndDate;
    private int steps;
    private int distance;
    private int calories;

    public CRPDailyTrainingInfo() {
    }

    @Override
    public String toString() {
        return "CRPDailyTrainingInfo{" +
                "type=" + type +
                ", id=" + id +
                ", startDate=" + startDate +
                ", rawStartDate=" + rawStartDate +
                ", endDate=" + endDate +
                ", rawEndDate=" + rawEndDate +
                ", steps=" + steps +
                ", distance=" + distance +
                ", calories=" + calories +
                '}';
    }

    /**
     * @param type       1:快走 2:跑步 3:未知数据类型
     * @param startDate  开始训练的日期
     * @param endDate    结束训练的日期
     * @param steps      步数
     * @param calories   卡路里
     */
    public CRPDailyTrainingInfo(int type, long startDate, long endDate, int steps, int calories) {
        // distance is not a parameter, so after this constructor getDistance returns 0 unless
        // setDistance is called.
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.steps = steps;
        this.calories = calories;
    }

    public int getCalories() {
        return calories;
    }

    public int getDistance() {
        return distance;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getId() {
        return id;
    }

    public long getRawEndDate() {
        return rawEndDate;
    }

    public long getRawStartDate() {
        return rawStartDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public int getSteps() {
        return steps;
    }

    public int getType() {
        return type;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRawEndDate(long rawEndDate) {
        this.rawEndDate = rawEndDate;
    }

    public void setRawStartDate(long rawStartDate) {
        this.rawStartDate = rawStartDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setType(int type) {
        this.type = type;
    }
}
