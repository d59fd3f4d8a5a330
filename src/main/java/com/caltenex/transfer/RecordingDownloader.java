/*
 * Downloads one recording file at a time from the device over BLE into a recording folder under
 * the app's files directory, through one shared instance. startDownload opens the output file and
 * asks for the size; onFileSizeReceived then requests data in chunks of up to 4096 bytes.
 * onDataPacketInfoReceived announces each packet's size, and onDataReceived appends bytes, updates
 * a running CRC and progress, and asks for the next chunk once the packet is complete. After the
 * last byte the CRC is sent for checking, and onTransEndResponse closes the file and reports the
 * result. Cancels and failures reset to IDLE.
 */
package com.caltenex.transfer;

import android.text.TextUtils;

import com.caltenex.ble.conn.listener.CRPRecordingTransListener;
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.log.BleLog;
import com.caltenex.command.RecordingCommands;
import com.caltenex.util.AppContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Recording 录音数据传输工具类（单例模式）。
 */
public class RecordingDownloader {

    private static final String TAG = "Recording";
    private static final int CHUNK_SIZE = 4 * 1024;

    /**
     * A transfer moves IDLE, QUERYING_SIZE, TRANSFERRING and back to IDLE through reset.
     */
    private enum TransferState {
        IDLE, QUERYING_SIZE, TRANSFERRING
    }

    private static class SingletonHolder {
        static final RecordingDownloader INSTANCE = new RecordingDownloader();
    }

    private TransferState state = TransferState.IDLE;
    private String fileName;
    private long totalSize;
    private long receivedBytes;
    private RandomAccessFile outputFile;
    private CRPRecordingTransListener listener;
    private boolean cancelled;
    /**
     * Packet counters are set by onDataPacketInfoReceived and not cleared by reset; a new chunk is
     * requested only when they match.
     */
    private int packetSize;   // 当前包总字节数
    private int packetReceived; // 已收字节数
    private int crc = Crc16Utils.INIT_CRC;


    private RecordingDownloader() {
    }

    public static RecordingDownloader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void startDownload(String fileName, CRPRecordingTransListener listener) {
        if (state != TransferState.IDLE) {
            BleLog.e("Recording startDownload: busy, current state=" + state);
            // The running transfer keeps its listener; the new caller is told it is busy.
            if (listener != null) {
                listener.onError(fileName, 3);
            }
            return;
        }

        this.fileName = fileName;
        this.listener = listener;
        this.totalSize = 0;
        this.receivedBytes = 0;
        this.cancelled = false;
        this.crc = Crc16Utils.INIT_CRC;
        // State leaves IDLE before the file is prepared, so a failure here goes through reset and
        // frees the downloader again.
        this.state = TransferState.QUERYING_SIZE;

        // Failing to create the output file reports error 3 and sends no command to the device.
        if (!prepareOutputFile(fileName)) {
            notifyError(fileName, 3);
            reset();
            return;
        }

        BleLog.i("Recording startDownload: " + fileName);
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(
                RecordingCommands.queryFileSize(fileName));
    }

    public void onFileSizeReceived(long size, String fileName) {
        // The argument must not be null, since equals is called on it; while idle the stored name
        // is null, so every reply is ignored.
        if (!fileName.equals(this.fileName)) {
            BleLog.e("Recording onFileSizeReceived: filename mismatch, expected=" + this.fileName + ", got=" + fileName);
            return;
        }

        if (size == -1L || size == 0xFFFFFFFFL) {
            // Both -1 and 0xFFFFFFFF mark a missing file
            BleLog.e("Recording onFileSizeReceived: file not found, filename=" + fileName);
            closeOutputFile();
            if (listener != null) {
                listener.onError(fileName, 1);
            }
            reset();
            return;
        }

        this.totalSize = size;
        // The size reply is accepted in any state as long as the name matches.
        this.state = TransferState.TRANSFERRING;

        BleLog.i("Recording onFileSizeReceived: filename=" + fileName + ", size=" + size);

        if (listener != null) {
            listener.onTransStarting(fileName);
        }

        sendNextChunk();
    }

    public void onDataPacketInfoReceived(int dataSize, String fileName) {
        if (!fileName.equals(this.fileName)) {
            BleLog.e("Recording onDataPacketInfoReceived: filename mismatch");
            return;
        }
        BleLog.d("Recording onDataPacketInfoReceived: dataSize=" + dataSize);
        this.packetSize = dataSize;
        this.packetReceived = 0;
    }

    public void onDataReceived(byte[] data) {
        // Data arriving while idle, still querying the size, or after a cancel is dropped without
        // writing.
        if (state != TransferState.TRANSFERRING || cancelled) {
            BleLog.e("Recording onDataReceived: cancelled or not in transfer state");
            return;
        }

        try {
            if (outputFile != null && data != null) {
                outputFile.write(data);
                // The CRC is chained over every byte written, in arrival order, so it covers the
                // whole file by the end.
                crc = Crc16Utils.calculateCrc(data, crc);
                receivedBytes += data.length;
                packetReceived += data.length;

                // With a total of 10000 bytes, 4096 received gives 40 percent; an unknown total of
                // 0 reports 0.
                int percentage = totalSize > 0
                        ? (int) (receivedBytes * 100 / totalSize)
                        : 0;

                BleLog.i("Recording onDataReceived: received=" + receivedBytes + ", total=" + totalSize + ", percent=" + percentage + "%");

                if (listener != null) {
                    listener.onTransProgress(fileName, percentage);
                }
            }

            if (cancelled) {
                BleLog.d("Recording onDataReceived: cancelled");
                return;
            }

            // For a total of 10000 bytes, requests go out for 4096, 4096 and then 1808 bytes, and
            // the CRC is sent after the last packet fills.
            if (packetSize == packetReceived) {
                if (receivedBytes < totalSize) {
                    sendNextChunk();
                } else {
                    // 所有数据接收完毕，发送 CRC 校验
                    sendCrcResult(crc, fileName);
                }
            }
        } catch (IOException e) {
            BleLog.e("Recording onDataReceived: write error, " + e.getMessage());
            closeOutputFile();
            notifyError(fileName, 3);
            reset();
        }
    }

    public void onTransEndResponse(boolean success, String fileName) {
        BleLog.i("Recording onTransEndResponse: success=" + success + ", filename=" + fileName);

        // The path is built from the argument before reset, while listener and name are captured
        // because reset clears them.
        String filePath = getOutputPath(fileName);
        closeOutputFile();

        CRPRecordingTransListener doneListener = this.listener;
        String doneFileName = this.fileName;

        // Resetting before the callbacks leaves the downloader idle, so a listener can start a new
        // download from onTransCompleted or onError.
        reset();

        if (doneListener != null) {
            if (success) {
                doneListener.onTransCompleted(doneFileName, filePath);
            } else {
                doneListener.onError(doneFileName, 3);
            }
        }
    }

    public void cancel() {
        if (state == TransferState.IDLE) {
            return;
        }

        BleLog.i("Recording cancel: " + fileName);
        // Set before anything else so data arriving while cancelling is ignored by onDataReceived.
        cancelled = true;

        if (!TextUtils.isEmpty(fileName)) {
            BleWriteCharacteristicProxy.getInstance().insertBleMessage(
                    RecordingCommands.endTransfer(false, fileName));
        }

        closeOutputFile();
        // Error 4 is reported before reset, since reset drops the listener.
        notifyError(fileName, 4);
        reset();
    }

    private void sendNextChunk() {
        // Requests the rest of the file, capped at 4096 bytes, from the current received offset.
        int remaining = (int) Math.min(CHUNK_SIZE, totalSize - receivedBytes);
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(
                RecordingCommands.requestData((int) receivedBytes, remaining, fileName));
    }

    private void sendCrcResult(int crc, String fileName) {

        if (!fileName.equals(this.fileName)) {
            BleLog.e("Recording sendCRCResult: filename mismatch");
            return;
        }

        BleLog.i("Recording sendCRCResult: crcCode=" + crc + ", filename=" + fileName);

        // The CRC is only sent during a transfer; in any other state nothing goes to the device.
        if (state != TransferState.TRANSFERRING) {
            return;
        }

        byte[] crcCommand = RecordingCommands.verifyCrc(crc, fileName);
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(crcCommand);

    }

    private boolean prepareOutputFile(String fileName) {
        try {
            File dir = new File(AppContext.getContext().getFilesDir(), "recording");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            outputFile = new RandomAccessFile(file, "rw");
            // Any earlier file with the same name is truncated, so a new download always starts
            // from an empty file.
            outputFile.setLength(0);
            return true;
        } catch (Exception e) {
            BleLog.e("Recording prepareOutputFile error: " + e.getMessage());
            return false;
        }
    }

    private void closeOutputFile() {
        if (outputFile != null) {
            try {
                outputFile.close();
            } catch (IOException e) { /* ignore */ }
            outputFile = null;
        }
    }

    private String getOutputPath(String fileName) {
        // Builds the same location that prepareOutputFile opens.
        return AppContext.getContext().getFilesDir() + "/recording/" + fileName;
    }

    /**
     * Does not close the output file; callers that hold it close it first.
     */
    private void reset() {
        state = TransferState.IDLE;
        fileName = null;
        totalSize = 0;
        receivedBytes = 0;
        listener = null;
        cancelled = false;
        crc = Crc16Utils.INIT_CRC;

    }

    private void notifyError(String fileName, int errorCode) {
        if (listener != null) {
            listener.onError(fileName, errorCode);
        }
    }
}
