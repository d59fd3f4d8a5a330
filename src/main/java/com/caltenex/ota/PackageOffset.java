/*
 * Parses a device reply whose first two bytes give the received offset, with 0xFFFF marking the
 * end. A value shorter than two bytes leaves the offset at -1 and ended false.
 */
package com.caltenex.ota;

import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;

/**
 * Ota 已收到的数据长度/偏移位
 *
 */
public class PackageOffset {

    public static final int INVALID_OFFSET = 0xFFFF;
    private byte[] data;
    private boolean ended = false;
    private int offset = -1;

    public PackageOffset(byte[] value) {
        this.data = value;
        if (data != null && 2 <= data.length) {
            offset = ByteUtils.twoBytes2int(data[0], data[1]);
            ended = offset == INVALID_OFFSET;
        }
    }

    /**
     * A 4-byte value takes the length from its last two bytes; any other size reuses the first
     * two, the offset bytes.
     */
    public int getLength() {
        return data.length == 4
                ? ByteUtils.twoBytes2int(data[2], data[3])
                : ByteUtils.twoBytes2int(data[0], data[1]);
    }

    public int getOffset() {
        BleLog.i("trans offset: " + offset);
        return offset;
    }

    public boolean isEnded() {
        return ended;
    }
}
