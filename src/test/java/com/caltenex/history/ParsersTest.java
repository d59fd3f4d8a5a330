/*
 * Calls the parsers of the history jobs directly on hand-built byte arrays: sleep sessions with
 * and without an end, short step inputs, training detail caching, hex text, voltage lists and
 * alarms. The alarm input is built from AlarmCommands' own frames, cut by payload and joined by
 * join, so parser and builder are checked against each other.
 */
package com.caltenex.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltenex.ble.conn.bean.CRPAlarmInfo;
import com.caltenex.ble.conn.bean.CRPSleepInfo;
import com.caltenex.ble.conn.bean.CRPVoltageInfo;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.AlarmCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The parsing rules under the history jobs. Replies are made from the builders' own frames where a
 * builder writes the same data; {@link #payload} drops the 6-byte header as the dispatcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    private static byte[] payload(byte[] frame) {
        // Bytes 0 to 5 are the header, category and command; parsers get the bytes from index 6
        // on.
        return Arrays.copyOfRange(frame, 6, frame.length);
    }

    private static byte[] join(byte[] a, byte... b) {
        // copyOf zero-pads a to the joined length, and arraycopy then fills the tail with b.
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void sleepStillRunningAddsItsTail() {
        // Light from 22:00, deep from 23:00 and not over yet.
        CRPSleepInfo info = SleepParser.parseSleepInfo(new byte[]{0, 1, 22, 0, 2, 23, 0});
        // The light stage runs from 22:00 until deep starts at 23:00, 60 minutes; the deep stage
        // has no end, yet still becomes a second detail.
        assertEquals(60, info.getLightTime());
        assertEquals(2, info.getDetails().size());
    }

    @Test
    public void sleepDetailsLastTheirTotalTimeAcrossMidnightAndNoneLiesAhead() {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now past noon, after the night below.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is floorMod(23 - utcHour, 24) - 11, so local hour is utcHour plus it, always
        // 12 modulo 24; e.g. utcHour 5 gives GMT+7 and local 12. The offset stays within -11 to
        // +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", Math.floorMod(23 - utcHour, 24) - 11)));
        // The default zone is process-wide, so finally restores it for the tests that follow.
        try {
            // Light from 23:55, deep from 01:20, awake from 06:30.
            CRPSleepInfo info = SleepParser.parseSleepInfo(new byte[]{0, 1, 23, 55, 2, 1, 20, 0, 6, 30});
            assertEquals(2, info.getDetails().size());
            for (CRPSleepInfo.DetailBean detail : info.getDetails()) {
                // The minutes times 60000 must equal the millisecond span, which holds across
                // midnight only if the end falls on the next day.
                assertEquals(detail.getTotalTime() * 60_000L, detail.getEndTime() - detail.getStartTime());
                // With local time past 12:00 and the night ending at 06:30, no detail may end
                // after now.
                assertTrue(detail.getEndTime() <= System.currentTimeMillis());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void stepsRejectShortInputs() {
        // 17 bytes is the shortest full steps input and 9 bytes is enough for the compact form;
        // lengths 7 and 8 are not tested here.
        assertNull(StepsParser.parseStepsInfo(new byte[16]));
        assertNotNull(StepsParser.parseStepsInfo(new byte[17]));
        assertNull(StepsParser.parseStepsInfoCompact(new byte[6]));
        assertNotNull(StepsParser.parseStepsInfoCompact(new byte[9]));
    }

    @Test
    public void trainingDetailShorterThanItsGoalValueIsIgnored() {
        // Byte 1 holds 0x7E, the same value as the second byte of the heart-rate chunk below, and
        // 29 bytes is too short to hold the goal value.
        byte[] detail = new byte[29];
        detail[1] = 0x7E;
        TrainingParser.cacheTrainingInfo(detail);
        // Nothing is kept for the session, so its last heart-rate chunk finishes no training.
        assertNull(TrainingParser.parseHeartRateChunk(new byte[]{5, 0x7E, (byte) 0xFF, (byte) 0xFF}));
    }

    @Test
    public void hexTextHasBothDigitsOfEveryByte() {
        // Every byte prints as two lowercase digits, with a leading zero for 0x0A and 0x80 and
        // 0xFF read as unsigned.
        assertEquals("0a7f80ff", ByteUtils.toString(new byte[]{0x0A, 0x7F, (byte) 0x80, (byte) 0xFF}));
    }

    @Test
    public void voltageKeepsBatteryAndChargeInTheirLists() {
        byte[] data = new byte[146];
        data[0] = CRPHistoryDay.DAYS_AGO_14.getValue();
        data[1] = 7;
        // Battery is little-endian: 0x0FD0 = 4048.
        data[2] = (byte) 0xD0; // battery 4048
        data[3] = 0x0F;
        data[4] = 0x64;        // charge 100
        CRPVoltageInfo info = VoltageParser.parse(data);
        assertEquals(Integer.valueOf(4048), info.getVoltageArray().get(0));
        assertEquals(Integer.valueOf(100), info.getChargingArray().get(0));
    }

    @Test
    public void alarmsReadWhatTheirBuilderWrites() {
        Calendar day = Calendar.getInstance();
        day.clear();
        // clear() zeroes seconds and milliseconds, so the parsed date can be compared with equals.
        day.set(2026, Calendar.MARCH, 7, 6, 30);
        // A one-time alarm with a date, then a weekly one with repeat mode 0x15 and no date.
        byte[] once = payload(AlarmCommands.buildSetAlarm(
                new CRPAlarmInfo(2, true, 6, 30, 0, day.getTime())));
        byte[] weekly = payload(AlarmCommands.buildSetAlarm(
                new CRPAlarmInfo(3, false, 21, 5, 0x15, null)));

        // The second record is the weekly payload's bytes 1 to 8, without its leading byte, so the
        // two records sit back to back in one input.
        List<CRPAlarmInfo> alarms = AlarmParser.parse(join(once, Arrays.copyOfRange(weekly, 1, 9)));
        assertEquals(2, alarms.get(0).getId());
        assertEquals(day.getTime(), alarms.get(0).getDate());
        assertEquals(3, alarms.get(1).getId());
        assertEquals(0x15, alarms.get(1).getRepeatMode());
        assertNull(alarms.get(1).getDate());
    }
}
