package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPActivityReminderInfo;

/**
 * Receives the sedentary reminder settings, and the watch's reminder event.
 */
public interface CRPActivityReminderListener {

    void onActivityReminderDetails(CRPActivityReminderInfo activityReminderInfo);

    void onActivityReminder();
}
