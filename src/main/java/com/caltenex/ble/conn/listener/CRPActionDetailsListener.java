package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPActionDetailsInfo;

/**
 * Receives a day's action details (queryActionDetails).
 */
public interface CRPActionDetailsListener {

    void onActionDetails(CRPActionDetailsInfo actionDetailsInfo);
}
