package com.caltenex.history;

import com.caltenex.ble.conn.bean.CRPSettingInfo;
import com.caltenex.ble.util.ByteUtils;

/**
 * Reads the settings record that SettingCommands.buildSetting writes: color, size and type.
 */
public class SettingParser {
    private SettingParser() {
    }

    public static CRPSettingInfo parse(byte[] protocolData) {
        if (ByteUtils.isEmpty(protocolData) || protocolData.length < 3) {
            return null;
        }

        return new CRPSettingInfo(protocolData[0], protocolData[1], protocolData[2]);
    }
}
