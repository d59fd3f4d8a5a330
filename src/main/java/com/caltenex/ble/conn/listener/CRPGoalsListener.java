package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPDailyGoalsInfo;
import com.caltenex.ble.conn.bean.CRPTrainingDayGoalsInfo;
import com.caltenex.ble.conn.type.CRPGoalsType;

/**
 * Receives the daily goal reached, and the daily and training-day goals.
 */
public interface CRPGoalsListener {

    void onGoalsAchieved(CRPGoalsType goalsType);

    void onDailyGoals(CRPDailyGoalsInfo dailyGoalsInfo);

    void onTrainingDayGoals(CRPTrainingDayGoalsInfo trainingDayGoalsInfo);
}
