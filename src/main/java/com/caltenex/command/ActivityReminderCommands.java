/*
 * Builds the activity-reminder frames: a set command carrying five reminder bytes, and a query
 * with no payload.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPActivityReminderInfo;

public class ActivityReminderCommands {
    private ActivityReminderCommands() {}

    public static byte[] buildActivityReminder(CRPActivityReminderInfo crpActivityReminderInfo) {
        // The bytes are, in order: enable flag (1 or 0), start hour, end hour, period and steps.
        // With the 6-byte header the frame is 11 bytes.
        byte[] data = new byte[5];
        data[0] = (byte) (crpActivityReminderInfo.isEnable() ? 1 : 0);
        data[1] = crpActivityReminderInfo.getStartHour();
        data[2] = crpActivityReminderInfo.getEndHour();
        data[3] = crpActivityReminderInfo.getPeriod();
        data[4] = crpActivityReminderInfo.getSteps();
        return PacketBuilder.buildFrameWithPayload(1, 4, data);
    }

    public static byte[] buildQueryActivityReminder() {
        return PacketBuilder.buildFrame(2, 4);
    }
}
