package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPHistorySleepTimeInfo;
import com.caltenex.ble.conn.bean.CRPSleepChronotypeInfo;
import com.caltenex.ble.conn.bean.CRPSleepDetailsInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.type.CRPHistoryDay;

import java.util.List;

/**
 * Receives sleep: the history list, details, sleep info, chronotype, the end of sleep and a day's
 * history.
 */
public interface CRPSleepChangeListener {

    void onHistorySleepListChange(List<CRPHistorySleepTimeInfo> historySleepTimeList);

    void onSleepDetails(CRPSleepDetailsInfo sleepDetailsInfo);

    void onSleepInfo(CRPSleepInfo sleepInfo);

    void onSleepChronotype(CRPSleepChronotypeInfo sleepChronotypeInfo);

    void onSleepEnd(boolean end);

    void onHistorySleepChange(CRPHistoryDay historyDay, CRPSleepInfo sleepInfo);
}
