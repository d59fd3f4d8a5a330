package com.caltenex.ble.conn.type;

/**
 * Recording channels, by the channel count in the storage info reply.
 */
public enum CRPRecordingChannels {
    MONO,
    STEREO;

    /**
     * Any other value yields null.
     */
    public static CRPRecordingChannels fromValue(int value) {
        switch (value) {
            case 1:
                return MONO;
            case 2:
                return STEREO;
            default:
                return null;
        }
    }
}
