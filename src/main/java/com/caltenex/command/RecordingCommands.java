/*
 * Builds every audio-recording frame with 0x0A as the first code and a CMD_ code as the second,
 * and logs each result through BleLog. File-transfer frames all use CMD_REQUEST_DATA and are told
 * apart by a leading SUB_ byte. Their fields follow that byte, and all but queryTransState end
 * with a 15-byte file-name field made by toFileNameBytes. The methods keep no state, so the caller
 * decides the order in which transfer frames are sent.
 */
package com.caltenex.command;

import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Manages audio recording switch and configuration.
 */
public class RecordingCommands {

    private static final String TAG = "Recording";

    private RecordingCommands() {
    }


    // Recording command types
    public static final byte CMD_STATE = 0x00;
    public static final byte CMD_SET_STATE = 0x01;
    public static final byte CMD_STORAGE_INFO = 0x02;
    public static final byte CMD_FILE_LIST = 0x03;
    public static final byte CMD_DELETE_FILE = 0x04;
    public static final byte CMD_REQUEST_DATA = 0x05;
    public static final byte CMD_STREAM_SWITCH_QUERY = 0x06;
    public static final byte CMD_STREAM_SWITCH = 0x07;
    public static final byte CMD_FILE_STATUS = 0x08;
    public static final byte CMD_CONFIG_QUERY = 0x09;
    public static final byte CMD_CONFIG = 0x0A;

    // File transfer sub-commands
    public static final byte SUB_NONE = 0x00;
    public static final byte SUB_FILE_SIZE = 0x01;
    public static final byte SUB_REQUEST_DATA = 0x02;
    public static final byte SUB_VERIFY_CRC = 0x03;
    public static final byte SUB_TRANS_END = 0x04;

    // Recording states (state byte values)
    public static final byte STATE_IDLE = 0x00;
    public static final byte STATE_RECORDING = 0x01;
    public static final byte STATE_PAUSED = 0x02;

    /**
     * Fixed width of the file-name field. The payload sizes and offsets below are built from it,
     * so changing it changes every layout that carries a name.
     */
    private static final int FILENAME_LENGTH = 15;

    /**
     * The payload is 3 bytes: the enable flag (1 or 0), then the two bytes int2twoBytes makes of
     * timeout, in the order it returns them.
     */
    public static byte[] setRecordingConfig(boolean enable, int timeout) {
        byte[] secs = ByteUtils.int2twoBytes(timeout);
        byte[] result = buildRecordingCmdWithData(CMD_CONFIG, new byte[]{
                (byte) (enable ? 0x01 : 0x00), secs[0], secs[1]
        });
        BleLog.d("Recording setRecordingConfigCmd: enable=" + enable
                + ", durationMinutes=" + timeout
                + ", command=" + ByteUtils.byte2hex(result));
        return result;
    }

    public static byte[] queryFileList() {
        byte[] cmd = buildRecordingCmd(CMD_FILE_LIST);
        BleLog.d("Recording queryFileListCmd: " + ByteUtils.byte2hex(cmd));
        return cmd;
    }

    public static byte[] queryRecordingConfig() {
        byte[] cmd = buildRecordingCmd(CMD_CONFIG_QUERY);
        BleLog.d("Recording queryRecordingConfigCmd: " + ByteUtils.byte2hex(cmd));
        return cmd;
    }

    public static byte[] queryRecordingState() {
        byte[] cmd = buildRecordingCmd(CMD_STATE);
        BleLog.d("Recording queryStateCmd: " + ByteUtils.byte2hex(cmd));
        return cmd;
    }

    public static byte[] queryStorageInfo() {
        byte[] cmd = buildRecordingCmd(CMD_STORAGE_INFO);
        BleLog.d("Recording queryStorageInfoCmd: " + ByteUtils.byte2hex(cmd));
        return cmd;
    }

    /**
     * The state byte is sent unchecked; STATE_IDLE, STATE_RECORDING and STATE_PAUSED are the named
     * values.
     */
    public static byte[] sendRecordingState(byte state) {
        byte[] result = buildRecordingCmdWithData(CMD_SET_STATE, new byte[]{state});
        BleLog.d("Recording sendRecordingStateCmd: state=" + state + ", command=" + ByteUtils.byte2hex(result));
        return result;
    }

    /**
     * Sends a single SUB_NONE byte under CMD_REQUEST_DATA, with no file name, unlike the other
     * transfer frames.
     */
    public static byte[] queryTransState() {
        byte[] data = new byte[1];
        data[0] = SUB_NONE;
        byte[] cmd = buildRecordingCmdWithData(CMD_REQUEST_DATA, data);
        BleLog.d("Recording queryTransStateCmd: " + ByteUtils.byte2hex(cmd));
        return cmd;
    }

    /**
     * The payload is 16 bytes: SUB_FILE_SIZE at 0 and the 15-byte name field at 1 to 15.
     */
    public static byte[] queryFileSize(String fileName) {
        byte[] filenameBytes = toFileNameBytes(fileName);
        byte[] cmdStatus = new byte[1 + FILENAME_LENGTH];
        cmdStatus[0] = SUB_FILE_SIZE;
        System.arraycopy(filenameBytes, 0, cmdStatus, 1, FILENAME_LENGTH);
        byte[] result = buildRecordingCmdWithData(CMD_REQUEST_DATA, cmdStatus);
        BleLog.d("Recording queryFileSizeCmd: filename=" + fileName + ", command=" + ByteUtils.byte2hex(result));
        return result;
    }

    /**
     * Returns a new 15-byte array holding the name's UTF-8 bytes, cut after 15 bytes and
     * zero-padded when shorter; null gives all zeros. The cut counts bytes, not characters:
     * "rec_001.wav" (11 bytes) gets four zero bytes of padding, while a multi-byte character that
     * crosses byte 15 is split.
     */
    public static byte[] toFileNameBytes(String filename) {
        byte[] filenames = new byte[FILENAME_LENGTH];
        if (filename == null) {
            return filenames;
        }
        byte[] filenameBytes = filename.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(filenameBytes, 0, filenames, 0, Math.min(filenameBytes.length, FILENAME_LENGTH));
        return filenames;
    }

    public static byte[] queryStreamSwitch() {
        byte[] result = buildRecordingCmd(CMD_STREAM_SWITCH_QUERY);
        BleLog.d("Recording getStreamSwitchCmd: " + ByteUtils.byte2hex(result));
        return result;
    }

    /**
     * The payload is only the 15-byte name field, with no SUB_ prefix.
     */
    public static byte[] deleteFile(String fileName) {
        byte[] filenames = toFileNameBytes(fileName);
        byte[] result = buildRecordingCmdWithData(CMD_DELETE_FILE, filenames);
        BleLog.d("Recording deleteFileCmd: filename=" + fileName + ", command=" + ByteUtils.byte2hex(result));
        return result;
    }

    /**
     * Builds the same CMD_DELETE_FILE frame as deleteFile, but the name field holds 15 bytes of
     * 0xFF instead of a name.
     */
    public static byte[] deleteAllFiles() {
        byte[] filenames = new byte[FILENAME_LENGTH];
        Arrays.fill(filenames, (byte) 0xFF);
        byte[] result = buildRecordingCmdWithData(CMD_DELETE_FILE, filenames);
        BleLog.d("Recording deleteAllFilesCmd: command=" + ByteUtils.byte2hex(result));
        return result;
    }

    /**
     * The payload is 24 bytes: SUB_REQUEST_DATA at 0, the four bytes long2fourBytes makes of
     * offset at 1 to 4, the same for dataSize at 5 to 8, and the name field at 9 to 23. Like
     * verifyCrc and endTransfer, this log line prints the arguments, not the frame hex.
     */
    public static byte[] requestData(int offset, int dataSize, String filename) {
        byte[] filenames = toFileNameBytes(filename);
        byte[] cmdStatus = new byte[1 + 4 + 4 + FILENAME_LENGTH];
        cmdStatus[0] = SUB_REQUEST_DATA;
        System.arraycopy(ByteUtils.long2fourBytes(offset), 0, cmdStatus, 1, 4);
        System.arraycopy(ByteUtils.long2fourBytes(dataSize), 0, cmdStatus, 1 + 4, 4);
        System.arraycopy(filenames, 0, cmdStatus, 1 + 4 + 4, FILENAME_LENGTH);
        byte[] result = buildRecordingCmdWithData(CMD_REQUEST_DATA, cmdStatus);
        BleLog.d("Recording requestDataCmd: offset=" + offset + ", length=" + dataSize + ", filename=" + filename);
        return result;
    }

    /**
     * The payload is 18 bytes: SUB_VERIFY_CRC at 0, the two bytes int2twoBytesOfBig makes of
     * crcCode at 1 and 2, and the name field at 3 to 17. This is the only two-byte field in the
     * class built with int2twoBytesOfBig rather than int2twoBytes.
     */
    public static byte[] verifyCrc(int crcCode, String filename) {
        byte[] filenames = toFileNameBytes(filename);
        byte[] cmdStatus = new byte[1 + 2 + FILENAME_LENGTH];
        cmdStatus[0] = SUB_VERIFY_CRC;
        System.arraycopy(ByteUtils.int2twoBytesOfBig(crcCode), 0, cmdStatus, 1, 2);
        System.arraycopy(filenames, 0, cmdStatus, 1 + 2, FILENAME_LENGTH);
        byte[] result = buildRecordingCmdWithData(CMD_REQUEST_DATA, cmdStatus);
        BleLog.d("Recording verifyCRCCmd: crcCode=" + crcCode + ", filename=" + filename);
        return result;
    }

    /**
     * The payload is 17 bytes: SUB_TRANS_END at 0, a status byte at 1 (0x01 for success, 0xFF
     * otherwise), and the name field at 2 to 16.
     */
    public static byte[] endTransfer(boolean success, String fileName) {
        byte[] filenames = toFileNameBytes(fileName);
        byte[] cmdStatus = new byte[1 + 1 + FILENAME_LENGTH];
        cmdStatus[0] = SUB_TRANS_END;
        cmdStatus[1] = success ? (byte) 0x01 : (byte) 0xFF;
        System.arraycopy(filenames, 0, cmdStatus, 1 + 1, FILENAME_LENGTH);
        byte[] result = buildRecordingCmdWithData(CMD_REQUEST_DATA, cmdStatus);
        BleLog.d("Recording transEndCmd: success=" + success + ", filename=" + fileName);
        return result;
    }

    public static byte[] setStreamSwitch(boolean enable) {
        byte[] result = buildRecordingCmdWithData(CMD_STREAM_SWITCH, new byte[]{(byte) (enable ? 0x01 : 0x00)});
        BleLog.d("Recording setStreamSwitchCmd: enable=" + enable + ", command=" + ByteUtils.byte2hex(result));
        return result;
    }


    /**
     * Builds frames with no payload. This helper and the one below are the only places in the
     * class that use the 0x0A first code, so every recording frame passes through them.
     */
    private static byte[] buildRecordingCmd(byte subCmd) {
        return PacketBuilder.buildFrame(0x0A, subCmd);
    }

    private static byte[] buildRecordingCmdWithData(byte subCmd, byte[] subData) {
        return PacketBuilder.buildFrameWithPayload(0x0A, subCmd, subData);
    }
}
