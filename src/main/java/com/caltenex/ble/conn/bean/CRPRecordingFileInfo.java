/*
 * Mutable description of one recording file, pairing its name with its size as a long; nothing
 * ties the two together.
 */
package com.caltenex.ble.conn.bean;

public class CRPRecordingFileInfo {

    private String filename;
    /**
     * 录音文件大小
     */
    private long fileSize;

    public CRPRecordingFileInfo() {
    }

    @Override
    public String toString() {
        // The filename is wrapped in single quotes, so a null name prints as null inside the
        // quotes.
        return "CRPRecordingFileInfo{" +
                "filename='" + filename + '\'' +
                ", fileSize=" + fileSize +
                '}';
    }

    /**
     * Neither value is validated; a negative size or a null name is stored unchanged.
     */
    public CRPRecordingFileInfo(String filename, long fileSize) {
        this.filename = filename;
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFilename() {
        return filename;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
