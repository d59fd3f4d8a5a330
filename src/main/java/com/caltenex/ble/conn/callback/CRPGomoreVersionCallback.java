package com.caltenex.ble.conn.callback;

/**
 * Passed to queryGomoreVersion; the reply is not handed on, so nothing is called here.
 */
public interface CRPGomoreVersionCallback {
}
