package com.caltenex.history;

import com.caltenex.ble.conn.bean.CRPActivityReminderInfo;
import com.caltenex.ble.util.ByteUtils;

/**
 * Reads the sedentary reminder in the order ActivityReminderCommands writes it: enable, start
 * hour, end hour, period, steps.
 */
public class ActivityReminderParser {
    private ActivityReminderParser() {
    }

    public static CRPActivityReminderInfo parse(byte[] protocolData) {
        if (ByteUtils.isEmpty(protocolData) || protocolData.length < 5) {
            return null;
        }

        boolean enable = protocolData[0] == 1;
        byte startHour = protocolData[1];
        byte endHour = protocolData[2];
        byte period = protocolData[3];
        byte steps = protocolData[4];
        return new CRPActivityReminderInfo(enable, period, steps, startHour, endHour);
    }
}
