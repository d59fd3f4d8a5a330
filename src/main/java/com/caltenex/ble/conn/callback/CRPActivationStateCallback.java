package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.type.CRPActivationState;

import java.util.Date;

/**
 * Answers queryActivationState with the state and its time.
 */
public interface CRPActivationStateCallback {

    void onActivationState(CRPActivationState activationState, Date date);
}
