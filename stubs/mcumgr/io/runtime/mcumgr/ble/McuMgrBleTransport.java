// Stands in for the mcumgr library (io.runtime.mcumgr), which no registry here serves: only the
// members NordicOtaStrategy and ZipPackage call.
package io.runtime.mcumgr.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * The BLE link to the device that takes the images. No real device is behind this stand-in: it
 * keeps the device it was made for, and release forgets it.
 */
public class McuMgrBleTransport {

    private BluetoothDevice device;

    public McuMgrBleTransport(Context context, BluetoothDevice device) {
        this.device = device;
    }

    public void release() {
        device = null;
    }
}
