package com.caltenex.transfer;

import android.os.Handler;
import android.os.Looper;

import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.log.BleLog;
import com.caltenex.command.OtaCommands;
import com.caltenex.listener.PackageLengthListener;
import com.caltenex.ota.PackageLengthDispatcher;
import com.caltenex.ota.PackageOffset;

import java.io.File;

/**
 * The OTA engine: sends a firmware file to the watch in the frames of {@link OtaCommands}.
 * startTransfer announces the image; the watch then asks for one chunk at a time by its index
 * (4/0x01, {@link #handleOffset}) and the whole chunk goes out in packets. When a packet went
 * missing, the watch's count of the chunk's bytes it holds (4/0x03, {@link #onPackageLength})
 * says where the chunk is sent again from. An ended offset means the watch holds the whole image.
 * Each frame sent arms a timeout of OtaConfig's length; a watch that does not answer within it
 * ends the transfer through onTimeout.
 */
public abstract class AbstractOtaTask implements PackageLengthListener {

    /**
     * Null when no file is loaded, the file is missing or empty, or after release.
     */
    protected FileChunkReader firmware;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OtaConfig config;
    private boolean active;
    private int length;
    private int crc;
    private int chunkIndex;
    private byte[] chunk;
    private int progress;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            synchronized (AbstractOtaTask.this) {
                if (active) {
                    BleLog.e("ota timeout, chunk: " + chunkIndex);
                    onTimeout();
                }
            }
        }
    };

    protected abstract void onStartFailed();

    /**
     * The watch asked for a chunk the image does not have.
     */
    protected abstract void onTransferFailed();

    /**
     * The chunk the watch asked for could not be read from the file.
     */
    protected abstract void onWriteFailed();

    protected abstract void onTimeout();

    protected abstract void onTransferProgress(int progress);

    protected abstract void onTransferCompleted();

    protected abstract void onTransferStarting();

    /**
     * Sent to the watch in the start frame.
     */
    public abstract int getOtaType();

    /**
     * Releases any file loaded before. A file with nothing to send counts as not loaded.
     */
    protected synchronized void loadFirmware(File file, int startOffset) {
        release();
        firmware = FileChunkReader.open(file, startOffset);
        if (firmware != null && firmware.getLength() <= 0) {
            release();
        }
    }

    protected void applyConfig(OtaConfig config) {
        this.config = config;
        if (firmware != null) {
            firmware.setChunkSize(config.getChunkSize());
        }
    }

    protected synchronized void prepareTransfer() {
        length = firmware.getLength();
        crc = firmware.computeCrc();
        chunkIndex = 0;
        chunk = null;
        progress = -1;
        PackageLengthDispatcher.getInstance().setListener(this);
    }

    /**
     * Fails to start when the file's CRC cannot be read.
     */
    protected synchronized void startTransfer() {
        if (crc < 0) {
            onStartFailed();
            return;
        }
        setActive(true);
        send(OtaCommands.buildOtaStart(length, crc, getOtaType()));
    }

    /**
     * While inactive, the watch's offsets, acks and a pending timeout are ignored.
     */
    protected synchronized void setActive(boolean active) {
        this.active = active;
        if (!active) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * Closes the file and stops listening; a second call does nothing more.
     */
    protected synchronized void release() {
        handler.removeCallbacks(timeoutTask);
        PackageLengthDispatcher.getInstance().clearListener();
        if (firmware != null) {
            firmware.close();
            firmware = null;
        }
    }

    public synchronized void handleOffset(PackageOffset offset) {
        if (!active || firmware == null) {
            return;
        }
        if (offset.isEnded()) {
            setActive(false);
            reportProgress(length);
            release();
            onTransferCompleted();
            return;
        }
        int index = offset.getOffset();
        if (index < 0 || firmware.getChunkCount() <= index) {
            BleLog.e("ota offset out of range: " + index);
            onTransferFailed();
            return;
        }
        byte[] data = firmware.readChunk(index);
        if (data == null) {
            onWriteFailed();
            return;
        }
        chunkIndex = index;
        chunk = data;
        reportProgress(index * firmware.getChunkSize());
        sendChunk(0);
    }

    @Override
    public synchronized void onPackageLength(int received) {
        if (!active || firmware == null || chunk == null) {
            return;
        }
        reportProgress(chunkIndex * firmware.getChunkSize() + Math.min(received, chunk.length));
        // A count short of the chunk names the first byte lost; a full count waits for the next
        // offset.
        if (received < chunk.length) {
            sendChunk(received);
        }
    }

    private void sendChunk(int from) {
        for (int position = from; position < chunk.length; position += config.getPacketSize()) {
            int size = Math.min(config.getPacketSize(), chunk.length - position);
            send(OtaCommands.buildOtaData(chunkIndex, chunk, position, size));
        }
    }

    private void send(byte[] frame) {
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, config.getTimeoutMillis());
        BleWriteCharacteristicProxy.getInstance().insertBleMessage(frame);
    }

    private void reportProgress(int sentBytes) {
        int percent = (int) ((long) sentBytes * 100 / length);
        if (percent != progress) {
            progress = percent;
            onTransferProgress(percent);
        }
    }
}
