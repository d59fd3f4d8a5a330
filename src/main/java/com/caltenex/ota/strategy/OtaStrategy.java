/*
 * Contract for platform upgrades: start with context, device address, firmware file and listener;
 * cancel; resume, which does nothing by default.
 */
package com.caltenex.ota.strategy;

import android.content.Context;

import com.caltenex.ble.conn.listener.CRPOtaListener;

import java.io.File;

public interface OtaStrategy {

    void start(Context context, String address, File file, CRPOtaListener listener);

    void cancel();

    /**
     * 默认空实现，子类按需覆写。
     */
    default void resume() {
    }
}
