package com.caltenex.ble.conn.type;

/**
 * Protocol version read from the watch on connection; V1 is the legacy one.
 */
public enum CRPProtocolVersion {
    V1,
    V2,
    V3
}
