package com.caltenex.message;

/**
 * One operation for the GATT queue: its type (the TYPE_* values of BleMessageQueueManage) and its
 * bytes (a frame to write, a read code, an MTU, or the index of a characteristic to notify).
 */
public class QueuedMessage {

    private final int type;
    private final byte[] data;

    public QueuedMessage(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
