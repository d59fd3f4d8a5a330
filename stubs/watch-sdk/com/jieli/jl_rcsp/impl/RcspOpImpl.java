/* Stand-in for the JieLi SDK (com.jieli) the watch SDK carries: the link to a JieLi watch, and who hears its events. */
package com.jieli.jl_rcsp.impl;

import android.bluetooth.BluetoothDevice;
import com.jieli.jl_rcsp.interfaces.rcsp.OnRcspEventListener;
import com.jieli.jl_rcsp.model.device.AlarmListInfo;
import com.yucheng.ycbtsdk.WatchMemory;
import com.yucheng.ycbtsdk.YCBTClient;
import java.util.concurrent.CopyOnWriteArrayList;

public class RcspOpImpl {
    private final CopyOnWriteArrayList<OnRcspEventListener> listeners = new CopyOnWriteArrayList<>();

    public void registerOnRcspEventListener(OnRcspEventListener listener) {
        listeners.addIfAbsent(listener);
    }

    /** The connected watch when it is a JieLi one, else null. */
    public BluetoothDevice getConnectedDevice() {
        return YCBTClient.isJieLi() ? YCBTClient.getConnectedDevice() : null;
    }

    void alarmListChanged(BluetoothDevice device, AlarmListInfo info) {
        WatchMemory.post(null, 0, () -> {
            for (OnRcspEventListener l : listeners) {
                l.onAlarmListChange(device, info);
            }
        });
    }
}
