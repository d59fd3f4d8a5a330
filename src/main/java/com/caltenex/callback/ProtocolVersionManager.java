/*
 * Parses the first protocol version string that arrives after a listener is registered into a
 * CRPProtocolVersion. It hands the result to that listener, such as ConnectionVersionHandler.
 * Later strings are dropped until setListener is called again.
 */
package com.caltenex.callback;

import com.caltenex.ble.conn.type.CRPProtocolVersion;
import com.caltenex.ble.log.BleLog;
import com.caltenex.history.ProtocolVersionParser;

public class ProtocolVersionManager {
    private boolean versionHandled = false;
    private ProtocolVersionListener listener;

    private ProtocolVersionManager() {
    }

    public static ProtocolVersionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ProtocolVersionManager INSTANCE = new ProtocolVersionManager();
    }

    public void onProtocolVersionReceived(String version) {
        if (listener != null && !versionHandled) {
            // The flag is set before parsing, so if parsing or the listener throws, later versions
            // are still ignored.
            versionHandled = true;
            BleLog.d("onProtocolVersion: " + version);
            CRPProtocolVersion protocolVersion = ProtocolVersionParser.parseVersion(version);
            listener.handleProtocolVersion(protocolVersion);
        }
    }


    public void setListener(ProtocolVersionListener listener) {
        this.listener = listener;
        this.versionHandled = false;
    }

}
