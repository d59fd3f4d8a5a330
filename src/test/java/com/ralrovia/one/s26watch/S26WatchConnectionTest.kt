/*
 * Robolectric tests of the connection lifecycle as seen through the module. They cover
 * state-change events, a module rebuilt after a JavaScript reload, scanning, connect, reconnect
 * and disconnect, device info and battery refresh, factory reset and shutdown, and how the
 * Bluetooth adapter going off and on affects an open connection. Each test starts from a watch
 * memory, steps the clock with run, and checks getConnectionState or the events recorded under
 * each name.
 */
package com.ralrovia.one.s26watch

import com.facebook.react.bridge.ReactApplicationContext
import com.ralrovia.one.AppPackage
import com.yucheng.ycbtsdk.YCBTClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class S26WatchConnectionTest : WatchTest() {

    /**
     * State names are plain strings such as connected, disconnected, timeout and bluetoothOff.
     */
    private fun state() = value { watch.getConnectionState(it) }

    @Test
    fun initializeReportsEachConnectionStateChange() {
        start(watchJson())
        // The listener is registered before any state change, and removeListeners balances it at
        // the end.
        watch.addListener("S26Watch_onConnectionStateChange")
        assertEquals(true, value { watch.initialize(it) })
        run(1000)
        call { watch.connect(MAC, it) }
        run(2000)
        call { watch.disconnect(it) }
        run(5000)
        watch.removeListeners(1)
        // initialize reports disconnected first, connect yields connecting and then connected, and
        // disconnect brings back disconnected, with one event for each change.
        assertEquals(
            listOf("disconnected", "connecting", "connected", "disconnected").map { """{"state":"$it"}""" },
            named("S26Watch_onConnectionStateChange"),
        )
    }

    @Test
    fun aModuleMadeAgainOnAJavaScriptReloadGetsTheWatchsEvents() {
        start(watchJson(""""events":[{"delay":1000,"deviceToApp":{"dataType":1035}}]"""))
        call { watch.initialize(it) }
        // The old module is invalidated and a new one is built from AppPackage on a fresh context.
        // That context's listener collects event names apart from the shared events list.
        watch.invalidate()
        val reloaded = mutableListOf<String>()
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        context.setEventListener { name, _ -> reloaded += name }
        watch = AppPackage().createNativeModules(context).first { it.name == "S26Watch" } as S26WatchModule
        call { watch.initialize(it) }
        call { watch.connect(MAC, it) }
        // The watch message at delay 1000 must reach the new context after its own initialize and
        // connect.
        run(2000)
        assertTrue("S26Watch_onWatchEcgEnded" in reloaded)
    }

    @Test
    fun scanReportsEachDeviceThenCompletesAndNeedsBluetooth() {
        start(watchJson())
        assertEquals(true, value { watch.startScan(2, it) })
        run(2000)
        assertEquals(
            listOf("""{"name":"S26 Watch","mac":"$MAC","rssi":-52}""", """{"name":"S26 Pro","mac":"C4:7C:8D:6A:22:01","rssi":-71}"""),
            named("S26Watch_onDeviceFound"),
        )
        // The two devices in the memory are reported once each, and a single onScanComplete then
        // ends the two-second scan.
        assertEquals(1, named("S26Watch_onScanComplete").size)
        call { watch.startScan(10, it) }
        assertEquals(true, value { watch.stopScan(it) })
        // Stopping the scan early completes it, and the rest of the ten-second span adds no
        // devices and no further completion.
        run(10_000)
        assertFalse(YCBTClient.isScaning())
        assertEquals(2, named("S26Watch_onDeviceFound").size)
        assertEquals("completed once, on the stop", 2, named("S26Watch_onScanComplete").size)
        bluetooth(false)
        assertEquals("BT_OFF", call { watch.startScan(2, it) }.code)
    }

    @Test
    fun connectReconnectDisconnectAndTheirStates() {
        start(watchJson())
        assertEquals(true, value { watch.isBluetoothEnabled(it) })
        call { watch.initialize(it) }
        // An address other than the memory's watch is accepted by connect but reaches timeout by
        // 11 s.
        assertEquals(true, value { watch.connect("00:11:22:33:44:55", it) })
        run(11_000)
        assertEquals("timeout", state())
        assertEquals(true, value { watch.reconnect(MAC, it) })
        run(1000)
        assertEquals("connected", state())
        // Auto-reconnect is turned off before disconnecting.
        assertEquals(true, value { watch.setReconnect(false, it) })
        assertEquals(true, value { watch.disconnect(it) })
        assertEquals("disconnected", state())
        bluetooth(false)
        assertEquals(false, value { watch.isBluetoothEnabled(it) })
        // With the adapter off, the state reads bluetoothOff and connect rejects with BT_OFF.
        assertEquals("bluetoothOff", state())
        assertEquals("BT_OFF", call { watch.connect(MAC, it) }.code)
    }

    @Test
    fun deviceInfoAndBatteryRefreshWhileConnected() {
        connected(watchJson())
        assertEquals(true, value { watch.requestDeviceInfo(it) })
        // Both the info and the battery events are present as soon as the request returns, and
        // each is tagged with the mac.
        assertEquals(listOf("""{"version":"1.2.7","mac":"$MAC"}"""), named("S26Watch_onDeviceInfo"))
        assertEquals(listOf("""{"battery":80,"charging":false,"mac":"$MAC"}"""), named("S26Watch_onBatteryInfo"))
        events.clear()
        // Twelve seconds while connected give two more battery events, while the same span after
        // disconnecting gives none.
        run(12_000)
        assertEquals(2, named("S26Watch_onBatteryInfo").size)
        call { watch.disconnect(it) }
        events.clear()
        run(12_000)
        assertEquals(0, named("S26Watch_onBatteryInfo").size)
    }

    @Test
    fun factoryResetClearsTheWatchAndShutdownTurnsItOff() {
        connected(watchJson(""""alarms":[{"alarmType":0,"alarmHour":7,"alarmMin":30,"alarmRepeat":0,"alarmDelayTime":0}]"""))
        assertEquals(true, value { watch.factoryReset(it) })
        // The reset removes the alarms stored in the memory.
        assertFalse(memory().has("alarms"))
        assertEquals(true, value { watch.shutdown(it) })
        run(1000)
        assertEquals("disconnected", state())
    }

    @Test
    fun adapterOffStopsScanAndDisconnectsAndOnReconnectsAfterTheDelay() {
        connected(watchJson())
        call { watch.startScan(10, it) }
        bluetooth(false)
        assertFalse(YCBTClient.isScaning())
        assertNull(YCBTClient.getConnectedDevice())
        bluetooth(true)
        // Turning the adapter back on does not reconnect at once: the state is still disconnected
        // at 1900 ms and connected by 2600 ms.
        run(1900)
        assertEquals("disconnected", state())
        run(700)
        assertEquals("connected", state())
        call { watch.setReconnect(false, it) }
        bluetooth(false)
        bluetooth(true)
        run(5000)
        assertEquals("not without auto-reconnect", "disconnected", state())
    }
}
