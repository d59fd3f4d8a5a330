package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.bean.CRPPhysicalStrengthInfo;

/**
 * Receives the current physical strength and a day's values.
 */
public interface CRPPhysicalStrengthListener {

    void onCurrentPhysicalStrength(float physicalStrength);

    void onFullDayPhysicalStrength(CRPPhysicalStrengthInfo physicalStrengthInfo);
}
