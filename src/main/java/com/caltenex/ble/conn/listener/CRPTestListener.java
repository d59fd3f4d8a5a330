package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPSupportTestInfo;
import com.caltenex.ble.conn.bean.CRPTestResultInfo;

/**
 * Receives the factory self-test: the sleep and not-worn data (whole frames), the supported tests
 * and a test result.
 */
public interface CRPTestListener {

    void onSleepData(byte[] data);

    void onNotWearData(byte[] data);

    void onSupportTestList(CRPSupportTestInfo supportTestInfo);

    void onTestResult(CRPTestResultInfo testResultInfo);
}
