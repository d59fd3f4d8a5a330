/*
 * Decodes recording payloads: paged file lists, the recording config, the live recording state,
 * storage details and fixed-width file names. A file list arrives over several packets, so
 * parseFileList builds it up in static fields shared by every caller until the expected total has
 * been seen, then returns the whole list and resets. clearCache resets the same state and is
 * needed before a fresh listing if an earlier one was left unfinished. The other parsers keep no
 * state; each checks a minimum length and returns null when it is not met.
 */
package com.caltenex.history;

import com.caltenex.ble.conn.bean.CRPRecordingConfigInfo;
import com.caltenex.ble.conn.bean.CRPRecordingStateInfo;
import com.caltenex.ble.conn.bean.CRPRecordingStorageInfo;
import com.caltenex.ble.conn.type.CRPRecordingBitrate;
import com.caltenex.ble.conn.type.CRPRecordingChannels;
import com.caltenex.ble.conn.type.CRPRecordingFormat;
import com.caltenex.ble.conn.type.CRPRecordingSampleRate;
import com.caltenex.ble.conn.type.CRPRecordingState;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音相关数据解析
 *
 * 负责录音文件功能解析
 */
public class RecordingParser {
    private static final String TAG = "Recording";

    /**
     * 文件名长度
     */
    private static final int FILENAME_LENGTH = 15;

    /**
     * Holds the names from earlier pages of the current listing. Like remainingCount it is static,
     * so only one listing can be in progress at a time.
     */
    private static List<String> fileCache = new ArrayList<>();
    // 剩余文件数量
    private static int remainingCount = 0;

    private RecordingParser() {
    }

    /**
     * 清除文件列表缓存
     */
    public static void clearCache() {
        fileCache.clear();
        remainingCount = 0;
        BleLog.d(TAG + " resetFileListCache");
    }

    /**
     * 解析文件列表
     *
     * @param protocolData 协议数据
     * @return 文件列表解析结果，失败返回 null
     */
    public static FileListResult parseFileList(byte[] protocolData) {
        if (protocolData == null || protocolData.length < 4) {
            BleLog.e(TAG + " parseFileList: invalid data length");
            return null;
        }

        // 小端模式：低字节在前，高字节在后
        int currentCount = (protocolData[1] & 0xFF) << 8 | (protocolData[0] & 0xFF);
        // Bytes 0-1 hold the number of names in this packet and bytes 2-3 the number still to
        // come, both low byte first; for example 03 00 05 00 gives 3 and 5.
        int currentRemaining = (protocolData[3] & 0xFF) << 8 | (protocolData[2] & 0xFF);
        BleLog.d(TAG + " parseFileList: syncedCount=" + currentCount + ", remaining=" + currentRemaining);

        List<String> currentFiles = new ArrayList<>();
        int offset = 4;

        for (int i = 0; i < currentCount; i++) {
            // A packet shorter than its count promises stops the loop, keeping only the complete
            // 15-byte names read so far.
            if (offset + FILENAME_LENGTH > protocolData.length) {
                break;
            }
            byte[] nameBytes = new byte[FILENAME_LENGTH];
            System.arraycopy(protocolData, offset, nameBytes, 0, FILENAME_LENGTH);

            String fileName = decodeName(nameBytes);
            // A slot that decodes to empty, such as one starting with a zero byte, is dropped but
            // its 15 bytes are still skipped. Dropped slots are not subtracted from
            // remainingCount.
            if (!fileName.isEmpty()) {
                currentFiles.add(fileName);
            }
            offset += FILENAME_LENGTH;
        }

        // 首次请求时初始化剩余数量（总数 = 已同步数 + 剩余数）
        if (fileCache.isEmpty() && remainingCount == 0) {
            // Only the first page of a listing sets the total: with 3 names now and 5 remaining,
            // remainingCount becomes 8, then 5 once this page is subtracted.
            remainingCount = currentCount + currentRemaining;
        }

        // 累加当前文件到 fileCache
        fileCache.addAll(currentFiles);
        remainingCount -= currentFiles.size();

        // At zero or below, a copy of the cache is returned with remaining 0 and the state is
        // reset; the copy is needed because clearCache empties fileCache. Otherwise only this
        // page's names are returned with the positive count, and the caller must request the next
        // page.
        BleLog.d(TAG + " parseFileList: currentFiles=" + currentFiles.size() +
                ", cachedTotal=" + fileCache.size() + ", remaining=" + remainingCount);

        // 检查是否获取完毕
        if (remainingCount <= 0) {
            // 拷贝当前缓存列表
            List<String> allFiles = new ArrayList<>(fileCache);
            // 清除所有缓存
            clearCache();
            // 返回全部完毕的文件列表
            return new FileListResult(allFiles, 0);
        }

        // 返回当前文件列表，remaining > 0 表示需要继续请求
        return new FileListResult(currentFiles, remainingCount);
    }

    /**
     * 解析录音配置
     *
     * @param protocolData 协议数据
     * @return 录音配置，失败返回 null
     */
    public static CRPRecordingConfigInfo parseConfig(byte[] protocolData) {
        // Byte 0 equal to 1 means enabled. The limit comes from bytes 1 and 2, passed to
        // twoBytes2int with byte 2 first, the same order these parsers use for other two-byte
        // fields.
        if (protocolData == null || protocolData.length < 3) {
            BleLog.e(TAG + " parseLimit: invalid data length");
            return null;
        }

        boolean enable = ByteUtils.byte2int(protocolData[0]) == 1;
        int limit = ByteUtils.twoBytes2int(protocolData[2], protocolData[1]);

        CRPRecordingConfigInfo configInfo = new CRPRecordingConfigInfo(enable, limit);
        BleLog.d(TAG + " parseLimit: " + configInfo);
        return configInfo;
    }

    /**
     * 解析录音状态
     *
     * @param protocolData 协议数据
     * @return 录音状态，失败返回 null
     */
    public static CRPRecordingStateInfo parseState(byte[] protocolData) {
        // Layout: byte 0 is the state code, bytes 1-4 the accumulated duration and bytes 5-8 the
        // current file size, so nine bytes are required.
        if (protocolData == null || protocolData.length < 9) {
            BleLog.e(TAG + " parseState: invalid data length");
            return null;
        }

        CRPRecordingState state = CRPRecordingState.fromValue(ByteUtils.byte2int(protocolData[0]));

        // 累计录音时长
        byte[] durationBytes = new byte[4];
        System.arraycopy(protocolData, 1, durationBytes, 0, 4);
        int accumulatedDuration = ByteUtils.fourBytes2long(durationBytes);

        // 录音存储大小
        byte[] fileSizeBytes = new byte[4];
        System.arraycopy(protocolData, 5, fileSizeBytes, 0, 4);
        long currentFileSize = ByteUtils.fourBytes2long(fileSizeBytes);

        CRPRecordingStateInfo stateInfo = new CRPRecordingStateInfo(state, accumulatedDuration, currentFileSize);
        BleLog.d(TAG + " parseState: " + stateInfo);
        return stateInfo;
    }

    /**
     * 解析录音存储信息
     *
     * @param protocolData 协议数据
     * @return 存储信息，失败返回 null
     */
    public static CRPRecordingStorageInfo parseStorageInfo(byte[] protocolData) {
        // Layout: bytes 0-3 are the sample-rate, bitrate, format and channel codes, bytes 4-15 are
        // three 4-byte values (file count, total space, used space), and byte 16 is the file name
        // length, hence seventeen bytes.
        if (protocolData == null || protocolData.length < 17) {
            BleLog.e(TAG + " parseStorageInfo: invalid data length=" +
                    (protocolData != null ? protocolData.length : 0));
            return null;
        }

        CRPRecordingStorageInfo storageInfo = new CRPRecordingStorageInfo();

        // 采样率
        storageInfo.setSampleRate(CRPRecordingSampleRate.fromValue(ByteUtils.byte2int(protocolData[0])));
        // 比特率
        storageInfo.setBitrate(CRPRecordingBitrate.fromValue(ByteUtils.byte2int(protocolData[1])));
        // 格式
        storageInfo.setFormat(CRPRecordingFormat.fromValue(ByteUtils.byte2int(protocolData[2])));
        // 声道
        storageInfo.setChannels(CRPRecordingChannels.fromValue(ByteUtils.byte2int(protocolData[3])));

        // 总文件数
        byte[] fileCountBytes = new byte[4];
        System.arraycopy(protocolData, 4, fileCountBytes, 0, 4);
        storageInfo.setFileCount(ByteUtils.fourBytes2long(fileCountBytes));

        // 总空间
        byte[] totalSpaceBytes = new byte[4];
        System.arraycopy(protocolData, 8, totalSpaceBytes, 0, 4);
        storageInfo.setTotalSpace(ByteUtils.fourBytes2long(totalSpaceBytes));

        // 已用空间
        byte[] usedSpaceBytes = new byte[4];
        System.arraycopy(protocolData, 12, usedSpaceBytes, 0, 4);
        storageInfo.setUsedSpace(ByteUtils.fourBytes2long(usedSpaceBytes));

        // 名字长度
        storageInfo.setFilenameLength(ByteUtils.byte2int(protocolData[16]));

        BleLog.d(TAG + " parseStorageInfo: " + storageInfo);
        return storageInfo;
    }

    // ==================== 文件名解码 ====================

    /**
     * 解码文件名
     *
     * @param nameBytes 文件名字节数组（15字节）
     * @return 解码后的字符串
     */
    public static String decodeName(byte[] nameBytes) {
        if (nameBytes == null || nameBytes.length == 0) {
            return "";
        }

        // The name ends at the first zero byte, or fills the whole array if there is none; bytes
        // 'a', 'b', 0, ... decode to "ab".
        int endIndex = nameBytes.length;
        for (int i = 0; i < nameBytes.length; i++) {
            if (nameBytes[i] == 0) {
                endIndex = i;
                break;
            }
        }

        // A zero in the first byte marks an unused slot and yields an empty string, which
        // parseFileList drops.
        if (endIndex == 0) {
            return "";
        }

        return new String(nameBytes, 0, endIndex, StandardCharsets.UTF_8);
    }

    /**
     * 从字节数组中解码指定偏移的文件名
     *
     * @param data   字节数组
     * @param offset 偏移位置
     * @return 解码后的文件名，失败返回 null
     */
    public static String decodeNameAt(byte[] data, int offset) {
        // Returns null rather than an empty string when the 15 bytes at offset do not fit inside
        // data, so callers can tell a bad offset from an empty slot.
        if (data == null || offset < 0 || offset + FILENAME_LENGTH > data.length) {
            return null;
        }
        byte[] nameBytes = new byte[FILENAME_LENGTH];
        System.arraycopy(data, offset, nameBytes, 0, FILENAME_LENGTH);
        return decodeName(nameBytes);
    }

    // ==================== 数据模型 ====================

    /**
     * 文件列表结果模型
     */
    public static class FileListResult {
        /**
         * 本次同步的文件名列表
         */
        private final List<String> files;

        /**
         * 剩余文件数量，0 表示已全部获取
         */
        private final int remaining;

        /**
         * Keeps the list reference as passed. remaining is 0 on the final page and the count still
         * expected otherwise.
         */
        public FileListResult(List<String> files, int remaining) {
            this.files = files;
            this.remaining = remaining;
        }

        public List<String> getFiles() {
            return files;
        }

        public int getRemaining() {
            return remaining;
        }
    }
}
