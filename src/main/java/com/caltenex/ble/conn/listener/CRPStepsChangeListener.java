package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPStepsDetailsInfo;
import com.caltenex.ble.conn.bean.CRPStepsInfo;
import com.caltenex.ble.conn.type.CRPHistoryDay;

/**
 * Receives steps: the current totals, a day's totals and a day's details.
 */
public interface CRPStepsChangeListener {

    void onCurrentSteps(CRPStepsInfo stepsInfo);

    void onHistorySteps(CRPHistoryDay historyDay, CRPStepsInfo stepsInfo);

    void onHistoryStepsDetails(CRPStepsDetailsInfo stepsDetailsInfo);
}
