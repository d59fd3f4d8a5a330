package com.caltenex.ble.conn.callback;

/**
 * Answers the PIN code commands: whether a PIN is set, and the results of sending and deleting it.
 */
public interface CRPPINCodeCallback {

    void onPINCodeState(boolean enable);

    void onPINCodeSentResult(boolean success);

    void onDeletePINCodeResult(boolean success);
}
