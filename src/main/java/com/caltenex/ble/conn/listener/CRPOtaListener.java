package com.caltenex.ble.conn.listener;

/**
 * Follows a firmware upgrade: the bootloader phase (Goodix), the transfer's start, progress and
 * completion, an abort, or an error with its code and message.
 */
public interface CRPOtaListener {

    void onBootloadStarting();

    void onBootloadComplete();

    void onProgressStarting();

    void onProgressChanged(int percent, float speed);

    void onCompleted();

    void onAborted();

    void onError(int errorType, String errorMsg);
}
