/*
 * Static helpers that turn byte arrays into integers, floats and hex strings and back, in both
 * little-endian (first byte lowest) and big-endian (first byte highest) order, plus a byte-pattern
 * search, a charset-aware string truncation and a MAC string parser. No method keeps state between
 * calls; most index the array directly, so too short an array throws
 * ArrayIndexOutOfBoundsException, and only getBytesIndex, isEmpty, subBytes and the two hex-string
 * methods byte2Euid and byte2hex check for null.
 */
package com.caltenex.ble.util;

import android.text.TextUtils;

import java.nio.charset.Charset;

/**
 * bytes: 字节工具类
 * <p>
 * 十进制：{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
 * 八进制：{'0', '1', '2', '3', '4', '5', '6', '7'};
 * 十六进制：{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
 * 二进制：{'0', '1'};
 */
public class ByteUtils {

    /**
     * Lowercase digits, so toByte returns -1 for 'A' to 'F' and toString emits lowercase.
     */
    private static final String HEX_CHAR_ARRAY = "0123456789abcdef";

    public static int bigBytes2Int(byte[] data) {
        // Reads three bytes big-endian as an unsigned 24-bit value: shifting left 24 then unsigned
        // right 8 puts data[0] in bits 16 to 23 with zero fill above, so {0x01, 0x02, 0x03} gives
        // 0x010203 = 66051.
        return (data[0] << 24 >>> 8) | ((data[1] << 8) & 0xff00) | (data[2] & 0xff);
    }

    /**
     * 将四个bytes转化成float
     *
     * @param data 传入的byte
     * @return 返回float
     */
    public static float fourBytes2Float(byte[] data) {
        // The four bytes are little-endian IEEE 754 bits, so {0x00, 0x00, (byte) 0x80, 0x3F} gives
        // 1.0f.
        return Float.intBitsToFloat(fourBytes2Signedlong(data));
    }

    /**
     * 大尾模式，将四个bytes转化成int
     *
     * @param data 传入的byte
     * @return 返回int
     */
    public static int fourBytes2IntOfBig(byte[] data) {
        return ((data[0] & 0xFF) << 24) + ((data[1] & 0xFF) << 16) + ((data[2] & 0xFF) << 8) + (data[3] & 0xFF);
    }

    public static int fourBytes2Signedlong(byte[] data) {
        // data[3] is not masked, but its sign extension is shifted out of the int, so {(byte)
        // 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF} reads as -2.
        int signed4 = data[3] << 24;
        int signed3 = (data[2] & 0xff) << 16;
        int signed2 = (data[1] & 0xff) << 8;
        int signed1 = data[0] & 0xff;
        return signed4 + signed3 + signed2 + signed1;
    }

    /**
     * 将4个bytes转化成long
     *
     * @param data 传入的byte
     * @return 返回long
     */
    public static int fourBytes2long(byte[] data) {
        return ((data[3] & 0xFF) << 24) + ((data[2] & 0xFF) << 16) + ((data[1] & 0xFF) << 8) + (data[0] & 0xFF);
    }

    /**
     * 获取 byte 的位置 如果找不到就返回-1
     *
     * @param data
     * @param bytes
     * @return
     */
    public static int getBytesIndex(byte[] data, byte[] bytes) {
        // Null or empty input on either side yields -1 rather than an exception.
        if (data == null || bytes == null || data.length == 0 || bytes.length == 0) {
            return -1;
        }
        int i, j;
        for (i = 0; i < data.length; i++) {
            // The length test keeps data[i + j] in bounds; for a one-byte pattern the inner loop
            // is skipped and j is 1, so the first equal byte matches. Searching {1, 2, 3, 2, 3}
            // for {2, 3} returns 1.
            if (data[i] == bytes[0] && (i + bytes.length) <= data.length) {
                for (j = 1; j < bytes.length; j++) {
                    if (data[i + j] != bytes[j]) {
                        break;
                    }
                }
                if (j == bytes.length) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    /**
     * False only when every byte is 0xFF (-1), and also for an empty array.
     */
    private static boolean isValid(byte[] data) {
        for (byte b : data) {
            if (b != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * 小尾 bytes转换成int
     *
     * @param data
     * @return
     */
    public static int smallBytes2Int(byte[] data) {
        // A pattern of all 0xFF bytes reads as 0, not 0xFFFFFF.
        if (!isValid(data)) {
            return 0;
        }

        // Three bytes little-endian, unsigned: {0x03, 0x02, 0x01} gives 0x010203.
        return (data[0] & 0xff) | (((data[1]) << 8) & 0xff00) | ((data[2]) << 24 >>> 8);
    }

    /**
     * 按规定编码截取字符串子串
     *
     * @param originalString 原始字符串
     * @param reservedLength 预留长度
     * @param charset        编码
     * @return
     */
    public static byte[] subBytes(String originalString, int reservedLength, Charset charset) {
        String subString = originalString;
        if (!TextUtils.isEmpty(subString)) {
            // Drops one char at a time until the encoded form fits; in UTF-8 "你好" is 6 bytes, so a
            // limit of 4 trims it to "你" and returns 3 bytes, and a limit of 0 returns an empty
            // array.
            while (reservedLength < subString.getBytes(charset).length) {
                subString = subString.substring(0, subString.length() - 1);
            }

            return subString.getBytes(charset);
        }

        return null;
    }

    public static byte toByte(char c) {
        // Returns -1 for any character outside the lowercase hex digits.
        return (byte) HEX_CHAR_ARRAY.indexOf(c);
    }

    /**
     * 二进制 to 十进制
     *
     * @param strBin
     * @return
     */
    public static int toInt(String strBin) {
        int result = 0;
        int charArrayLength = strBin.length();
        for (int i = 0; i < charArrayLength; i++) {
            // Any nonzero hex digit counts as a 1 bit, while '0' and unknown characters count as
            // 0, so "101" gives 4 + 1 = 5.
            if (toByte(strBin.charAt(i)) > 0) {
                result += Math.pow(2, (charArrayLength - i - 1));
            }
        }

        return result;
    }

    /**
     * 字节 to 十六进制
     *
     * @param bData
     * @return
     */
    public static String toString(byte[] bData) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bData.length; i++) {
            // High nibble first, no separators: {0x0A, (byte) 0xFF} gives "0aff".
            sb.append(HEX_CHAR_ARRAY.charAt((bData[i] & 0xF0) >> 4));
            sb.append(HEX_CHAR_ARRAY.charAt(bData[i] & 0x0F));
        }

        return sb.toString();
    }

    public static byte[] getMacBytes(String macStr) {
        byte[] bytes = new byte[6];
        String[] hex = macStr.split(":");

        for (int i = 0; i < hex.length; i++) {
            // Each colon-separated part is parsed as hex, so "AA" becomes 170 and is stored as
            // (byte) -86; fewer than six parts leave trailing zeros and more than six throw.
            bytes[i] = (byte) Integer.parseInt(hex[i], 16);

        }
        return bytes;
    }

    public static String byte2Euid(byte[] bytes) {
        if (bytes == null) {
            // Null becomes the text "null" rather than an exception; byte2hex does the same.
            return "null";
        }

        String hex;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            stringBuilder.append(hex);
        }

        return stringBuilder.toString();
    }

    public static String byte2hex(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }

        String hex;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            // Every byte, the last included, is followed by a space, so {0x0A, (byte) 0xFF} gives
            // "0a ff ".
            stringBuilder.append(hex).append(" ");
        }

        return stringBuilder.toString();
    }

    public static int byte2int(byte data) {
        return data & 0xFF;
    }

    public static int twoBytes2int(byte highByte, byte lowByte) {
        // Unsigned 16-bit big-endian in 0 to 65535; the signed variant below leaves the high byte
        // sign-extended, so (0xFF, 0xFE) gives -2.
        return ((highByte & 0xFF) << 8) + (lowByte & 0xFF);
    }

    public static int twoBytes2SignedInt(byte highByte, byte lowByte) {
        return (highByte << 8) | (lowByte & 0xff);
    }

    /**
     * 将int拆成两个byte
     *
     * @param data
     * @return
     */
    public static byte[] int2twoBytes(int data) {
        byte[] byteBuf = new byte[2];
        // Keeps only the low 16 bits, little-endian: 0x1234 becomes {0x34, 0x12}; the OfBig
        // variant gives {0x12, 0x34}.
        byteBuf[1] = (byte) ((data >> 8) & 0xff);
        byteBuf[0] = (byte) (data & 0xff);
        return byteBuf;
    }

    public static byte[] int2twoBytesOfBig(int data) {
        byte[] byteBuf = new byte[2];
        byteBuf[0] = (byte) ((data >> 8) & 0xff);
        byteBuf[1] = (byte) (data & 0xff);
        return byteBuf;
    }

    /**
     * 大尾模式 将long转化成4个long byte，高位在前
     *
     * @param data
     * @return
     */
    public static byte[] long2fourBytesOfBig(long data) {
        byte[] byteBuf = new byte[4];
        // Only the low 32 bits of the long survive, high byte first.
        byteBuf[0] = (byte) ((data >> 24) & 0xff);
        byteBuf[1] = (byte) ((data >> 16) & 0xff);
        byteBuf[2] = (byte) ((data >> 8) & 0xff);
        byteBuf[3] = (byte) (data & 0xff);
        return byteBuf;
    }

    /**
     * 小尾模式，低位在前
     *
     * @param data
     * @return
     */
    public static byte[] long2fourBytes(long data) {
        byte[] byteBuf = new byte[4];
        // Same low 32 bits as long2fourBytesOfBig, in reverse order, so fourBytes2long reads them
        // back.
        byteBuf[3] = (byte) ((data >> 24) & 0xff);
        byteBuf[2] = (byte) ((data >> 16) & 0xff);
        byteBuf[1] = (byte) ((data >> 8) & 0xff);
        byteBuf[0] = (byte) (data & 0xff);
        return byteBuf;
    }


    /**
     * 将long转化成8个long byte
     *
     * @param data
     * @return
     */
    public static byte[] long2eightBytes(long data) {
        byte[] byteBuf = new byte[8];
        // All eight bytes, little-endian, with byteBuf[7] holding the sign byte.
        byteBuf[7] = (byte) ((data >> 56) & 0xff);
        byteBuf[6] = (byte) ((data >> 48) & 0xff);
        byteBuf[5] = (byte) ((data >> 40) & 0xff);
        byteBuf[4] = (byte) ((data >> 32) & 0xff);
        byteBuf[3] = (byte) ((data >> 24) & 0xff);
        byteBuf[2] = (byte) ((data >> 16) & 0xff);
        byteBuf[1] = (byte) ((data >> 8) & 0xff);
        byteBuf[0] = (byte) (data & 0xff);

        return byteBuf;
    }
}
