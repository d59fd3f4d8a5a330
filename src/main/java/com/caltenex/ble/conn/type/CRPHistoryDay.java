/*
 * Maps each history day to a one-byte code equal to the number of days before today, from 0x00 for
 * TODAY up to 0x0E for DAYS_AGO_14. getInstance turns a byte back into its constant, and nextDay
 * moves one day further into the past.
 */
package com.caltenex.ble.conn.type;

/**
 * 历史记录的日期.
 *
 */

public enum CRPHistoryDay {
    TODAY((byte) 0x00),
    YESTERDAY((byte) 0x01),
    DAYS_AGO_2((byte) 0x02),
    DAYS_AGO_3((byte) 0x03),
    DAYS_AGO_4((byte) 0x04),
    DAYS_AGO_5((byte) 0x05),
    DAYS_AGO_6((byte) 0x06),
    DAYS_AGO_7((byte) 0x07),
    DAYS_AGO_8((byte) 0x08),
    DAYS_AGO_9((byte) 0x09),
    DAYS_AGO_10((byte) 0x0A),
    DAYS_AGO_11((byte) 0x0B),
    DAYS_AGO_12((byte) 0x0C),
    DAYS_AGO_13((byte) 0x0D),
    DAYS_AGO_14((byte) 0x0E);

    /**
     * Wire code for this day; it always equals the constant's ordinal.
     */
    private byte value;

    CRPHistoryDay(byte value) {
        this.value = value;
    }

    /**
     * Adds one to the code, so YESTERDAY (0x01) gives DAYS_AGO_2 (0x02); DAYS_AGO_14 gives 0x0F,
     * which has no match, so null is returned.
     */
    public CRPHistoryDay nextDay() {
        return getInstance((byte) (this.value + 1));
    }

    public static CRPHistoryDay getInstance(byte b) {
        switch (b) {
            case 0x00:
                return TODAY;
            case 0x01:
                return YESTERDAY;
            case 0x02:
                return DAYS_AGO_2;
            case 0x03:
                return DAYS_AGO_3;
            case 0x04:
                return DAYS_AGO_4;
            case 0x05:
                return DAYS_AGO_5;
            case 0x06:
                return DAYS_AGO_6;
            case 0x07:
                return DAYS_AGO_7;
            case 0x08:
                return DAYS_AGO_8;
            case 0x09:
                return DAYS_AGO_9;
            case 0x0A:
                return DAYS_AGO_10;
            case 0x0B:
                return DAYS_AGO_11;
            case 0x0C:
                return DAYS_AGO_12;
            case 0x0D:
                return DAYS_AGO_13;
            case 0x0E:
                return DAYS_AGO_14;
            // Any byte outside 0x00 to 0x0E, negative ones included, yields null, so callers must
            // check the result.
            default:
                return null;
        }
    }

    public byte getValue() {
        return value;
    }
}
