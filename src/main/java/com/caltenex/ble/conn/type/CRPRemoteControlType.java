package com.caltenex.ble.conn.type;

/**
 * What the watch's remote control drives on the phone.
 */
public enum CRPRemoteControlType {
    SHORT_VIDEO((byte) 0x00),
    PAGE_TURN((byte) 0x01);

    private byte value;

    CRPRemoteControlType(byte value) {
        this.value = value;
    }

    /**
     * Any other value yields null.
     */
    public static CRPRemoteControlType getInstance(byte b) {
        switch (b) {
            case 0x00:
                return SHORT_VIDEO;
            case 0x01:
                return PAGE_TURN;
            default:
                return null;
        }
    }

    public byte getValue() {
        return value;
    }
}
