package com.caltenex.command;

import com.caltenex.ble.util.ByteUtils;

/**
 * OTA data frames (type 4), sent by transfer.AbstractOtaTask. Multi-byte fields are big-endian
 * unless marked LE.
 * <pre>
 * app to watch
 *   (4,0x01,{size u32, crc u16, otaType})    start: the image's size in bytes, its CRC
 *                                            (FileChunkReader.computeCrc) and the OTA type
 *   (4,0x02,{chunk u16, position u16, data}) one packet: bytes of chunk `chunk` from `position`
 *                                            in it, at most OtaConfig's packet size
 * watch to app
 *   4/0x01 {chunk u16}     the chunk it wants next, each OtaConfig's chunk size long (the last
 *                          one shorter); 0xFFFF once it holds the whole image with that CRC
 *   4/0x03 {count u16 LE}  the bytes of the current chunk it holds, when a packet went missing;
 *                          the chunk is sent again from there
 * </pre>
 */
public class OtaCommands {

    private OtaCommands() {}

    public static byte[] buildOtaStart(int size, int crc, int otaType) {
        byte[] sizeBytes = ByteUtils.long2fourBytesOfBig(size);
        byte[] crcBytes = ByteUtils.int2twoBytesOfBig(crc);
        return PacketBuilder.buildFrameWithPayload(4, 1, new byte[]{
                sizeBytes[0], sizeBytes[1], sizeBytes[2], sizeBytes[3],
                crcBytes[0], crcBytes[1],
                (byte) otaType
        });
    }

    public static byte[] buildOtaData(int chunkIndex, byte[] chunk, int position, int length) {
        byte[] payload = new byte[4 + length];
        System.arraycopy(ByteUtils.int2twoBytesOfBig(chunkIndex), 0, payload, 0, 2);
        System.arraycopy(ByteUtils.int2twoBytesOfBig(position), 0, payload, 2, 2);
        System.arraycopy(chunk, position, payload, 4, length);
        return PacketBuilder.buildFrameWithPayload(4, 2, payload);
    }
}
