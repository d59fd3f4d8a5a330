package com.caltenex.ble.conn.listener;

/**
 * Receives the algorithm-key replies: support and its type, whether a key is saved, the EUID
 * and the result of writing a key.
 */
public interface CRPGomoreListener {

    void onSupportGomore(boolean support, int type);

    void onSavedKey(boolean saved);

    void onEUID(String euid);

    void onWriteKeyResult(boolean success);
}
