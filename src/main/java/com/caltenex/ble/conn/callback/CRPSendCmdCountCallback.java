package com.caltenex.ble.conn.callback;

/**
 * Answers querySendCmdCount with its two counters.
 */
public interface CRPSendCmdCountCallback {

    void onSendCmdCount(int firstCount, int secondCount);
}
