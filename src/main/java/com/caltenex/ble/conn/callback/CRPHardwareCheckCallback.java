package com.caltenex.ble.conn.callback;

import java.util.Map;

/**
 * Answers the hardware check: per item index, whether it is supported, and whether it passed.
 */
public interface CRPHardwareCheckCallback {

    void onSupportHardwareCheck(Map<Integer, Boolean> checkMap);

    void onHardwareCheckResult(Map<Integer, Boolean> resultMap);
}
