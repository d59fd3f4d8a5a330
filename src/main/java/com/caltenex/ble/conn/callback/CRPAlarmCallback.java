package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPAlarmInfo;

import java.util.List;

/**
 * Answers queryAllAlarm with the alarms.
 */
public interface CRPAlarmCallback {

    void onAlarmList(List<CRPAlarmInfo> alarmList);
}
