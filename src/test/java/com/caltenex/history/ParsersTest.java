package com.caltenex.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.caltenex.ble.conn.bean.CRPActionDetailsInfo;
import com.caltenex.ble.conn.bean.CRPActivityReminderInfo;
import com.caltenex.ble.conn.bean.CRPAlarmInfo;
import com.caltenex.ble.conn.bean.CRPDailyGoalsInfo;
import com.caltenex.ble.conn.bean.CRPSettingInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.bean.CRPTrainingDayGoalsInfo;
import com.caltenex.ble.conn.bean.CRPVoltageInfo;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.command.ActivityReminderCommands;
import com.caltenex.command.AlarmCommands;
import com.caltenex.command.FeatureCommands;
import com.caltenex.command.GoalCommands;
import com.caltenex.command.ModeCommands;
import com.caltenex.command.SettingCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The parsing rules under the history jobs. Replies are made from the builders' own frames where a
 * builder writes the same data; {@link #payload} drops the 6-byte header as the dispatcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /** 1,700,000,000 s, little endian: too large for int milliseconds. */
    private static final byte[] TS = {0x00, (byte) 0xF1, 0x53, 0x65};
    private static final long TS_MILLIS = 1_700_000_000_000L;

    private static byte[] payload(byte[] frame) {
        return Arrays.copyOfRange(frame, 6, frame.length);
    }

    private static byte[] join(byte[] a, byte... b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void actionDetailsJoinChunksZeroToSevenOfTheirDay() {
        ActionDetailsParser parser = new ActionDetailsParser();
        byte day = CRPHistoryDay.YESTERDAY.getValue();
        CRPActionDetailsInfo info = null;
        for (byte chunk = 0; chunk <= ModeCommands.FLAG_B; chunk++) {
            byte[] header = payload(ModeCommands.buildPairCommand(day, chunk));
            info = parser.parse(join(header, (byte) (chunk * 2), (byte) (chunk * 2 + 1)));
            if (chunk < ModeCommands.FLAG_B) {
                assertNull(info);
            }
        }
        assertEquals(CRPHistoryDay.YESTERDAY, info.getHistoryDay());
        assertEquals(16, info.getActionList().size());
        assertEquals(Integer.valueOf(15), info.getActionList().get(15));
    }

    @Test
    public void historyRecordsKeepTheirRealTimestamps() {
        byte[] record = join(new byte[]{0, 72}, TS);
        assertEquals(TS_MILLIS, new HeartRateParser().parseHistory(record).get(0).getRawTime());
        assertEquals(TS_MILLIS, new StressParser().parseHistory(record).get(0).getRawTime());
        assertEquals(TS_MILLIS, BloodOxygenParser.parseHistory(record).get(0).getRawTime());
        assertEquals(TS_MILLIS, new HrvParser().parseHistory(join(new byte[]{0, 40, 0}, TS))
                .get(0).getRawTime());
        assertEquals(TS_MILLIS, SleepParser.parseSleepTimes(TS).get(0).getRawTime());
    }

    @Test
    public void sleepStillRunningAddsItsTail() {
        // Light from 22:00, deep from 23:00 and not over yet.
        CRPSleepInfo info = SleepParser.parseSleepInfo(new byte[]{0, 1, 22, 0, 2, 23, 0});
        assertEquals(60, info.getLightTime());
        assertEquals(2, info.getDetails().size());
    }

    @Test
    public void stepsRejectShortInputs() {
        assertNull(StepsParser.parseStepsInfo(new byte[16]));
        assertNotNull(StepsParser.parseStepsInfo(new byte[17]));
        assertNull(StepsParser.parseStepsInfoCompact(new byte[6]));
        assertNotNull(StepsParser.parseStepsInfoCompact(new byte[9]));
    }

    @Test
    public void trainingDetailShorterThanItsGoalValueIsIgnored() {
        TrainingParser.cacheTrainingInfo(new byte[29]);
    }

    @Test
    public void voltageKeepsBatteryAndChargeInTheirLists() {
        byte[] data = new byte[146];
        data[0] = CRPHistoryDay.DAYS_AGO_14.getValue();
        data[1] = 7;
        data[2] = (byte) 0xD0; // battery 4048
        data[3] = 0x0F;
        data[4] = 0x64;        // charge 100
        CRPVoltageInfo info = VoltageParser.parse(data);
        assertEquals(Integer.valueOf(4048), info.getVoltageArray().get(0));
        assertEquals(Integer.valueOf(100), info.getChargingArray().get(0));
    }

    @Test
    public void settingReadsWhatItsBuilderWrites() {
        CRPSettingInfo info = SettingParser.parse(payload(SettingCommands.buildSetting(
                new CRPSettingInfo((byte) 1, (byte) 2, (byte) 3))));
        assertEquals(1, info.getColor());
        assertEquals(2, info.getSize());
        assertEquals(3, info.getType());
    }

    @Test
    public void activityReminderReadsWhatItsBuilderWrites() {
        CRPActivityReminderInfo info = ActivityReminderParser.parse(payload(
                ActivityReminderCommands.buildActivityReminder(new CRPActivityReminderInfo(
                        true, (byte) 60, (byte) 100, (byte) 9, (byte) 18))));
        assertEquals(true, info.isEnable());
        assertEquals(60, info.getPeriod());
        assertEquals(100, info.getSteps());
        assertEquals(9, info.getStartHour());
        assertEquals(18, info.getEndHour());
    }

    @Test
    public void goalsReadWhatTheirBuildersWrite() {
        CRPDailyGoalsInfo daily = GoalsParser.parseDailyGoals(payload(
                GoalCommands.setDailyGoals(new CRPDailyGoalsInfo(100000, 500, 60, 8000))));
        assertEquals("" + new CRPDailyGoalsInfo(100000, 500, 60, 8000), "" + daily);

        CRPTrainingDayGoalsInfo training = new CRPTrainingDayGoalsInfo(
                true, (byte) 0x15, 70000, 400, 45, 5000);
        assertEquals("" + training, "" + GoalsParser.parseTrainingDayGoals(
                payload(GoalCommands.setTrainingDayGoals(training))));
    }

    @Test
    public void alarmsReadWhatTheirBuilderWrites() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, Calendar.MARCH, 7, 6, 30);
        byte[] once = payload(AlarmCommands.buildSetAlarm(
                new CRPAlarmInfo(2, true, 6, 30, 0, day.getTime())));
        byte[] weekly = payload(AlarmCommands.buildSetAlarm(
                new CRPAlarmInfo(3, false, 21, 5, 0x15, null)));

        List<CRPAlarmInfo> alarms = AlarmParser.parse(join(once, Arrays.copyOfRange(weekly, 1, 9)));
        assertEquals(2, alarms.get(0).getId());
        assertEquals(true, alarms.get(0).isEnable());
        assertEquals(day.getTime(), alarms.get(0).getDate());
        assertEquals(3, alarms.get(1).getId());
        assertEquals(false, alarms.get(1).isEnable());
        assertEquals(21, alarms.get(1).getHour());
        assertEquals(5, alarms.get(1).getMinute());
        assertEquals(0x15, alarms.get(1).getRepeatMode());
        assertNull(alarms.get(1).getDate());
    }

    @Test
    public void bloodOxygenIntervalReadsWhatItsBuilderWrites() {
        assertEquals(200, BloodOxygenParser.parseTimingInterval(
                payload(FeatureCommands.buildFeatureValue(200))));
    }
}
