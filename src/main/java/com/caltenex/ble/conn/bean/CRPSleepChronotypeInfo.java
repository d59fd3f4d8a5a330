/*
 * Holds a sleep chronotype result: the data collection state, the chronotype, a confidence flag
 * and an integer bedtime. The two nested enums map single byte codes to constants through
 * getInstance, which turns raw bytes into the enum values stored here; unknown codes give null.
 * The outer object can be built empty and filled by setters, or filled at once.
 */
package com.caltenex.ble.conn.bean;

public class CRPSleepChronotypeInfo {

    public enum DataState {

        /**
         * Codes run from 0 to 5 and then jump to 71 and 72, so they cannot serve as array indices
         * or be found by ordinal.
         */
        COLLECTING((byte) 0),

        COLLECT_LONG_SLEEP((byte) 1),

        COLLECT_DAY_SLEEP((byte) 2),

        COLLECT_HIGH_4DAYS_ABOVE((byte) 3),

        COLLECT_HIGH_3DAYS_BELOW((byte) 4),

        COLLECT_LOW_7DAYS((byte) 5),

        SLEEP_MORE_15_HOUR((byte) 71),

        COLLECT_NO_7DAYS((byte) 72);

        private byte value;

        DataState(byte value) {
            this.value = value;
        }

        /**
         * Maps a byte to its constant with an explicit switch that repeats the codes given in the
         * constructors. A new constant needs a matching case here, or getInstance returns null for
         * it. Example: getInstance((byte) 71) returns SLEEP_MORE_15_HOUR, while getInstance((byte)
         * 6) falls to default and returns null.
         */
        public static DataState getInstance(byte status) {
            switch (status) {
                case 0:
                    return COLLECTING;
                case 1:
                    return COLLECT_LONG_SLEEP;
                case 2:
                    return COLLECT_DAY_SLEEP;
                case 3:
                    return COLLECT_HIGH_4DAYS_ABOVE;
                case 4:
                    return COLLECT_HIGH_3DAYS_BELOW;
                case 5:
                    return COLLECT_LOW_7DAYS;
                case 71:
                    return SLEEP_MORE_15_HOUR;
                case 72:
                    return COLLECT_NO_7DAYS;
                default:
                    break;
            }
            // Reached for every unlisted code, including negative bytes, so callers must handle
            // null.
            return null;
        }

        /**
         * Widens the stored byte to int; every code here lies between 0 and 72, so the number is
         * unchanged.
         */
        public int getValue() {
            return value;
        }
    }

    public enum SleepChronotype {
        /**
         * 猫头鹰
         */
        OWL((byte) 0x01),
        /**
         * 蜂鸟
         */
        HUMMINGBIRD((byte) 0x02),
        /**
         * 云雀
         */
        LARK((byte) 0x03);

        private byte value;

        SleepChronotype(byte value) {
            this.value = value;
        }

        /**
         * Same pattern as DataState.getInstance: 0x01 to 0x03 map to OWL, HUMMINGBIRD and LARK,
         * and any other byte, including 0, returns null.
         */
        public static SleepChronotype getInstance(byte value) {
            switch (value) {
                case 0x01:
                    return OWL;
                case 0x02:
                    return HUMMINGBIRD;
                case 0x03:
                    return LARK;
                default:
                    break;
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 数据收集状态
     */
    private DataState state;
    /**
     * 睡眠类型
     */
    private SleepChronotype sleepChronotype;
    /**
     * 可信度
     * true:高置信度
     */
    private boolean highConfidence;
    /**
     * 睡觉时间
     */
    private int bedtime;

    /**
     * Leaves state and sleepChronotype null, highConfidence false and bedtime 0.
     */
    public CRPSleepChronotypeInfo() {
    }

    @Override
    public String toString() {
        return "CRPSleepChronotypeInfo{" +
                "state=" + state +
                ", sleepChronotype=" + sleepChronotype +
                ", highConfidence=" + highConfidence +
                ", bedtime=" + bedtime +
                '}';
    }

    /**
     * Accepts null for either enum, which is what getInstance returns for unknown codes.
     */
    public CRPSleepChronotypeInfo(DataState state, SleepChronotype sleepChronotype, boolean highConfidence, int bedtime) {
        this.state = state;
        this.sleepChronotype = sleepChronotype;
        this.highConfidence = highConfidence;
        this.bedtime = bedtime;
    }

    public int getBedtime() {
        return bedtime;
    }

    public SleepChronotype getSleepChronotype() {
        return sleepChronotype;
    }

    public DataState getState() {
        return state;
    }

    public boolean isHighConfidence() {
        return highConfidence;
    }

    public void setBedtime(int bedtime) {
        this.bedtime = bedtime;
    }

    public void setHighConfidence(boolean highConfidence) {
        this.highConfidence = highConfidence;
    }

    public void setSleepChronotype(SleepChronotype sleepChronotype) {
        this.sleepChronotype = sleepChronotype;
    }

    public void setState(DataState state) {
        this.state = state;
    }
}
