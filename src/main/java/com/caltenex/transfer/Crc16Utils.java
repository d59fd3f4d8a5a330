/*
 * Computes a 16-bit CRC one byte at a time, starting from INIT_CRC or from the value returned by
 * an earlier call, so a large input can be fed in pieces and give the same result as one pass.
 * calculateCrcBytes returns the value as two bytes; calculateCrc returns it as an int for
 * chaining. Null data returns the initial value, ignoring the seed.
 */
package com.caltenex.transfer;

import com.caltenex.ble.util.ByteUtils;

public class Crc16Utils {

    public static final int INIT_CRC = 0xFDDA;

    private Crc16Utils() {
    }

    public static byte[] calculateCrcBytes(byte[] data, int bufferCrc) {
        if (data == null) {
            // Null input yields INIT_CRC encoded by int2twoBytes, a different helper from the
            // int2twoBytesOfBig used for computed results.
            return ByteUtils.int2twoBytes(INIT_CRC);
        }

        int crc = bufferCrc;
        for (byte curByte : data) {
            // Byte-wise CRC16-CCITT step (swapped crc bytes xor input byte)
            int value = (((crc & 0xFF) << 8) | ((crc & 0xFF00) >> 8)) ^ (curByte & 0xFF);
            value ^= (value & 0xFF) >> 4;
            value ^= (value & 0xFF) << 12;
            // crc can carry bits above 16 here, but only its low 16 bits feed the next step,
            // because the swap masks with 0xFF and 0xFF00.
            crc = value ^ ((value & 0xFF) << 5);
        }

        return ByteUtils.int2twoBytesOfBig(crc);
    }

    /**
     * 计算 CRC16-CCITT，返回累积的 CRC 值（不转字节）。
     * 用于流式计算大数据（如 recording 文件转录）：传入上一次返回的 crc 值，继续计算下一段数据。
     */
    public static int calculateCrc(byte[] data, int bufferCrc) {
        if (data == null) {
            return INIT_CRC;
        }

        int crc = bufferCrc;
        for (byte curByte : data) {
            int value = (((crc & 0xFF) << 8) | ((crc & 0xFF00) >> 8)) ^ (curByte & 0xFF);
            value ^= (value & 0xFF) >> 4;
            value ^= (value & 0xFF) << 12;
            crc = value ^ ((value & 0xFF) << 5);
        }
        return crc;
    }
}
