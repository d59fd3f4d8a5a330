/*
 * Returns a new strategy on every call: Nordic and Goodix get their own, and any other platform
 * gets the default one.
 */
package com.caltenex.ota.strategy;

import com.caltenex.ble.conn.type.CRPOtaMcu;

public class OtaStrategyFactory {

    public static OtaStrategy create(CRPOtaMcu mcu) {
        switch (mcu) {
            case PLATFORM_NORDIC:
                return new NordicOtaStrategy();

            case PLATFORM_GOODIX:
                return new GoodixOtaStrategy();

            default:
                return new DefaultOtaStrategy();
        }
    }
}
