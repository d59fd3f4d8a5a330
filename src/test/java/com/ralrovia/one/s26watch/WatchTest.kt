package com.ralrovia.one.s26watch

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.yucheng.ycbtsdk.WatchMemory
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

const val MAC = "C4:7C:8D:6A:11:01"

/** A watch's memory: two devices to find, the first one answers; [extra] adds JSON members. */
fun watchJson(extra: String = "") = """{"devices":[{"name":"S26 Watch","mac":"$MAC","rssi":-52},
    {"name":"S26 Pro","mac":"C4:7C:8D:6A:22:01","rssi":-71}],"firmware":"1.2.7","battery":80,"chargeState":0,
    "support":{"isHasBusinessCard":false,"isHasSkinColor":false},"settings":{}${if (extra.isEmpty()) "" else ",$extra"}}"""

/** The app's watch module, taken from its React host, on a watch whose memory the test writes. */
abstract class WatchTest {
    lateinit var watch: S26WatchModule
    val events = mutableListOf<Pair<String, Any?>>()

    /** What the JavaScript side gets: the resolved value, or the reject code. */
    class Result : Promise {
        var value: Any? = null
        var code: String? = null
        override fun resolve(value: Any?) { this.value = value }
        override fun reject(code: String, message: String?) { this.code = code }
        override fun reject(code: String, message: String?, throwable: Throwable?) { this.code = code }
    }

    /** Starts on this memory as a new process would: the module keeps its SDK state per process, Robolectric per JVM. */
    fun start(memory: String) {
        for ((field, value) in listOf("sdkInitialized" to false, "lastConnectedMac" to null, "autoReconnect" to true)) {
            S26WatchModule::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        }
        val file = File.createTempFile("watch", ".json").apply { writeText(memory); deleteOnExit() }
        System.setProperty("watch.state", file.path)
        WatchMemory.loadFile(file.path)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON)
        val host = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost
        host.reactApplicationContext.setEventListener { name, params -> events += name to params }
        watch = host.nativeModules.first { it.name == "S26Watch" } as S26WatchModule
    }

    fun connected(memory: String) {
        start(memory)
        call { watch.initialize(it) }
        call { watch.connect(MAC, it) }
        run(1000)
        events.clear()
    }

    /** The adapter's state, then the system's broadcast of it. */
    fun bluetooth(on: Boolean) {
        val state = if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(state)
        RuntimeEnvironment.getApplication()
            .sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
        run(0)
    }

    fun call(method: (Promise) -> Unit) = Result().also { method(it); run(0) }

    fun value(method: (Promise) -> Unit) = call(method).value

    fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun memory(): JSONObject = WatchMemory.state()

    fun named(name: String) = events.filter { it.first == name }.map { json(it.second) }

    fun json(v: Any?): String = when (v) {
        is ReadableMap -> JSONObject(v.toHashMap() as Map<*, *>).toString()
        is ReadableArray -> JSONArray(v.toArrayList()).toString()
        else -> v.toString()
    }
}
