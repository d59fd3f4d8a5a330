/*
 * Drives the app headlessly under Robolectric from a script of lines. It starts MainActivity, then
 * hands each line either to a host command that stages phone or system state (Bluetooth, widgets,
 * notifications, a local HTTP server, a ringtone) or to call, which finds an @ReactMethod on a
 * native module by reflection and invokes it with JSON arguments. All output goes through the out
 * function: events the React context emits, call results and promise outcomes, watch messages and
 * widget text. The main looper moves only inside advance, which bluetooth, toWatch and wait call,
 * and play ends with one more advance(0) before stopping the server.
 */
package com.ralrovia.one

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.ralrovia.one.s26watch.S26WatchModule
import com.ralrovia.one.widgets.WidgetStore
import com.sun.net.httpserver.HttpServer
import com.yucheng.ycbtsdk.WatchMemory
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource

/**
  * The app's console: starts the app under Robolectric as Android does and plays its JavaScript side
  * from a call script (-Dcalls=path). Not a test: it runs only when named, with -Dtest=AppConsole.
  *
  * Script lines: `Module.method [json args]`, `wait <ms>`, `# comment`, and the host's lines below.
  */
@RunWith(RobolectricTestRunner::class)
class AppConsole {

    @Test
    fun run() {
        // With no -Dcalls property this throws with the message, so nothing runs without a script.
        val script = System.getProperty("calls") ?: error("name the call script with -Dcalls=<path>")
        play(File(script).readLines()) { println(it) }
    }

    fun play(lines: List<String>, out: (String) -> Unit) {
        // setup() takes the activity through create, start and resume, as a launch does, which
        // brings up the React host the later lines use.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val host = (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost
        host.reactApplicationContext.setEventListener { name, params -> out("event $name ${json(params)}") }
        // Modules are keyed by the name a call line writes before the dot; if two modules share a
        // name, the later one wins.
        val modules = host.nativeModules.associateBy { it.name }
        for (raw in lines) {
            // Until a serve line runs, served holds the literal $serve, so this replacement leaves
            // the text unchanged.
            val line = raw.trim().replace("\$serve", served)
            if (line.isEmpty() || line.startsWith("#")) continue
            val words = line.split(Regex("\\s+"))
            when (words[0]) {
                "wait" -> advance(words[1].toLong())
                "bluetooth" -> bluetooth(words[1] == "on")
                "widgets" -> widgets(words[1], out)
                "serve" -> serve(words[1], out)
                "grant" -> phone.grant(words[1])
                "contact" -> line.split(Regex("\\s+"), 3).let { phone.contact(it[1], it[2]) }
                "notify" -> toWatch(out) { notify(words) }
                "notify-removed" -> toWatch(out) { phone.notifyRemoved(words[1]) }
                "notification-access" -> phone.notificationAccess(words[1] == "on")
                "ringtone" -> ringtone()
                "ringer" -> ringer(modules["S26Watch"], out)
                else -> call(modules, line, out)
            }
        }
        // A final looper step delivers work posted by the last line before the server stops.
        advance(0)
        server?.stop(0)
    }

    private var server: HttpServer? = null
    private var served = "\$serve"

    /** Serves the files of [dir] over http://127.0.0.1 (404 for others); later lines may write its base URL as $serve. */
    private fun serve(dir: String, out: (String) -> Unit) {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { ex ->
            val file = File(dir, ex.requestURI.path.substringAfterLast('/'))
            // HttpServer takes -1 as no body and 0 as a chunked body, so an absent or empty file
            // gets -1 and a non-empty one its exact size.
            ex.sendResponseHeaders(if (file.isFile) 200 else 404, if (file.isFile && file.length() > 0) file.length() else -1)
            if (file.isFile) ex.responseBody.write(file.readBytes())
            ex.close()
        }
        server = http.apply { start() }
        served = "http://127.0.0.1:${http.address.port}"
        out("serve $served")
    }

    /** The phone's default ringtone (30 s) and an alarm volume above 0: what find-phone plays. */
    private fun ringtone() {
        val app = RuntimeEnvironment.getApplication()
        // MediaInfo(30_000, 0) registers a 30 s duration with no preparation delay for the default
        // ringtone URI, so the shadow player can play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), MediaInfo(30_000, 0))
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0)
    }

    /** Prints whether the phone rings (the watch module's ringtone) and vibrates. */
    private fun ringer(watch: NativeModule?, out: (String) -> Unit) {
        val vibrator = RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A null ringtone counts as not ringing.
        out("ringer ringing=${(watch as S26WatchModule).findPhoneRingtone?.isPlaying == true} vibrating=${shadowOf(vibrator).isVibrating}")
    }

    /** The phone's Bluetooth adapter turning on or off: its state, then the system's ACTION_STATE_CHANGED. */
    private fun bluetooth(on: Boolean) {
        val state = if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF
        // The state is set before the broadcast, so a receiver that queries the adapter sees the
        // new value; advance(0) then delivers the broadcast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(state)
        RuntimeEnvironment.getApplication()
            .sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
        advance(0)
    }

    /**
      * The host's widgets: stores the file's text as their payload, then each provider in the manifest gets a widget id
      * and the system's update; prints the text of each widget's TextViews, a line each.
      */
    private fun widgets(path: String, out: (String) -> Unit) {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(WidgetStore.PREFS, Context.MODE_PRIVATE).edit()
            .putString(WidgetStore.KEY, File(path).readText()).commit()
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName)
        // Each receiver in this package that handles APPWIDGET_UPDATE is treated as a widget
        // provider.
        for (receiver in app.packageManager.queryBroadcastReceivers(update, 0)) {
            val provider = Class.forName(receiver.activityInfo.name).asSubclass(AppWidgetProvider::class.java)
            // createWidget assigns an id and runs the provider's update, starting from
            // widget_empty; getViewFor inflates the views the provider then set.
            val view = manager.getViewFor(manager.createWidget(provider, R.layout.widget_empty))
            out("widget ${provider.simpleName}")
            // A TextView holding several lines prints one output line per line.
            texts(view).flatMap { it.lines() }.forEach { out("  $it") }
        }
    }

    private val phone by lazy { PhoneHost() }

    /** `notify <package> <title> <text…> [call]`: the title is one word, the text the rest. */
    private fun notify(words: List<String>) {
        // For "notify com.x Bob hello there call": package com.x, title Bob, text "hello there",
        // call true; "notify com.x Bob call" has only four words, so call is taken as the text.
        val call = words.size > 4 && words.last() == "call"
        phone.notify(words[1], words[2], words.subList(3, words.size - if (call) 1 else 0).joinToString(" "), call)
    }

    /** Runs what the phone does, then prints each message that reached the watch meanwhile. */
    private fun toWatch(out: (String) -> Unit, phoneSide: () -> Unit) {
        // Counting before the phone side runs means only entries added meanwhile print; for
        // example, 3 before and 5 after prints entries 3 and 4.
        val before = messages().length()
        phoneSide()
        advance(0)
        val after = messages()
        for (i in before until after.length()) out("watch message ${after.get(i)}")
    }

    /**
     * A state without a messages array counts as empty.
     */
    private fun messages() = WatchMemory.state().optJSONArray("messages") ?: JSONArray()

    /**
     * Depth-first over the view tree, so texts come out in layout order; other views contribute
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Moves the main looper's clock on by [ms], letting background threads run in between. */
    private fun advance(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = ms
        // do-while means advance(0) still sleeps once and runs due tasks; 120 ms runs steps of 50,
        // 50 and 20, each after 5 ms of real time for background threads.
        do {
            val step = minOf(left, 50L)
            Thread.sleep(5)
            looper.idleFor(Duration.ofMillis(step))
            left -= step
        } while (left > 0)
    }

    private fun call(modules: Map<String, NativeModule>, line: String, out: (String) -> Unit) {
        val name = line.substringBefore(' ')
        // A line with no space has no arguments and gets [].
        val args = JSONArray(line.substringAfter(' ', "[]"))
        val module = modules[name.substringBefore('.')] ?: return out("$name -> no such module")
        // Only the first @ReactMethod with that name is used; other overloads are never tried.
        val method = module.javaClass.methods.firstOrNull {
            it.name == name.substringAfter('.') && it.isAnnotationPresent(ReactMethod::class.java)
        } ?: return out("$name -> no such method")
        val types = method.parameterTypes
        val values = arrayOfNulls<Any>(types.size)
        // When the last parameter is a Promise, the outcome prints from ConsolePromise, not as
        // "done".
        val promise = types.lastOrNull() == Promise::class.java
        try {
            // Arguments missing from the line stay null; extra ones throw out of bounds and are
            // caught below as wrong arguments.
            for (i in 0 until args.length()) values[i] = convert(args.get(i), types[i])
            if (promise) values[types.size - 1] = ConsolePromise(name, out)
            method.invoke(module, *values)
            if (!promise) out("$name -> done")
        } catch (e: java.lang.reflect.InvocationTargetException) {
            out("$name -> threw ${e.targetException}")
        } catch (e: RuntimeException) {
            // Arguments that don't fit the method's parameters: this call's line, and the script goes on.
            out("$name -> wrong arguments $e")
        }
    }

    /**
     * JSON numbers can arrive as Integer, Long or Double, so any Number is narrowed for an int
     * parameter; other parameters get objects and arrays as JSON text, and everything else
     * unchanged.
     */
    private fun convert(value: Any, type: Class<*>): Any? = when {
        type == Int::class.java -> (value as Number).toInt()
        type == Boolean::class.java -> value as Boolean
        type == ReadableArray::class.java -> Arguments.fromList(plain(value) as List<*>)
        else -> if (value is JSONObject || value is JSONArray) value.toString() else value
    }

    /**
     * Recursively turns JSON arrays and objects into Kotlin lists and maps, the form
     * Arguments.fromList takes.
     */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        else -> value
    }

    /**
     * Prints a promise's outcome under the call's name, as "resolve json" or "reject code
     * message".
     */
    private class ConsolePromise(val name: String, val out: (String) -> Unit) : Promise {
        override fun resolve(value: Any?) = out("$name -> resolve ${json(value)}")
        override fun reject(code: String, message: String?) = out("$name -> reject $code $message")
        /**
         * The throwable is dropped, so both reject forms print the same line.
         */
        override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)
    }

    companion object {
        /**
         * Bridge maps and arrays print as JSON through their plain Java copies, and strings are
         * quoted, so "a" and a bare a differ in the output.
         */
        fun json(value: Any?): String = when (value) {
            null -> "null"
            is ReadableMap -> JSONObject(value.toHashMap() as Map<*, *>).toString()
            is ReadableArray -> JSONArray(value.toArrayList()).toString()
            is String -> JSONObject.quote(value)
            else -> value.toString()
        }
    }
}
