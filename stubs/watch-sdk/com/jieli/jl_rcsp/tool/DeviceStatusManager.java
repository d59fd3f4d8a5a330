/* Stand-in for the JieLi SDK (com.jieli) the watch SDK carries: what a JieLi watch's flash accepts, the face pack
   versions of the memory's "dials.matchVersions". */
package com.jieli.jl_rcsp.tool;

import android.bluetooth.BluetoothDevice;
import com.yucheng.ycbtsdk.WatchMemory;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceStatusManager {
    private static final DeviceStatusManager INSTANCE = new DeviceStatusManager();

    public static final class ExtFlashMsg {
        public List<String> matchVersions;

        ExtFlashMsg(List<String> matchVersions) {
            this.matchVersions = matchVersions;
        }
    }

    public static DeviceStatusManager getInstance() {
        return INSTANCE;
    }

    /** Null for no device. */
    public ExtFlashMsg getExtFlashMsg(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        JSONObject dials = WatchMemory.state().optJSONObject("dials");
        JSONArray versions = dials == null ? null : dials.optJSONArray("matchVersions");
        List<String> out = new ArrayList<>();
        for (int i = 0; versions != null && i < versions.length(); i++) {
            out.add(versions.optString(i));
        }
        return new ExtFlashMsg(out);
    }
}
