package com.caltenex.ble.conn.callback;

/**
 * Answers queryGomoreVersion with the algorithm's version.
 */
public interface CRPGomoreVersionCallback {

    void onGomoreVersion(String version);
}
