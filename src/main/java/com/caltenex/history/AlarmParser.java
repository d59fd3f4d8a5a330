package com.caltenex.history;

import com.caltenex.ble.conn.bean.CRPAlarmInfo;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.AlarmCommands;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Reads the alarm list: one leading operation byte, then 8-byte alarms as AlarmCommands encodes
 * them (id, enable, repeat kind, hour, minute, date high byte first, repeat mode + 128).
 */
public class AlarmParser {
    private static final int ALARM_SIZE = 8;

    private AlarmParser() {
    }

    public static List<CRPAlarmInfo> parse(byte[] protocolData) {
        if (ByteUtils.isEmpty(protocolData) || protocolData.length % ALARM_SIZE != 1) {
            return null;
        }

        List<CRPAlarmInfo> alarmList = new ArrayList<>();
        for (int i = 1; i < protocolData.length; i += ALARM_SIZE) {
            int id = ByteUtils.byte2int(protocolData[i]);
            boolean enable = protocolData[i + 1] == 1;
            int hour = ByteUtils.byte2int(protocolData[i + 3]);
            int minute = ByteUtils.byte2int(protocolData[i + 4]);
            int repeatMode = ByteUtils.byte2int(protocolData[i + 7]) - 128;

            // Only a one-time alarm carries its date: years since YEAR_BASE, month, day of month.
            Date date = null;
            if (repeatMode == 0) {
                int value = ByteUtils.twoBytes2int(protocolData[i + 5], protocolData[i + 6]);
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set((value >> 12) + AlarmCommands.YEAR_BASE, ((value >> 8) & 0x0F) - 1,
                        value & 0xFF, hour, minute);
                date = calendar.getTime();
            }

            alarmList.add(new CRPAlarmInfo(id, enable, hour, minute, repeatMode, date));
        }
        return alarmList;
    }
}
