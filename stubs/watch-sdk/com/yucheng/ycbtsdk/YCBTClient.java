/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk.YCBTClient) and the watch behind it: the members the app
   calls, acting on the watch's memory (WatchMemory). Every answer arrives on the main looper; code 0 is success. */
package com.yucheng.ycbtsdk;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import com.yucheng.ycbtsdk.bean.ContactsBean;
import com.yucheng.ycbtsdk.bean.DialsBean;
import com.yucheng.ycbtsdk.bean.ScanDeviceBean;
import com.yucheng.ycbtsdk.response.BleConnectResponse;
import com.yucheng.ycbtsdk.response.BleDataResponse;
import com.yucheng.ycbtsdk.response.BleDeviceToAppDataResponse;
import com.yucheng.ycbtsdk.response.BleRealDataResponse;
import com.yucheng.ycbtsdk.response.BleScanResponse;
import com.yucheng.ycbtsdk.upgrade.DfuCallBack;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request runs a lambda against the memory's JSON state through WatchMemory.act, which yields
 * a code and value. The lambda refuses with a code by throwing WatchMemory.Refused. The reply is
 * then delivered to the caller's BleDataResponse through WatchMemory.answer or WatchMemory.post.
 * Timed work is posted under four tokens (SCAN, LINK, ECG, TRANSFER), so stopScanBle,
 * reconnectDevice and disconnectBle can cancel what is still pending. The link state and mac live
 * in WatchMemory's link and mac fields, and each change is reported to the listener given to
 * registerBleStateChange. After a successful connect, the memory's "events" are replayed to the
 * real-data and device-to-app listeners.
 */
public final class YCBTClient {
    /** ms from reconnectDevice to connected, and to a timeout for a mac the memory does not know. */
    static final long CONNECT_MS = 500;
    static final long CONNECT_TIMEOUT_MS = 10_000;
    static final long STEP_MS = 200;
    /** Progress of a dial download (with its "progress" key); any other map ends it. */
    static final int DIAL_PROGRESS = 0x9900;

    private static final Object SCAN = new Object();
    private static final Object LINK = new Object();
    private static final Object ECG = new Object();
    private static final Object TRANSFER = new Object();

    static volatile boolean scanning;
    private static BleConnectResponse stateListener;
    private static BleRealDataResponse realDataListener;
    private static BleDeviceToAppDataResponse deviceToAppListener;

    private YCBTClient() {
    }

    private static HashMap<String, Object> reply(Object... keysAndValues) {
        HashMap<String, Object> out = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return out;
    }

    /** One request and its one answer. */
    private static void call(String name, BleDataResponse r, WatchMemory.Act act) {
        WatchMemory.Reply rep = WatchMemory.act(name, act);
        HashMap<?, ?> map = rep.value instanceof HashMap ? (HashMap<?, ?>) rep.value : null;
        if (r != null) {
            WatchMemory.answer(name, () -> r.onDataResponse(rep.code, 0f, map));
        }
    }

    /** A setting stored under "settings". */
    private static void setting(String name, BleDataResponse r, Object... keysAndValues) {
        call(name, r, m -> {
            JSONObject s = WatchMemory.obj(m, "settings");
            for (int i = 0; i < keysAndValues.length; i += 2) {
                s.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return null;
        });
    }

    private static JSONObject find(JSONArray a, String k1, int v1, String k2, int v2) {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optInt(k1, -1) == v1 && (k2 == null || o.optInt(k2, -1) == v2)) {
                return o;
            }
        }
        throw new WatchMemory.Refused(WatchMemory.NO_SUCH);
    }

    private static void remove(JSONArray a, JSONObject o) {
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) == o) {
                a.remove(i);
                return;
            }
        }
    }

    // ── Set-up and connection ────────────────────────────────────────────────

    public static void initClient(Context context, boolean autoReconnect, boolean debug) {
        WatchMemory.state();
    }

    public static void registerBleStateChange(BleConnectResponse listener) {
        stateListener = listener;
    }

    public static void appRegisterRealDataCallBack(BleRealDataResponse listener) {
        realDataListener = listener;
    }

    public static void deviceToApp(BleDeviceToAppDataResponse listener) {
        deviceToAppListener = listener;
    }

    /** 1 timeout, 2 bluetooth off, 3 disconnected, 4 disconnecting, 5–9 connecting, 10 connected. */
    public static int connectState() {
        return WatchMemory.link;
    }

    public static BluetoothDevice getConnectedDevice() {
        return WatchMemory.connected() ? WatchMemory.device(WatchMemory.mac) : null;
    }

    private static void setLink(int state, String address) {
        WatchMemory.link = state;
        WatchMemory.mac = address;
        BleConnectResponse l = stateListener;
        if (l != null) {
            WatchMemory.post(null, 0, () -> l.onConnectResponse(state));
        }
    }

    public static boolean isScaning() {
        return scanning;
    }

    /** Reports each device of the memory's "devices", 200 ms apart, and stops after the timeout. */
    public static void startScanBle(BleScanResponse r, int timeoutSec) {
        WatchMemory.cancel(SCAN);
        scanning = true;
        JSONArray devices = WatchMemory.state().optJSONArray("devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject d = devices.optJSONObject(i);
            if (d == null) {
                continue;
            }
            ScanDeviceBean bean = new ScanDeviceBean(d.optString("name", null), d.optString("mac", null),
                    WatchMemory.device(d.optString("mac", null)), d.optInt("rssi"));
            WatchMemory.post(SCAN, (i + 1) * STEP_MS, () -> {
                if (scanning) {
                    r.onScanResponse(0, bean);
                }
            });
        }
        WatchMemory.post(SCAN, timeoutSec * 1000L, () -> scanning = false);
    }

    public static void stopScanBle() {
        WatchMemory.cancel(SCAN);
        scanning = false;
    }

    /**
     * Connects to a mac of the memory's "devices" (state 10) unless the watch is powered off; otherwise times out
     * (state 1).
     */
    public static void reconnectDevice(String address, BleConnectResponse r) {
        stop();
        setLink(6, null);
        boolean known = WatchMemory.deviceEntry(address) != null && !WatchMemory.state().optBoolean("poweredOff");
        WatchMemory.post(LINK, known ? CONNECT_MS : CONNECT_TIMEOUT_MS, () -> {
            setLink(known ? 10 : 1, known ? address.toUpperCase() : null);
            if (r != null) {
                r.onConnectResponse(known ? 10 : 1);
            }
            if (known) {
                sendOwnEvents();
            }
        });
    }

    public static void disconnectBle() {
        stop();
        setLink(3, null);
    }

    private static void stop() {
        WatchMemory.cancel(LINK);
        WatchMemory.cancel(ECG);
        WatchMemory.cancel(TRANSFER);
    }

    /**
     * The memory's "events": each {"delay": ms, "realData"|"deviceToApp": {"dataType": n, ...}}, sent after connecting.
     */
    private static void sendOwnEvents() {
        JSONArray events = WatchMemory.state().optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject e = events.optJSONObject(i);
            if (e == null) {
                continue;
            }
            JSONObject real = e.optJSONObject("realData");
            JSONObject own = e.optJSONObject("deviceToApp");
            WatchMemory.post(LINK, e.optLong("delay"), () -> {
                if (real != null) {
                    realData(real.optInt("dataType"), WatchMemory.map(real));
                }
                if (own != null) {
                    toApp(WatchMemory.map(own));
                }
            });
        }
    }

    private static void realData(int type, HashMap<String, Object> map) {
        BleRealDataResponse l = realDataListener;
        if (l != null) {
            l.onRealDataResponse(type, map);
        }
    }

    private static void toApp(HashMap<String, Object> map) {
        BleDeviceToAppDataResponse l = deviceToAppListener;
        if (l != null) {
            l.onDataResponse(0, map);
        }
    }

    public static boolean isJieLi() {
        return WatchMemory.state().optBoolean("jieli");
    }

    public static boolean isBond() {
        return WatchMemory.state().optBoolean("bonded");
    }

    public static void createBond() {
        WatchMemory.put("bonded", true);
    }

    public static void resetBond() {
        WatchMemory.put("bonded", false);
    }

    // ── Device ───────────────────────────────────────────────────────────────

    public static void getDeviceInfo(BleDataResponse r) {
        call("getDeviceInfo", r, m -> {
            HashMap<String, Object> data = reply("deviceVersion", m.optString("firmware", null),
                    "deviceBatteryState", m.optInt("chargeState"));
            if (m.has("battery")) {
                data.put("deviceBatteryValue", m.optInt("battery"));
            }
            return reply("data", data);
        });
    }

    /** The watch turns off: it answers, drops the link and connects no more. */
    public static void appShutDown(int type, BleDataResponse r) {
        call("appShutDown", r, m -> m.put("poweredOff", true));
        if (WatchMemory.state().optBoolean("poweredOff")) {
            WatchMemory.post(null, STEP_MS, YCBTClient::disconnectBle);
        }
    }

    /** Clears what the user stored on the watch. */
    public static void settingRestoreFactory(BleDataResponse r) {
        call("settingRestoreFactory", r, m -> {
            for (String key : new String[] {"settings", "alarms", "jlAlarms", "contacts", "cards", "history", "weather",
                    "messages"}) {
                m.remove(key);
            }
            return null;
        });
    }

    public static void getDeviceSupportFunction(BleDataResponse r) {
        call("getDeviceSupportFunction", r, m -> WatchMemory.map(m.optJSONObject("support")));
    }

    public static boolean isSupportFunction(String name) {
        JSONObject support = WatchMemory.state().optJSONObject("support");
        return support != null && support.optBoolean(name);
    }

    // ── Settings ─────────────────────────────────────────────────────────────

    public static void settingHeartMonitor(int type, int interval, BleDataResponse r) {
        setting("settingHeartMonitor", r, "heartMonitorType", type, "heartMonitorInterval", interval);
    }

    public static void getDeviceUserConfig(BleDataResponse r) {
        call("getDeviceUserConfig", r, m -> reply("data", WatchMemory.map(m.optJSONObject("settings"))));
    }

    public static void settingHandWear(int hand, BleDataResponse r) {
        setting("settingHandWear", r, "handWear", hand);
    }

    public static void settingUserInfo(int height, int weight, int sex, int age, BleDataResponse r) {
        setting("settingUserInfo", r, "userHeight", height, "userWeight", weight, "userSex", sex, "userAge", age);
    }

    public static void settingSkin(int level, BleDataResponse r) {
        setting("settingSkin", r, "skinColor", level);
    }

    public static void settingRaiseScreen(int on, BleDataResponse r) {
        setting("settingRaiseScreen", r, "raiseScreen", on);
    }

    public static void settingTemperatureMonitor(boolean on, int interval, BleDataResponse r) {
        setting("settingTemperatureMonitor", r, "temperatureMonitor", on, "temperatureMonitorInterval", interval);
    }

    public static void settingBloodOxygenModeMonitor(boolean on, int interval, BleDataResponse r) {
        setting("settingBloodOxygenModeMonitor", r, "bloodOxygenMonitor", on, "bloodOxygenMonitorInterval", interval);
    }

    public static void settingBloodPressureMonitor(int mode, int interval, BleDataResponse r) {
        setting("settingBloodPressureMonitor", r, "bloodPressureMonitor", mode, "bloodPressureMonitorInterval",
                interval);
    }

    public static void appBloodCalibration(int sbp, int dbp, BleDataResponse r) {
        setting("appBloodCalibration", r, "calibrationSBP", sbp, "calibrationDBP", dbp);
    }

    public static void settingStepCountingStateTime(int minutes, BleDataResponse r) {
        setting("settingStepCountingStateTime", r, "stepCountingInterval", minutes);
    }

    public static void appRealDataReport(int a, int b, int c, BleDataResponse r) {
        setting("appRealDataReport", r, "realDataReport", new JSONArray().put(a).put(b).put(c));
    }

    public static void appRunMode(int sportSwitch, int sportType, BleDataResponse r) {
        setting("appRunMode", r, "sportSwitch", sportSwitch, "sportType", sportType);
    }

    public static void appControlTakePhoto(int enter, BleDataResponse r) {
        setting("appControlTakePhoto", r, "camera", enter);
    }

    public static void appTodayWeather(String low, String high, String cur, int type, String windDirection,
                                       String windPower, String location, int lunarPhase, BleDataResponse r) {
        weather(0, low, high, cur, type, windDirection, windPower, location, lunarPhase, r);
    }

    public static void appTomorrowWeather(String low, String high, String cur, int type, String windDirection,
                                          String windPower, String location, int lunarPhase, BleDataResponse r) {
        weather(1, low, high, cur, type, windDirection, windPower, location, lunarPhase, r);
    }

    public static void appDayAfterTomorrowWeather(String low, String high, String cur, int type, String windDirection,
                                                  String windPower, String location, int lunarPhase,
                                                  BleDataResponse r) {
        weather(2, low, high, cur, type, windDirection, windPower, location, lunarPhase, r);
    }

    /** Kept under "weather" by day (0 today, 1 tomorrow, 2 the day after). */
    private static void weather(int day, String low, String high, String cur, int type, String windDirection,
                                String windPower, String location, int lunarPhase, BleDataResponse r) {
        call("weather", r, m -> WatchMemory.obj(m, "weather").put(String.valueOf(day), new JSONObject()
                .put("low", low).put("high", high).put("current", cur).put("type", type)
                .put("windDirection", windDirection).put("windPower", windPower).put("location", location)
                .put("lunarPhase", lunarPhase)));
    }

    /** Kept under "messages", in order. */
    public static void appSengMessageToDevice(int type, String title, String content, BleDataResponse r) {
        call("appSengMessageToDevice", r, m -> WatchMemory.arr(m, "messages")
                .put(new JSONObject().put("type", type).put("title", title).put("content", content)));
    }

    // ── Phone book and business cards ────────────────────────────────────────

    /** The phone's list replaces the watch's phone book ("contacts"). */
    public static void appNewPushContacts(Context context, List<ContactsBean> contacts, BleDataResponse r) {
        call("appNewPushContacts", r, m -> {
            JSONArray book = new JSONArray();
            for (ContactsBean c : contacts) {
                book.put(new JSONObject().put("id", c.id).put("name", c.name).put("number", c.number));
            }
            return m.put("contacts", book);
        });
    }

    public static void getDeviceContacts(Context context, BleDataResponse r) {
        call("getDeviceContacts", r, m -> {
            ArrayList<ContactsBean> out = new ArrayList<>();
            JSONArray book = m.optJSONArray("contacts");
            for (int i = 0; book != null && i < book.length(); i++) {
                JSONObject c = book.getJSONObject(i);
                out.add(new ContactsBean((short) c.optInt("id", i), c.optString("name"), c.optString("number")));
            }
            return reply("data", out);
        });
    }

    /** Kept under "cards" by card type. */
    public static void appSendCardNumber(int type, String content, BleDataResponse r) {
        call("appSendCardNumber", r, m -> WatchMemory.obj(m, "cards").put(String.valueOf(type), content));
    }

    public static void getCardInfo(int type, BleDataResponse r) {
        call("getCardInfo", r, m -> {
            HashMap<String, Object> out = reply("cardType", type);
            JSONObject cards = m.optJSONObject("cards");
            if (cards != null && cards.has(String.valueOf(type))) {
                out.put("cardNumber", cards.getString(String.valueOf(type)));
            }
            return out;
        });
    }

    // ── Alarms ("alarms": alarmType, alarmHour, alarmMin, alarmRepeat, alarmDelayTime; at most "alarmMax") ──

    public static void settingGetAllAlarm(BleDataResponse r) {
        call("settingGetAllAlarm", r, m -> reply("tSupportAlarmNum", m.optInt("alarmMax", 5), "data",
                WatchMemory.list(m.optJSONArray("alarms"))));
    }

    public static void settingAddAlarm(int type, int hour, int minute, int repeat, int delay, BleDataResponse r) {
        call("settingAddAlarm", r, m -> {
            JSONArray alarms = WatchMemory.arr(m, "alarms");
            if (alarms.length() >= m.optInt("alarmMax", 5)) {
                throw new WatchMemory.Refused(WatchMemory.FULL);
            }
            return alarms.put(alarm(new JSONObject(), type, hour, minute, repeat, delay));
        });
    }

    public static void settingModfiyAlarm(int oldHour, int oldMinute, int type, int hour, int minute, int repeat,
                                          int delay, BleDataResponse r) {
        call("settingModfiyAlarm", r, m -> alarm(
                find(WatchMemory.arr(m, "alarms"), "alarmHour", oldHour, "alarmMin", oldMinute),
                type, hour, minute, repeat, delay));
    }

    public static void settingDeleteAlarm(int hour, int minute, BleDataResponse r) {
        call("settingDeleteAlarm", r, m -> {
            JSONArray alarms = WatchMemory.arr(m, "alarms");
            remove(alarms, find(alarms, "alarmHour", hour, "alarmMin", minute));
            return null;
        });
    }

    private static JSONObject alarm(JSONObject a, int type, int hour, int minute, int repeat, int delay)
            throws JSONException {
        return a.put("alarmType", type).put("alarmHour", hour).put("alarmMin", minute).put("alarmRepeat", repeat)
                .put("alarmDelayTime", delay);
    }

    // ── Health history ("history": {"<type>": [rows]}) ────────────────────────

    public static void healthHistoryData(int type, BleDataResponse r) {
        call("healthHistoryData", r, m -> {
            JSONObject history = m.optJSONObject("history");
            return reply("dataType", type, "data",
                    WatchMemory.list(history == null ? null : history.optJSONArray(String.valueOf(type))));
        });
    }

    /** 1346 deletes the heart-rate history (1286); other types are refused. */
    public static void deleteHealthHistoryData(int type, BleDataResponse r) {
        call("deleteHealthHistoryData", r, m -> {
            if (type != 1346) {
                throw new WatchMemory.Refused(WatchMemory.NO_SUCH);
            }
            return WatchMemory.obj(m, "history").remove("1286");
        });
    }

    /** "steps": {"nowStep", "nowCalorie", "nowDistance"}. */
    public static void getNowStep(BleDataResponse r) {
        call("getNowStep", r, m -> WatchMemory.map(m.optJSONObject("steps")));
    }

    // ── ECG ("ecg": {"sampleRate", "samples", "contact", "sbp", "dbp", "records": [...]}) ─────────────

    /**
     * Streams the memory's live samples as realData 1541, 1/5 s at a time, with the memory's contact (788) and metrics
     * (1776, 1777, 1539).
     */
    public static void appEcgTestStart(BleDataResponse r) {
        WatchMemory.Reply rep = WatchMemory.act("appEcgTestStart", m -> m.optJSONObject("ecg"));
        if (r != null) {
            WatchMemory.answer("appEcgTestStart", () -> r.onDataResponse(rep.code, 0f, null));
        }
        if (rep.code != 0) {
            return;
        }
        JSONObject ecg = rep.value == null ? new JSONObject() : (JSONObject) rep.value;
        int rate = ecg.optInt("sampleRate", 250);
        int[] samples = WatchMemory.ints(ecg.optJSONArray("samples"));
        int sbp = ecg.optInt("sbp");
        int dbp = ecg.optInt("dbp");
        JSONObject contact = ecg.optJSONObject("contact");
        WatchMemory.cancel(ECG);
        AITools tools = AITools.getInstance();
        tools.reset(rate);
        if (contact != null) {
            WatchMemory.post(ECG, STEP_MS, () -> realData(788, WatchMemory.map(contact)));
        }
        int batch = Math.max(1, rate / 5);
        for (int start = 0, step = 1; start < samples.length; start += batch, step++) {
            int from = start;
            int to = Math.min(samples.length, start + batch);
            boolean metrics = step % 5 == 0;
            WatchMemory.post(ECG, (step + 1) * STEP_MS, () -> {
                ArrayList<Object> wave = new ArrayList<>();
                int[] part = new int[to - from];
                for (int i = from; i < to; i++) {
                    wave.add(part[i - from] = samples[i]);
                }
                tools.feed(part);
                realData(1541, reply("data", wave));
                AITools.Beats beats = metrics ? tools.beats() : null;
                if (beats == null) {
                    return;
                }
                realData(1776, reply("data", beats.rmssd));
                realData(1777, reply("data", beats.meanRr));
                realData(1539, reply("heartValue", Math.round(60000f / beats.meanRr), "bloodSBP", sbp, "bloodDBP", dbp,
                        "hrv", beats.rmssd));
            });
        }
        // The watch ends the measurement itself once its samples are played.
        WatchMemory.post(ECG, (samples.length / batch + 3) * STEP_MS, () -> toApp(reply("dataType", 1035)));
    }

    public static void appEcgTestEnd(BleDataResponse r) {
        WatchMemory.cancel(ECG);
        call("appEcgTestEnd", r, m -> null);
    }

    /** The recordings of "ecg.records", without their samples. */
    public static void collectEcgList(BleDataResponse r) {
        call("collectEcgList", r, m -> {
            ArrayList<Object> out = new ArrayList<>();
            JSONObject ecg = m.optJSONObject("ecg");
            JSONArray records = ecg == null ? null : ecg.optJSONArray("records");
            for (int i = 0; records != null && i < records.length(); i++) {
                HashMap<String, Object> entry = WatchMemory.map(records.getJSONObject(i));
                Object samples = entry.remove("samples");
                if (!entry.containsKey("collectTotalLen") && samples instanceof List) {
                    entry.put("collectTotalLen", ((List<?>) samples).size() * 2);
                }
                out.add(entry);
            }
            return reply("data", out);
        });
    }

    /** Sends the recording whose collectSN is the index, as 16-bit little-endian samples, after a progress report. */
    public static void collectEcgDataWithIndex(int index, BleDataResponse r) {
        WatchMemory.Reply rep = WatchMemory.act("collectEcgDataWithIndex", m -> {
            JSONObject ecg = m.optJSONObject("ecg");
            return find(ecg == null ? new JSONArray() : WatchMemory.arr(ecg, "records"), "collectSN", index, null, 0);
        });
        if (WatchMemory.silent("collectEcgDataWithIndex")) {
            return;
        }
        if (rep.code != 0) {
            WatchMemory.post(TRANSFER, 0, () -> r.onDataResponse(rep.code, 0f, null));
            return;
        }
        JSONObject record = (JSONObject) rep.value;
        int[] samples = WatchMemory.ints(record.optJSONArray("samples"));
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        AITools.getInstance().reset(record.optInt("samplingRate", 250));
        WatchMemory.post(TRANSFER, 0, () -> r.onDataResponse(0, 0.5f, reply("progress", 50)));
        WatchMemory.post(TRANSFER, STEP_MS, () -> r.onDataResponse(0, 1f, reply("code", 0, "data", bytes)));
    }

    // ── Watch faces ("dials": {"max", "list": [{dialplateId, dialVersion, blockNumber, isCanDelete}], "current",
    //    and on JieLi "files", "currentFile", "matchVersions"}) ──────────────────────────────────────

    public static void watchDialInfo(BleDataResponse r) {
        call("watchDialInfo", r, m -> {
            JSONObject dials = WatchMemory.obj(m, "dials");
            JSONArray list = WatchMemory.arr(dials, "list");
            ArrayList<DialsBean> beans = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject d = list.getJSONObject(i);
                beans.add(new DialsBean(d.optInt("dialplateId"), d.optInt("dialVersion"), d.optInt("blockNumber"),
                        d.optBoolean("isCanDelete", true)));
            }
            return reply("dataType", 0x0903, "maxDials", dials.optInt("max", 8), "currDials", list.length(),
                    "dials", beans);
        });
    }

    public static void watchDialSetCurrent(int dialId, BleDataResponse r) {
        call("watchDialSetCurrent", r, m -> {
            JSONObject dials = WatchMemory.obj(m, "dials");
            find(WatchMemory.arr(dials, "list"), "dialplateId", dialId, null, 0);
            return dials.put("current", dialId);
        });
    }

    /** A face that may not be deleted (isCanDelete false) is refused like a missing one. */
    public static void watchDialDelete(int dialId, BleDataResponse r) {
        call("watchDialDelete", r, m -> {
            JSONArray list = WatchMemory.arr(WatchMemory.obj(m, "dials"), "list");
            JSONObject d = find(list, "dialplateId", dialId, null, 0);
            if (!d.optBoolean("isCanDelete", true)) {
                throw new WatchMemory.Refused(WatchMemory.NO_SUCH);
            }
            remove(list, d);
            return null;
        });
    }

    /** The JieLi face file with this name (leading "/" and case aside), or a refusal. */
    static int jlFile(JSONArray files, String name) {
        String want = name == null ? "" : name.replaceFirst("^/+", "");
        for (int i = 0; i < files.length(); i++) {
            if (files.optString(i).replaceFirst("^/+", "").equalsIgnoreCase(want)) {
                return i;
            }
        }
        throw new WatchMemory.Refused(WatchMemory.NO_SUCH);
    }

    public static void jlWatchDialSetCurrent(String name, BleDataResponse r) {
        call("jlWatchDialSetCurrent", r, m -> {
            JSONObject dials = WatchMemory.obj(m, "dials");
            JSONArray files = WatchMemory.arr(dials, "files");
            return dials.put("currentFile", files.getString(jlFile(files, name)));
        });
    }

    public static void jlWatchDialDelete(String name, BleDataResponse r) {
        call("jlWatchDialDelete", r, m -> {
            JSONArray files = WatchMemory.arr(WatchMemory.obj(m, "dials"), "files");
            files.remove(jlFile(files, name));
            return null;
        });
    }

    /** Installs "/<file name>" into "dials.files"; a missing or empty file → 0x4104, a full watch → 0x4201. */
    public static void jlWatchDialDownload(String path, boolean flag, BleDataResponse r) {
        File file = new File(path);
        String name = "/" + file.getName();
        transfer("jlWatchDialDownload", r, m -> {
            if (file.length() == 0) {
                throw new WatchMemory.Refused(0x4104);
            }
            JSONObject dials = WatchMemory.obj(m, "dials");
            // A pack whose "version_id" is not one the watch accepts is refused (ERR_VERSION_NOT_MATCH).
            String bytes;
            try {
                bytes = new String(Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
            } catch (java.io.IOException e) {
                throw new WatchMemory.Refused(0x4104);
            }
            java.util.regex.Matcher version = java.util.regex.Pattern.compile("\"version_id\"\\s*:\\s*\"([^\"]*)\"")
                    .matcher(bytes);
            List<Object> accepted = WatchMemory.list(WatchMemory.arr(dials, "matchVersions"));
            if (!accepted.isEmpty() && version.find() && !accepted.contains(version.group(1))) {
                throw new WatchMemory.Refused(0x4200);
            }
            JSONArray files = WatchMemory.arr(dials, "files");
            try {
                jlFile(files, name);
                return null;
            } catch (WatchMemory.Refused notThere) {
                if (files.length() >= dials.optInt("max", 8)) {
                    throw new WatchMemory.Refused(0x4201);
                }
                return (Runnable) () -> files.put(name);
            }
        });
    }

    /** Installs a face into "dials.list"; empty bytes → 4, a full watch → 2. */
    public static void watchDialDownload(int type, byte[] bytes, int dialId, int x, int version, BleDataResponse r) {
        transfer("watchDialDownload", r, m -> {
            if (bytes == null || bytes.length == 0) {
                throw new WatchMemory.Refused(WatchMemory.BAD_FILE);
            }
            JSONArray list = WatchMemory.arr(WatchMemory.obj(m, "dials"), "list");
            if (list.length() >= m.getJSONObject("dials").optInt("max", 8)) {
                throw new WatchMemory.Refused(WatchMemory.FULL);
            }
            return (Runnable) () -> {
                try {
                    list.put(new JSONObject().put("dialplateId", dialId).put("dialVersion", version)
                            .put("blockNumber", list.length()).put("isCanDelete", true));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            };
        });
    }

    /** Progress 0, 25 … 100 (dataType 0x9900), then the install (the act's Runnable) and the final answer. */
    private static void transfer(String name, BleDataResponse r, WatchMemory.Act act) {
        WatchMemory.Reply rep = WatchMemory.act(name, act);
        if (WatchMemory.silent(name)) {
            return;
        }
        if (rep.code != 0) {
            WatchMemory.post(TRANSFER, 0, () -> r.onDataResponse(rep.code, 0f, null));
            return;
        }
        for (int p = 0; p <= 100; p += 25) {
            int progress = p;
            WatchMemory.post(TRANSFER, (p / 25) * STEP_MS, () -> r.onDataResponse(0, progress / 100f,
                    reply("dataType", DIAL_PROGRESS, "progress", progress)));
        }
        WatchMemory.post(TRANSFER, 5 * STEP_MS, () -> {
            synchronized (WatchMemory.class) {
                if (rep.value != null) {
                    ((Runnable) rep.value).run();
                }
            }
            r.onDataResponse(0, 1f, reply("dataType", 0));
        });
    }

    // ── Firmware ─────────────────────────────────────────────────────────────

    /** Kept as the memory's "otaMode". */
    public static void setOta(boolean on) {
        WatchMemory.put("otaMode", on);
    }

    /**
     * Reads the file and reports transfer progress (×100 on JieLi), the watch restarting, then success; the name
     * becomes the memory's "firmwareFile". The same name again → latest(); a missing or empty file → failed(); not
     * connected → error().
     */
    public static void upgradeFirmware(Activity activity, String address, String name, String path, DfuCallBack cb) {
        WatchMemory.Reply rep = WatchMemory.act("upgradeFirmware", m -> {
            File file = new File(path);
            if (!file.isFile() || file.length() == 0) {
                throw new WatchMemory.Refused(WatchMemory.BAD_FILE);
            }
            try {
                Files.readAllBytes(file.toPath());
            } catch (java.io.IOException e) {
                throw new WatchMemory.Refused(WatchMemory.BAD_FILE);
            }
            return name.equals(m.optString("firmwareFile", null));
        });
        if (WatchMemory.silent("upgradeFirmware")) {
            return;
        }
        if (rep.code == WatchMemory.NOT_CONNECTED) {
            WatchMemory.post(TRANSFER, 0, () -> cb.error("not connected"));
            return;
        }
        if (rep.code != 0) {
            WatchMemory.post(TRANSFER, 0, () -> cb.failed(rep.code == WatchMemory.BAD_FILE
                    ? "firmware file missing or empty" : "code " + rep.code));
            return;
        }
        if (Boolean.TRUE.equals(rep.value)) {
            WatchMemory.post(TRANSFER, 0, cb::latest);
            return;
        }
        int scale = isJieLi() ? 100 : 1;
        for (int p = 0; p <= 100; p += 25) {
            int progress = p * scale;
            WatchMemory.post(TRANSFER, (p / 25) * STEP_MS, () -> cb.progress(progress));
        }
        Runnable[] restart = {cb::disconnect, () -> cb.onNeedReconnect(address, false), cb::connecting, cb::connected,
                () -> cb.progress(100 * scale), () -> {
                    WatchMemory.put("firmwareFile", name);
                    cb.success();
                }};
        for (int i = 0; i < restart.length; i++) {
            WatchMemory.post(TRANSFER, (5 + i) * STEP_MS, restart[i]);
        }
    }
}
