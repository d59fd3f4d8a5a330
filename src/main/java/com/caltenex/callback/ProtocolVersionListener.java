package com.caltenex.callback;

import com.caltenex.ble.conn.type.CRPProtocolVersion;

/**
 * Told the protocol version read from the watch on connection.
 */
public interface ProtocolVersionListener {

    void handleProtocolVersion(CRPProtocolVersion protocolVersion);
}
