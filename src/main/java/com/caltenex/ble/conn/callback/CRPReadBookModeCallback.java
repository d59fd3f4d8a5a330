/*
 * Hands the read-book mode reply, as a CRPReadBookMode value, to one method.
 */
package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.type.CRPReadBookMode;

/**
 * Answers queryReadBookMode.
 */
public interface CRPReadBookModeCallback {

    void onReadBookMode(CRPReadBookMode readBookMode);
}
