/*
 * Maps a device name to a protocol version by exact string match: the two suffixed names give V2
 * and V3, and every other name, the plain one included, gives V1.
 */
package com.caltenex.history;

import com.caltenex.ble.conn.type.CRPProtocolVersion;

public class ProtocolVersionParser {
    private static final String V1_NAME = "MOYOUNG";
    private static final String V2_NAME = "MOYOUNG-V2";
    private static final String V3_NAME = "MOYOUNG-V3";

    private ProtocolVersionParser() {
    }

    public static CRPProtocolVersion parseVersion(String deviceName) {
        CRPProtocolVersion protocolVersion;
        // A String switch throws NullPointerException when the name is null.
        switch (deviceName) {
            case V2_NAME:
                protocolVersion = CRPProtocolVersion.V2;
                break;
            case V3_NAME:
                protocolVersion = CRPProtocolVersion.V3;
                break;
            case V1_NAME:
            default:
                protocolVersion = CRPProtocolVersion.V1;
                break;
        }
        return protocolVersion;
    }
}
