package com.caltenex.transfer;

/**
 * What the OTA engine reads: the chunk the watch asks for by index, the packets a chunk is sent
 * in, and how long the engine waits for the watch's answer.
 */
public class OtaConfig {

    /**
     * Bytes per chunk; the watch's 16-bit chunk index then reaches past 256 MiB.
     */
    private static final int CHUNK_SIZE = 4 * 1024;

    /**
     * Bytes per data frame, which with its 10 bytes of header and position keeps the frame's
     * one-byte length below 256.
     */
    private static final int PACKET_SIZE = 240;

    private static final long TIMEOUT_MILLIS = 10 * 1000;

    private OtaConfig() {
    }

    public static OtaConfig getInstance() {
        return OtaConfigHolder.INSTANCE;
    }

    public int getChunkSize() {
        return CHUNK_SIZE;
    }

    public int getPacketSize() {
        return PACKET_SIZE;
    }

    public long getTimeoutMillis() {
        return TIMEOUT_MILLIS;
    }

    private static class OtaConfigHolder {
        private static final OtaConfig INSTANCE = new OtaConfig();
    }
}
