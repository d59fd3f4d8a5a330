/* Stands in for the mcumgr library (io.runtime.mcumgr), which no registry here serves: only the
   members NordicOtaStrategy and ZipPackage call. */
package io.runtime.mcumgr.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * The BLE link to the device that takes the images. No real device is behind this stand-in, so
 * there is nothing to open or release.
 */
public class McuMgrBleTransport {

    public McuMgrBleTransport(Context context, BluetoothDevice device) {
    }

    public void release() {
    }
}
