/* Stand-in for the JieLi SDK (com.jieli) the watch SDK carries: events of a JieLi watch; override the ones wanted. */
package com.jieli.jl_rcsp.interfaces.rcsp;

import android.bluetooth.BluetoothDevice;
import com.jieli.jl_rcsp.model.device.AlarmListInfo;

public class OnRcspEventListener {
    public void onAlarmListChange(BluetoothDevice device, AlarmListInfo info) {
    }
}
