/*
 * Static decoders for sleep payloads: lists of sleep timestamps, chronotype, a details summary,
 * and a staged sleep record. parseSleepInfo walks three-byte entries of state, hour and minute.
 * Each entry closes the stage begun at the previous entry, and addDetail adds that stage's
 * duration to the total for its state and records it as a DetailBean. An unfinished final stage is
 * closed at the current clock time. minutesBetween treats an earlier hour as belonging to the next
 * day.
 */
package com.caltenex.history;

import com.caltenex.a0.TimeFormatter;
import com.caltenex.ble.conn.bean.CRPHistorySleepTimeInfo;
import com.caltenex.ble.conn.bean.CRPSleepChronotypeInfo;
import com.caltenex.ble.conn.bean.CRPSleepDetailsInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo.DetailBean;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.TimeCommands;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepParser {

    private static final int remState = 3;

    /**
     * 深睡
     */
    private static final int deepState = 2;

    private SleepParser() {
    }

    /**
     * States 0 to 3 add time to the awake, light, deep or REM total; any other state gets only a
     * detail entry. Start and end are hour/minute pairs converted by TimeFormatter.
     */
    private static void addDetail(CRPSleepInfo sleepInfo, int state, int prevHour, int preMinute,
                                  int hour, int minute, int time) {
        switch (state) {
            case 0:
                sleepInfo.setAwakeTime(sleepInfo.getAwakeTime() + time);
                break;
            case 1:
                sleepInfo.setLightTime(sleepInfo.getLightTime() + time);
                break;
            case deepState:
                sleepInfo.setDeepTime(sleepInfo.getDeepTime() + time);
                break;
            case remState:
                sleepInfo.setRemTime(sleepInfo.getRemTime() + time);

                break;
            default:
                break;
        }

        DetailBean detail = new DetailBean();
        detail.setTotalTime(time);
        detail.setType(state);

        long startTimeMillis = TimeFormatter.toTimeMillis(prevHour, preMinute);
        detail.setStartTime(startTimeMillis);

        long endTimeMillis = TimeFormatter.toTimeMillis(hour, minute);
        detail.setEndTime(endTimeMillis);

        // The details list is created when the first stage is added.
        if (sleepInfo.getDetails() == null) {
            sleepInfo.setDetails(new ArrayList<DetailBean>());
        }

        sleepInfo.getDetails().add(detail);
    }

    public static List<CRPHistorySleepTimeInfo> parseSleepTimes(byte[] value) {
        // The payload is whole four-byte timestamps in seconds with no header byte; an empty array
        // gives an empty list.
        if (value.length % 4 != 0) {
            return null;
        }

        List<CRPHistorySleepTimeInfo> historyDurationTimeInfoList = new ArrayList<>();

        byte[] time = new byte[4];
        for (int i = 0; i < value.length; i += 4) {
            System.arraycopy(value, i, time, 0, 4);
            long millis = ByteUtils.fourBytes2long(time) * 1000L;
            historyDurationTimeInfoList
                    .add(new CRPHistorySleepTimeInfo(TimeCommands.toGmt8Millis(millis), millis));
        }
        return historyDurationTimeInfoList;
    }

    /**
     * 解析睡眠昼夜节律数据
     */
    public static CRPSleepChronotypeInfo parseChronotype(byte[] value) {
        if (ByteUtils.isEmpty(value)) {
            return null;
        }

        int index = 0;
        // Needs at least four bytes, read in order: data state, chronotype, confidence flag and
        // bedtime (stored as the raw byte).
        if (value.length > 3) {
            CRPSleepChronotypeInfo.DataState dataState =
                    CRPSleepChronotypeInfo.DataState.getInstance(value[index++]);
            CRPSleepChronotypeInfo.SleepChronotype sleepChronotype =
                    CRPSleepChronotypeInfo.SleepChronotype.getInstance(value[index++]);
            // Java bytes are signed, so values 0x80 to 0xFF are negative and count as low
            // confidence.
            boolean highConfidence = value[index++] > 0;
            byte bedtime = value[index];

            CRPSleepChronotypeInfo chronotypeInfo = new CRPSleepChronotypeInfo();
            chronotypeInfo.setState(dataState);
            chronotypeInfo.setSleepChronotype(sleepChronotype);
            chronotypeInfo.setHighConfidence(highConfidence);
            chronotypeInfo.setBedtime(bedtime);
            return chronotypeInfo;
        }
        return null;
    }

    /**
     * 解析睡眠详情数据
     */
    public static CRPSleepDetailsInfo parseDetails(byte[] value) {
        if (ByteUtils.isEmpty(value)) {
            return null;
        }

        int index = 0;
        // Needs 22 or more bytes: id, type, start and end in seconds, then sleep time, efficiency
        // and score as four-byte floats. The last field ends at byte 22.
        if (value.length > 21) {
            CRPSleepDetailsInfo sleepDetailsInfo = new CRPSleepDetailsInfo();

            sleepDetailsInfo.setId(value[index++]);

            CRPSleepDetailsInfo.SleepType sleepType =
                    CRPSleepDetailsInfo.SleepType.getInstance(value[index++]);
            sleepDetailsInfo.setType(sleepType);

            // One buffer is reused for all five four-byte fields, and each read overwrites it
            // completely.
            byte[] timestamp = new byte[4];

            System.arraycopy(value, index, timestamp, 0, 4);
            long startTime = ByteUtils.fourBytes2long(timestamp) * 1000L;
            long gmtStartTime = TimeCommands.toGmt8Millis(startTime);
            sleepDetailsInfo.setStartDate(new Date(gmtStartTime));
            sleepDetailsInfo.setRawStartTime(startTime);

            index += 4;
            System.arraycopy(value, index, timestamp, 0, 4);
            long endTime = ByteUtils.fourBytes2long(timestamp) * 1000L;
            long gmtEndTime = TimeCommands.toGmt8Millis(endTime);
            sleepDetailsInfo.setEndDate(new Date(gmtEndTime));
            sleepDetailsInfo.setRawEndTime(endTime);

            index += 4;
            System.arraycopy(value, index, timestamp, 0, 4);
            sleepDetailsInfo.setSleepTime(ByteUtils.fourBytes2Float(timestamp));

            index += 4;
            System.arraycopy(value, index, timestamp, 0, 4);
            sleepDetailsInfo.setSleepEfficiency(ByteUtils.fourBytes2Float(timestamp));

            index += 4;
            System.arraycopy(value, index, timestamp, 0, 4);
            sleepDetailsInfo.setScore(ByteUtils.fourBytes2Float(timestamp));

            return sleepDetailsInfo;
        }
        return null;
    }

    public static CRPSleepInfo parseSleepInfo(byte[] value) {
        // The length must be a header byte plus whole three-byte entries, so 7 bytes holds two
        // entries.
        if (value == null || value.length % 3 != 1) {
            return null;
        }

        CRPSleepInfo sleepInfo = new CRPSleepInfo();

        // Starts from 00:00 with prevState -1, so the first entry only opens a stage and records
        // no detail.
        int preHour = 0;
        int preMinute = 0;
        int prevState = -1;

        for (int i = 1, len = value.length; i < len; i += 3) {
            int state = value[i];
            int hour = value[i + 1];
            int minute = value[i + 2];

            // The gap is negative only when the hour is unchanged and the minute goes back. Such
            // an entry is skipped without updating the previous state or time.
            int time = minutesBetween(preHour, preMinute, hour, minute);
            if (time < 0) {
                continue;
            }

            // The stage opened at the previous entry ends here, so its time is charged to
            // prevState.
            if (prevState >= 0) {
                addDetail(sleepInfo, prevState, preHour, preMinute, hour, minute, time);
            }

            prevState = state;
            //正在进行的睡眠数据
            if (i == len - 3 && state != 0) {
                int currentHour = Integer.parseInt(TimeFormatter.formatCurrent("HH"));
                int currentMinute = Integer.parseInt(TimeFormatter.formatCurrent("mm"));

                time = minutesBetween(hour, minute, currentHour, currentMinute);
                addDetail(sleepInfo, prevState, hour, minute, currentHour, currentMinute, time);
            }

            BleLog.i("state: " + state + " time: " + time);

            preHour = hour;
            preMinute = minute;
        }

        // Awake time is left out of the total.
        sleepInfo.setTotalTime(sleepInfo.getDeepTime()
                + sleepInfo.getLightTime() + sleepInfo.getRemTime());
        sleepInfo.setRawBytes(value);
        return sleepInfo;
    }

    private static int minutesBetween(int startHour, int startMinute, int endHour, int endMinute) {
        // An earlier end hour counts as the next day: 23:30 to 01:10 becomes 25:10, which gives
        // 100 minutes.
        if (startHour > endHour) {
            endHour += 24;
        }

        return (endHour - startHour) * 60 + (endMinute - startMinute);
    }
}
