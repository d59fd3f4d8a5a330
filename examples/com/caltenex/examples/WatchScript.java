package com.caltenex.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;
import com.caltenex.ble.ota.goodix.RestoreFirmwareChangeListener;
import com.caltenex.ble.ota.goodix.RestoreFirmwareController;
import com.caltenex.h.BleConnectionManage;
import com.caltenex.ota.OtaController;
import com.caltenex.scanner.ScanManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/**
 * Plays a script against the library and a simulated watch, one line at a time, and prints what
 * comes back. Lines:
 * <pre>
 * watch MAC NAME VERSION        a simulated watch (protocol version 1, 2 or 3)
 * read SHORT_UUID HEX           the value the watch gives on a read (fdd1, 2a19)
 * reply FRAME_HEX REPLY...      when FRAME_HEX is written, the watch sends each REPLY
 *                               (HEX on the command characteristic, or SHORT_UUID:HEX)
 * send REPLY                    the watch sends a notification now
 * connect                       the library's entry, with a connection state listener
 * disconnect                    the watch drops the link
 * scan TIMEOUT_MS               a scan through ScanManager
 * call METHOD [JSON_ARGS]       a CRPBleConnection method; each interface parameter gets a
 *                               listener that prints its calls, the others come from JSON_ARGS
 *                               (enums by name, a File as its path)
 * resume                        OtaController.resume(), once a Goodix watch restarted in its bootloader
 * restore PATH                  RestoreFirmwareController.start(PATH), with a listener
 * wait MS                       the clock moves on
 * sleep MS                      real time passes, for the library's worker threads (firmware picker)
 * # ...                         a comment
 * </pre>
 * After each line the main looper runs until it is idle. Printed: "write HEX" for each frame the
 * watch receives, "Listener.method [args]" for each listener or callback call (args as JSON,
 * byte arrays as hex, dates as milliseconds), and "METHOD -> value" for a method that returns one.
 */
public class WatchScript {

    private final Consumer<String> out;
    private final Application application = RuntimeEnvironment.getApplication();
    private final Gson gson = new GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .registerTypeAdapter(byte[].class,
                    (JsonSerializer<byte[]>) (src, type, context) -> new JsonPrimitive(SimulatedWatch.hex(src)))
            .registerTypeHierarchyAdapter(Date.class,
                    (JsonSerializer<Date>) (src, type, context) -> new JsonPrimitive(src.getTime()))
            .registerTypeHierarchyAdapter(BluetoothDevice.class,
                    (JsonSerializer<BluetoothDevice>) (src, type, context) -> new JsonPrimitive(src.getAddress()))
            .registerTypeAdapter(File.class,
                    (JsonDeserializer<File>) (json, type, context) -> new File(json.getAsString()))
            .create();
    private SimulatedWatch watch;
    private CRPBleConnection connection;

    public WatchScript(Consumer<String> out) {
        this.out = out;
    }

    public SimulatedWatch getWatch() {
        return watch;
    }

    public CRPBleConnection getConnection() {
        return connection;
    }

    public void run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "watch":
                String[] watchWords = line.split("\\s+");
                watch = new SimulatedWatch(application, watchWords[1], watchWords[2],
                        Integer.parseInt(watchWords[3]), out);
                break;
            case "read":
                watch.setValue(words[1], SimulatedWatch.hex(words[2]));
                break;
            case "reply":
                List<String> replies = new ArrayList<>(Arrays.asList(line.split("\\s+")));
                watch.reply(replies.get(1), replies.subList(2, replies.size()));
                break;
            case "send":
                watch.send(words[1]);
                break;
            case "connect":
                connection = BleConnectionManage.connect(application, watch.getAddress());
                connection.setConnectionStateListener(listener(CRPBleConnectionStateListener.class));
                break;
            case "disconnect":
                watch.disconnect();
                break;
            case "scan":
                new ScanManager(application).startScan(Long.parseLong(words[1]),
                        listener(ScanManager.ScanListener.class));
                break;
            case "call":
                call(words[1], words.length > 2 ? JsonParser.parseString(words[2]).getAsJsonArray() : new JsonArray());
                break;
            case "resume":
                OtaController.getInstance().resume();
                break;
            case "restore":
                RestoreFirmwareController.getInstance().setListener(listener(RestoreFirmwareChangeListener.class));
                RestoreFirmwareController.getInstance().start(words[1]);
                break;
            case "sleep":
                Thread.sleep(Long.parseLong(words[1]));
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                break;
            default:
                throw new IllegalArgumentException("unknown line: " + line);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(String name, JsonArray jsonArgs) throws Exception {
        for (Method method : CRPBleConnection.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || valueCount(types) != jsonArgs.size()) {
                continue;
            }
            Object[] args = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                args[i] = isListener(types[i]) ? listener(types[i])
                        : gson.fromJson(jsonArgs.get(next++), method.getGenericParameterTypes()[i]);
            }
            Object result = method.invoke(connection, args);
            if (method.getReturnType() != void.class) {
                out.accept(name + " -> " + gson.toJson(result));
            }
            return;
        }
        throw new IllegalArgumentException("no method " + name + " with " + jsonArgs.size() + " values");
    }

    private static int valueCount(Class<?>[] types) {
        int count = 0;
        for (Class<?> type : types) {
            if (!isListener(type)) {
                count++;
            }
        }
        return count;
    }

    // The library's own interfaces are listeners and callbacks.
    private static boolean isListener(Class<?> type) {
        return type.isInterface() && type.getName().startsWith("com.caltenex.");
    }

    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                : type.getSimpleName();
                    }
                    out.accept(type.getSimpleName() + "." + method.getName() + " "
                            + gson.toJson(args == null ? new Object[0] : args));
                    return null;
                }));
    }
}
