package com.caltenex.ble.conn.type;

/**
 * Chip platform of the watch, which picks the upgrade path: Nordic, Goodix, or the default
 * path through OtaManager.
 */
public enum CRPOtaMcu {
    PLATFORM_DEFAULT,
    PLATFORM_NORDIC,
    PLATFORM_GOODIX
}
