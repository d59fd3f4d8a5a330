/*
 * Hands the whole setting reply, bundled in a CRPSettingInfo, to one method.
 */
package com.caltenex.ble.conn.callback;

import com.caltenex.ble.conn.bean.CRPSettingInfo;

/**
 * Answers querySettingInfo.
 */
public interface CRPSettingCallback {

    void onSetting(CRPSettingInfo settingInfo);
}
