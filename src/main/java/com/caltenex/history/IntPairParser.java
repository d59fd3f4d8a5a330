/*
 * Reads two ints from a payload, taking the 4-byte groups at offsets 2 and 6 and decoding each
 * with fourBytes2IntOfBig; the first two bytes are ignored.
 */
package com.caltenex.history;

import com.caltenex.ble.util.ByteUtils;

/**
 * 解析两个int类型的数据
 */
public class IntPairParser {
    private IntPairParser() {
    }

    public static int[] parseIntPair(byte[] protocolData) {
        // Ten bytes are needed: two leading bytes plus two 4-byte values. Shorter or empty input
        // yields null.
        if (ByteUtils.isEmpty(protocolData) || protocolData.length < 10) {
            return null;
        }

        int[] dataIntArray = new int[2];
        byte[] intData = new byte[4];

        System.arraycopy(protocolData, 2, intData, 0, 4);
        dataIntArray[0] = ByteUtils.fourBytes2IntOfBig(intData);

        System.arraycopy(protocolData, 6, intData, 0, 4);
        dataIntArray[1] = ByteUtils.fourBytes2IntOfBig(intData);
        return dataIntArray;
    }
}
