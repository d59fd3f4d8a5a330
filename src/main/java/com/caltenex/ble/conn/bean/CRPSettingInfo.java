/*
 * Mutable trio of byte settings named color, size and type. All three must be supplied to the
 * constructor and can then be changed one at a time through setters.
 */
package com.caltenex.ble.conn.bean;

public class CRPSettingInfo {

    private byte color;
    private byte size;
    private byte type;

    /**
     * All three parameters are bytes in the order color, size, type, so swapping them compiles
     * without error; values are stored unchecked.
     */
    public CRPSettingInfo(byte color, byte size, byte type) {
        this.color = color;
        this.size = size;
        this.type = type;
    }

    @Override
    public String toString() {
        return "CRPSettingInfo{" +
                "color=" + color +
                ", size=" + size +
                ", type=" + type +
                '}';
    }

    public byte getColor() {
        return color;
    }

    public byte getSize() {
        return size;
    }

    public byte getType() {
        return type;
    }

    public void setColor(byte color) {
        this.color = color;
    }

    public void setSize(byte size) {
        this.size = size;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
