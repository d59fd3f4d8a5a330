/*
 * Decodes self-test packets. parseSupportInfo turns one packet into per-test flags.
 * parseTestResult gathers flags and raw packets from several packets in static lists until a
 * finishing packet returns them all. reset clears those lists and must run before a new test so
 * that results do not pile up.
 */
package com.caltenex.history;

import com.caltenex.ble.conn.bean.CRPSupportTestInfo;
import com.caltenex.ble.conn.bean.CRPTestResultInfo;

import java.util.ArrayList;
import java.util.List;

public class SelfTestParser {
    private static List<Boolean> testFlags = new ArrayList<>();
    private static List<byte[]> testPayloads = new ArrayList<>();

    private SelfTestParser() {
    }

    public static CRPSupportTestInfo parseSupportInfo(byte[] protocolData, byte[] packet) {
        List<Boolean> flags = new ArrayList<>();
        if (1 < protocolData.length) {
            for (int i = 1; i < protocolData.length; i++) {
                flags.add(protocolData[i] == 1);
            }
        }
        return new CRPSupportTestInfo(flags, packet);
    }

    public static CRPTestResultInfo parseTestResult(byte[] protocolData, byte[] packet) {
        switch (protocolData[0]) {
            case 2:
                if (protocolData[1] == 2) {
                    return new CRPTestResultInfo(testFlags, testPayloads);
                }
                break;
            case 3:
            case 4:
                // Type 3 packets add one flag per byte after byte 0, where 1 means true; both type
                // 3 and type 4 also keep the raw packet.
                if (protocolData[0] == 3) {
                    for (int i = 1; i < protocolData.length; i++) {
                        testFlags.add(protocolData[i] == 1);
                    }
                }
                testPayloads.add(packet);
                break;
        }
        return null;
    }

    public static void reset() {
        testFlags.clear();
        testPayloads.clear();
    }
}
