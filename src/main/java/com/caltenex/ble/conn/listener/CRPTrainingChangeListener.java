package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPDailyTrainingInfo;
import com.caltenex.ble.conn.bean.CRPHistoryTrainingInfo;
import com.caltenex.ble.conn.bean.CRPTrainingInfo;
import com.caltenex.ble.conn.type.CRPGoalsType;
import com.caltenex.ble.conn.type.CRPTrainingState;

import java.util.List;

/**
 * Receives training: history, a workout, daily training, the days with daily training, the
 * supported types, the state (alone or with its type) and a goal reached.
 */
public interface CRPTrainingChangeListener {

    void onHistoryTrainingChange(List<CRPHistoryTrainingInfo> historyTrainingList);

    void onTrainingChange(CRPTrainingInfo trainingInfo);

    void onDailyTrainingChange(CRPDailyTrainingInfo dailyTrainingInfo);

    void onHistoryDailyTrainingChange(List<Long> historyList);

    void onSupportTrainingList(List<Integer> supportList);

    void onTrainingState(CRPTrainingState trainingState);

    void onTrainingState(byte trainingType, CRPTrainingState trainingState);

    void onGoalsReached(CRPGoalsType goalsType);
}
