/* Stand-in for the JieLi SDK (com.jieli) the watch SDK carries: a JieLi watch's alarms, five slots kept in the memory's
   "jlAlarms" ({"index", "hour", "min", "name", "bellName", "repeatMode", "open"}) with "jlAlarmVersion". Every change
   and every read is announced by onAlarmListChange. */
package com.jieli.jl_rcsp.impl;

import android.bluetooth.BluetoothDevice;
import com.jieli.jl_rcsp.interfaces.OnOperationCallback;
import com.jieli.jl_rcsp.model.base.BaseError;
import com.jieli.jl_rcsp.model.device.AlarmBean;
import com.jieli.jl_rcsp.model.device.AlarmListInfo;
import com.yucheng.ycbtsdk.WatchMemory;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RTCOpImpl {
    private static final int SLOTS = 5;
    private final RcspOpImpl link;

    public RTCOpImpl(RcspOpImpl link) {
        this.link = link;
    }

    public void readAlarmList(BluetoothDevice device, OnOperationCallback<Boolean> cb) {
        run("readAlarmList", device, cb, m -> null);
    }

    /** Writes the alarm into its slot (bean.index, 0–4). */
    public void addOrModifyAlarm(BluetoothDevice device, AlarmBean bean, OnOperationCallback<Boolean> cb) {
        run("addOrModifyAlarm", device, cb, m -> {
            if (bean.index < 0 || bean.index >= SLOTS) {
                throw new WatchMemory.Refused(WatchMemory.NO_SUCH);
            }
            JSONArray alarms = WatchMemory.arr(m, "jlAlarms");
            int at = slot(alarms, bean.index);
            JSONObject a = new JSONObject().put("index", bean.index).put("hour", bean.hour).put("min", bean.min)
                    .put("name", bean.name).put("bellName", bean.bellName).put("repeatMode", bean.repeatMode & 0xFF)
                    .put("open", bean.isOpen);
            alarms.put(at < 0 ? alarms.length() : at, a);
            return null;
        });
    }

    public void deleteAlarm(BluetoothDevice device, AlarmBean bean, OnOperationCallback<Boolean> cb) {
        run("deleteAlarm", device, cb, m -> {
            JSONArray alarms = WatchMemory.arr(m, "jlAlarms");
            int at = slot(alarms, bean.index);
            if (at < 0) {
                throw new WatchMemory.Refused(WatchMemory.NO_SUCH);
            }
            alarms.remove(at);
            return null;
        });
    }

    private static int slot(JSONArray alarms, int index) {
        for (int i = 0; i < alarms.length(); i++) {
            if (alarms.optJSONObject(i).optInt("index", -1) == index) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the change, bumps the version on a write, answers, then announces the list. */
    private void run(String call, BluetoothDevice device, OnOperationCallback<Boolean> cb, WatchMemory.Act change) {
        WatchMemory.Reply rep = WatchMemory.act(call, m -> {
            change.run(m);
            if (!"readAlarmList".equals(call)) {
                m.put("jlAlarmVersion", m.optInt("jlAlarmVersion") + 1);
            }
            return info(m);
        });
        if (WatchMemory.silent(call)) {
            return;
        }
        WatchMemory.answer(call, () -> {
            if (rep.code == 0) {
                cb.onSuccess(true);
            } else {
                cb.onFailed(new BaseError(call + " refused: code " + rep.code));
            }
        });
        if (rep.code == 0) {
            link.alarmListChanged(device, (AlarmListInfo) rep.value);
        }
    }

    private static AlarmListInfo info(JSONObject m) throws JSONException {
        ArrayList<AlarmBean> beans = new ArrayList<>();
        JSONArray alarms = m.optJSONArray("jlAlarms");
        for (int i = 0; alarms != null && i < alarms.length(); i++) {
            JSONObject a = alarms.getJSONObject(i);
            AlarmBean b = new AlarmBean();
            b.index = (byte) a.optInt("index");
            b.hour = (byte) a.optInt("hour");
            b.min = (byte) a.optInt("min");
            b.name = a.optString("name", null);
            b.bellName = a.optString("bellName", "");
            b.repeatMode = (byte) a.optInt("repeatMode");
            b.isOpen = a.optBoolean("open");
            beans.add(b);
        }
        return new AlarmListInfo(beans, m.optInt("jlAlarmVersion"));
    }
}
