/*
 * Mutable description of recording storage that combines four audio format settings, each an
 * enum-typed value from the type package, with partition counts and sizes. The only constructor is
 * the implicit empty one, so every field starts null or 0 and is filled only through the setters.
 * The getters return whatever was last set.
 */
package com.caltenex.ble.conn.bean;

import com.caltenex.ble.conn.type.CRPRecordingBitrate;
import com.caltenex.ble.conn.type.CRPRecordingChannels;
import com.caltenex.ble.conn.type.CRPRecordingFormat;
import com.caltenex.ble.conn.type.CRPRecordingSampleRate;

/**
 * 录音存储配置
 */
public class CRPRecordingStorageInfo {

    /**
     * These four format fields stay null until their setters run, and in that case toString prints
     * them as "null".
     */
    private CRPRecordingSampleRate sampleRate;
    private CRPRecordingBitrate bitrate;
    private CRPRecordingFormat format;
    private CRPRecordingChannels channels;
    /**
     * 分区文件总数
     */
    private int fileCount;
    /**
     * 分区总容量
     */
    private long totalSpace;
    /**
     * 当前分区已用容量
     */
    private long usedSpace;
    /**
     * 设备文件名长度
     */
    private int filenameLength;

    @Override
    public String toString() {
        return "CRPRecordingStorageInfo{" +
                "sampleRate=" + sampleRate +
                ", bitrate=" + bitrate +
                ", format=" + format +
                ", channels=" + channels +
                ", fileCount=" + fileCount +
                ", totalSpace=" + totalSpace +
                ", usedSpace=" + usedSpace +
                ", filenameLength=" + filenameLength +
                '}';
    }

    public CRPRecordingBitrate getBitrate() {
        return bitrate;
    }

    public CRPRecordingChannels getChannels() {
        return channels;
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getFilenameLength() {
        return filenameLength;
    }

    public CRPRecordingFormat getFormat() {
        return format;
    }

    public CRPRecordingSampleRate getSampleRate() {
        return sampleRate;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public void setBitrate(CRPRecordingBitrate bitrate) {
        this.bitrate = bitrate;
    }

    public void setChannels(CRPRecordingChannels channels) {
        this.channels = channels;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    /**
     * Only stored here; nothing in this class limits or applies the length to a filename.
     */
    public void setFilenameLength(int filenameLength) {
        this.filenameLength = filenameLength;
    }

    public void setFormat(CRPRecordingFormat format) {
        this.format = format;
    }

    public void setSampleRate(CRPRecordingSampleRate sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Values are stored as given. Nothing checks that usedSpace stays at or below totalSpace, so
     * free space computed as totalSpace minus usedSpace can come out negative, for example 100 -
     * 150 = -50.
     */
    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }
}
