package com.caltenex.ble.conn.listener;

/**
 * Receives the user-ID binding: whether one is bound, and the results of checking and deleting
 * it.
 */
public interface CRPUserIdBoundListener {

    void onBoundState(boolean bound);

    void onAuthState(boolean success);

    void onDeleteState(boolean success);
}
