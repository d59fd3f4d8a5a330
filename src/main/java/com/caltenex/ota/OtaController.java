/*
 * Picks an upgrade strategy for the given MCU platform and starts it with the app context and
 * stored device address, on a given file or on one chosen through the file picker. The last
 * strategy created is kept in a field, and cancel and resume act on it.
 */
package com.caltenex.ota;

import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.ble.conn.type.CRPOtaMcu;
import com.caltenex.util.AppContext;
import com.caltenex.ota.strategy.OtaStrategy;
import com.caltenex.ota.strategy.OtaStrategyFactory;
import com.caltenex.firmware.OtaFilePicker;

import java.io.File;

public class OtaController {

    private OtaController() {

    }

    public static OtaController getInstance() {
        // The holder class is initialised on first use, so the single instance is created lazily
        // and only once.
        return OtaControllerHolder.INSTANCE;
    }

    private OtaStrategy strategy;

    public void start(CRPOtaMcu mcu, File file, CRPOtaListener listener) {
        // A null listener ends the call before any strategy is created, so the previous strategy
        // stays current.
        if (listener == null) {
            return;
        }
        strategy = OtaStrategyFactory.create(mcu);
        startStrategy(strategy, file, listener);
    }

    public void startWithPicker(CRPOtaMcu mcu, CRPOtaListener listener) {
        if (listener == null) {
            return;
        }
        OtaStrategy resolved = OtaStrategyFactory.create(mcu);
        // Stored before a file is chosen, so cancel and resume reach this strategy while the
        // picker is open. When a path arrives, the callback stores it again in case another start
        // replaced the field meanwhile.
        strategy = resolved;
        OtaFilePicker.getInstance().requestFile(listener, path -> {
            strategy = resolved;
            startStrategy(strategy, new File(path), listener);
        });
    }

    private void startStrategy(OtaStrategy otaStrategy, File file, CRPOtaListener listener) {
        otaStrategy.start(AppContext.getContext(), AppContext.getAddress(), file, listener);
    }

    public void cancel() {
        if (strategy != null) {
            strategy.cancel();
        }
    }

    public void resume() {
        if (strategy != null) {
            strategy.resume();
        }
    }

    private static class OtaControllerHolder {
        private static final OtaController INSTANCE = new OtaController();
    }
}
