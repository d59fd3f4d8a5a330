/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk, com.jieli): the simulated watch's memory, a JSON file named
   by the system property watch.state (a sample is stubs/watch-sdk/watch.json). Calls act on it; tests read it back with
   state(). Keys: "devices" [{name, mac, rssi, edr}], "jieli", "bonded", "firmware", "battery", "chargeState",
   "support", "settings", "alarms" (at most "alarmMax"), "jlAlarms", "contacts", "cards", "dials", "history" {"<type>":
   [rows]}, "steps", "ecg", "events" (what the watch sends by itself after connecting), "refuse" {call: code} and
   "noAnswer" [call]; the calls' comments in YCBTClient and the com.jieli classes give the shapes. */
package com.yucheng.ycbtsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The watch behind the SDK: its memory, its link to the phone, and the timers that make it answer on the main looper.
 */
public final class WatchMemory {
    public static final int OK = 0;
    public static final int NOT_CONNECTED = 1;
    public static final int FULL = 2;
    public static final int NO_SUCH = 3;
    public static final int BAD_FILE = 4;

    private static final String TAG = "WatchMemory";
    private static JSONObject memory;
    private static Handler handler;
    /** Connection state, coded as YCBTClient.connectState(). */
    static volatile int link = 3;
    /** The mac the watch is connected to, or null. */
    static volatile String mac;

    private WatchMemory() {
    }

    /**
     * The live memory (loaded from -Dwatch.state on first use); what the phone wrote to the watch is read back here.
     */
    public static synchronized JSONObject state() {
        if (memory == null) {
            String path = System.getProperty("watch.state");
            memory = new JSONObject();
            if (path != null && !path.isEmpty()) {
                loadFile(path);
            }
        }
        return memory;
    }

    /** Replaces the memory with this JSON and drops the link, as a freshly started watch. */
    public static synchronized void load(String json) {
        try {
            memory = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("watch memory is not JSON: " + e.getMessage(), e);
        }
        handler().removeCallbacksAndMessages(null);
        link = 3;
        mac = null;
        YCBTClient.scanning = false;
        AITools.getInstance().reset(0);
    }

    public static void loadFile(String path) {
        try {
            load(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("cannot read watch memory " + path, e);
        }
    }

    // ── Helpers for the stand-in's own classes ───────────────────────────────

    /** What a call did: its code and its answer. */
    public static final class Reply {
        public final int code;
        public final Object value;

        Reply(int code, Object value) {
            this.code = code;
            this.value = value;
        }
    }

    /** One call's work on the memory; throws Refused where the watch says no. */
    public interface Act {
        Object run(JSONObject memory) throws JSONException;
    }

    public static final class Refused extends RuntimeException {
        final int code;

        public Refused(int code) {
            super("refused " + code);
            this.code = code;
        }
    }

    /** Runs a call on the memory: refused when not connected or when the memory's "refuse" names it. */
    public static synchronized Reply act(String call, Act act) {
        JSONObject m = state();
        if (link != 10) {
            return new Reply(NOT_CONNECTED, null);
        }
        JSONObject refuse = m.optJSONObject("refuse");
        int code = refuse == null ? 0 : refuse.optInt(call, 0);
        if (code != 0) {
            return new Reply(code, null);
        }
        try {
            return new Reply(OK, act.run(m));
        } catch (Refused e) {
            return new Reply(e.code, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivers an answer on the main looper, unless the memory's "noAnswer" lists the call. */
    public static void answer(String call, Runnable r) {
        if (!silent(call)) {
            post(null, 0, r);
        }
    }

    public static synchronized boolean silent(String call) {
        JSONArray quiet = state().optJSONArray("noAnswer");
        if (quiet == null) {
            return false;
        }
        for (int i = 0; i < quiet.length(); i++) {
            if (call.equals(quiet.optString(i))) {
                return true;
            }
        }
        return false;
    }

    static Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void post(Object token, long delayMs, Runnable r) {
        handler().postDelayed(r, token, delayMs);
    }

    static void cancel(Object token) {
        handler().removeCallbacksAndMessages(token);
    }

    public static boolean connected() {
        return link == 10;
    }

    public static BluetoothDevice device(String address) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter == null || address == null ? null : adapter.getRemoteDevice(address.toUpperCase());
        } catch (RuntimeException e) {
            Log.w(TAG, "no device for " + address, e);
            return null;
        }
    }

    /** The memory's entry for this device ("devices"), or null. */
    public static synchronized JSONObject deviceEntry(String address) {
        JSONArray devices = state().optJSONArray("devices");
        for (int i = 0; devices != null && address != null && i < devices.length(); i++) {
            JSONObject d = devices.optJSONObject(i);
            if (d != null && address.equalsIgnoreCase(d.optString("mac"))) {
                return d;
            }
        }
        return null;
    }

    public static synchronized void put(String key, Object value) {
        try {
            state().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject obj(JSONObject parent, String key) throws JSONException {
        JSONObject o = parent.optJSONObject(key);
        if (o == null) {
            parent.put(key, o = new JSONObject());
        }
        return o;
    }

    public static JSONArray arr(JSONObject parent, String key) throws JSONException {
        JSONArray a = parent.optJSONArray(key);
        if (a == null) {
            parent.put(key, a = new JSONArray());
        }
        return a;
    }

    /** A JSON object as the SDK's maps: nested objects as maps, arrays as lists, a "datas" array as bytes. */
    public static HashMap<String, Object> map(JSONObject o) {
        HashMap<String, Object> out = new HashMap<>();
        if (o == null) {
            return out;
        }
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            Object v = o.opt(key);
            if ("datas".equals(key) && v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                byte[] bytes = new byte[a.length()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) a.optInt(i);
                }
                out.put(key, bytes);
            } else {
                out.put(key, java(v));
            }
        }
        return out;
    }

    public static ArrayList<Object> list(JSONArray a) {
        ArrayList<Object> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(java(a.opt(i)));
        }
        return out;
    }

    private static Object java(Object v) {
        if (v instanceof JSONObject) {
            return map((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            return list((JSONArray) v);
        }
        return v == JSONObject.NULL ? null : v;
    }

    public static int[] ints(JSONArray a) {
        int[] out = new int[a == null ? 0 : a.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = a.optInt(i);
        }
        return out;
    }
}
