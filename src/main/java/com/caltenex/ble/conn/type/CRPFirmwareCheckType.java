package com.caltenex.ble.conn.type;

/**
 * Which firmware checkFirmwareVersion looks for: the normal release or a beta.
 */
public enum CRPFirmwareCheckType {
    NORMAL,
    BETA
}
