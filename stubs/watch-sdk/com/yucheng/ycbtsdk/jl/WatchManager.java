/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk.jl.WatchManager): a JieLi watch's face files, from the
   memory's "dials.files" and "dials.currentFile", and its classic-Bluetooth address (the device entry's "edr"). */
package com.yucheng.ycbtsdk.jl;

import com.jieli.jl_fatfs.model.FatFile;
import com.jieli.jl_rcsp.impl.RcspOpImpl;
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback;
import com.jieli.jl_rcsp.model.base.BaseError;
import com.yucheng.ycbtsdk.WatchMemory;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class WatchManager extends RcspOpImpl {
    private static final WatchManager INSTANCE = new WatchManager();

    public static final class DeviceInfo {
        public String edrAddr;

        DeviceInfo(String edrAddr) {
            this.edrAddr = edrAddr;
        }
    }

    public static WatchManager getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getDeviceInfo() {
        if (getConnectedDevice() == null) {
            return null;
        }
        JSONObject entry = WatchMemory.deviceEntry(getConnectedDevice().getAddress());
        return new DeviceInfo(entry == null ? null : entry.optString("edr", null));
    }

    public void listWatchList(OnWatchOpCallback<ArrayList<FatFile>> cb) {
        answer("listWatchList", cb, WatchMemory.act("listWatchList", m -> {
            JSONObject dials = m.optJSONObject("dials");
            JSONArray files = dials == null ? null : dials.optJSONArray("files");
            ArrayList<FatFile> out = new ArrayList<>();
            for (int i = 0; files != null && i < files.length(); i++) {
                out.add(new FatFile(files.getString(i)));
            }
            return out;
        }));
    }

    /** A watch with no current face refuses. */
    public void getCurrentWatchInfo(OnWatchOpCallback<FatFile> cb) {
        answer("getCurrentWatchInfo", cb, WatchMemory.act("getCurrentWatchInfo", m -> {
            JSONObject dials = m.optJSONObject("dials");
            if (dials == null || !dials.has("currentFile")) {
                throw new WatchMemory.Refused(WatchMemory.NO_SUCH);
            }
            return new FatFile(dials.getString("currentFile"));
        }));
    }

    @SuppressWarnings("unchecked")
    private static <T> void answer(String call, OnWatchOpCallback<T> cb, WatchMemory.Reply rep) {
        WatchMemory.answer(call, () -> {
            if (rep.code == 0) {
                cb.onSuccess((T) rep.value);
            } else {
                cb.onFailed(new BaseError(call + " refused: code " + rep.code));
            }
        });
    }
}
