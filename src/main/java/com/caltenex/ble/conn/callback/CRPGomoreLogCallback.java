package com.caltenex.ble.conn.callback;

/**
 * Receives the algorithm log piece by piece, then its end.
 */
public interface CRPGomoreLogCallback {

    void onGomoreLog(byte[] data);

    void onGomoreLogComplete();
}
