/*
 * Pairs a goal type from CRPGoalsType with an integer goal value, set together in the constructor
 * and changeable through setters.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPGoalsType;

public class CRPTrainingGoalsInfo {
    /**
     * {@link com.caltenex.ble.conn.type.CRPGoalsType}
     */
    private CRPGoalsType type;
    /**
     * Plain int target; nothing here checks its range against the chosen type.
     */
    private int goals;

    public CRPTrainingGoalsInfo(CRPGoalsType type, int goals) {
        this.type = type;
        this.goals = goals;
    }

    @Override
    public String toString() {
        return "CRPTrainingGoalsInfo{" +
                "type=" + type +
                ", goals=" + goals +
                '}';
    }

    public int getGoals() {
        return goals;
    }

    public CRPGoalsType getType() {
        return type;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }

    public void setType(CRPGoalsType type) {
        this.type = type;
    }
}
