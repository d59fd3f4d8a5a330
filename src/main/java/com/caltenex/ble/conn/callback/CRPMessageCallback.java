package com.caltenex.ble.conn.callback;

/**
 * Answers querySupportMessageList with the reply bytes.
 */
public interface CRPMessageCallback {

    void onSupportMessageList(byte[] data);
}
