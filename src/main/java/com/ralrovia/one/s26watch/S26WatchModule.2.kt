package com.ralrovia.one.s26watch

import android.content.Context
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.yucheng.ycbtsdk.YCBTClient
import com.yucheng.ycbtsdk.bean.ScanDeviceBean
import com.yucheng.ycbtsdk.response.BleConnectResponse
import com.yucheng.ycbtsdk.response.BleScanResponse

/**
 * S26 / YCBT smartwatch bridge.
 */
class S26WatchModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        /**
         * Kept in the companion, so these values are shared by every instance of the module.
         */
        @Volatile private var sdkInitialized: Boolean = false
        @Volatile private var lastConnectedMac: String? = null

        /** User's desired auto-reconnect preference. */
        @Volatile private var autoReconnect: Boolean = true
    }

    /**
     * All timers and ringtone state are handled on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // HR source tracking
    @Volatile private var hrSessionSource: String? = null

    // Ringtone handle for find-phone
    @Volatile private var findPhoneRingtone: Ringtone? = null

    @Volatile private var lastEmittedState: String? = null

    // Accepted range for real-time heart rate values
    private val minValidBpm: Int
    private val maxValidBpm: Int

    // Scan completion guard
    private var scanCompleteRunnable: Runnable? = null

    // ── Event / timeout runnables ───────────────────────────────────────
    private var findPhoneKeepaliveRunnable: Runnable? = null
    private var findPhoneStopRunnable: Runnable? = null

    // ── Listener passed to reconnectDevice; its callbacks are ignored. ──
    private val connectNoOpListener = object : BleConnectResponse {
        override fun onConnectResponse(code: Int) { }
    }

    @ReactMethod
    fun startScan(timeoutSec: Int, promise: Promise) {
        try {
            if (!isBluetoothActuallyOn()) {
                promise.reject("BT_OFF", "Bluetooth is not enabled"); return
            }
            ensureInitialized()
            // Zero or a negative value falls back to a 10 s scan.
            val timeout = if (timeoutSec <= 0) 10 else timeoutSec

            // Stop a scan that is still running before starting a new one
            val alreadyScanning = try { YCBTClient.isScaning() } catch (e: Throwable) { false }
            if (alreadyScanning) {
                Log.d("S26Watch", "startScan: SDK already scanning, calling stopScanBle first")
                try { YCBTClient.stopScanBle() } catch (e: Exception) {
                    Log.w("S26Watch", "stopScanBle (pre-start) threw: ${e.message}")
                }
                // Blocks the calling thread for 150 ms between stopping the old scan and starting
                // the new one.
                Thread.sleep(150)
            }

            YCBTClient.startScanBle(object : BleScanResponse {
                override fun onScanResponse(code: Int, scanDeviceBean: ScanDeviceBean?) {
                    if (scanDeviceBean == null) return
                    val name = scanDeviceBean!!.deviceName ?: ""
                    // Falls back to the Bluetooth device address. Results with no MAC at all are
                    // dropped, while a missing name becomes "".
                    val mac = scanDeviceBean!!.deviceMac ?: scanDeviceBean!!.device?.address
                    if (mac == null) return
                    Log.d("S26Watch", "onScanResponse: name='$name' mac=$mac rssi=${scanDeviceBean!!.deviceRssi}")
                    val params = Arguments.createMap().apply {
                        putString("name", name)
                        putString("mac", mac)
                        putInt("rssi", scanDeviceBean!!.deviceRssi)
                    }
                    sendEvent("S26Watch_onDeviceFound", params)
                }
            }, timeout)
            Log.d("S26Watch", "startScan – timeout=${timeout}s, isScaning=${YCBTClient.isScaning()}")

            // Cancel previous scan-end runnable and schedule a fresh one.
            scanCompleteRunnable?.let { mainHandler.removeCallbacks(it) }
            // The field is cleared when the timer fires, so a later stop or connect does not
            // remove a stale runnable.
            val doneRunnable = Runnable {
                scanCompleteRunnable = null
                sendEvent("S26Watch_onScanComplete", null)
            }
            scanCompleteRunnable = doneRunnable
            // Scan completion is driven by this timer, e.g. 10 s gives 10 000 ms.
            mainHandler.postDelayed(doneRunnable, (timeout * 1000L))

            promise.resolve(true)
        } catch (e: Throwable) {
            Log.e("S26Watch", "startScan failed", e)
            promise.reject("SCAN_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun stopScan(promise: Promise) {
        try {
            YCBTClient.stopScanBle()
            scanCompleteRunnable?.let { mainHandler.removeCallbacks(it) }; scanCompleteRunnable = null
            // The pending timer is removed first, so completion is reported once, immediately.
            sendEvent("S26Watch_onScanComplete", null)
            promise.resolve(true)
        } catch (e: Exception) { promise.reject("STOP_SCAN_ERROR", e.message, e) }
    }

    @ReactMethod
    fun connect(macAddress: String, promise: Promise) {
        try {
            if (!isBluetoothActuallyOn()) { promise.reject("BT_OFF", "Bluetooth is not enabled"); return }
            ensureInitialized()
            try { YCBTClient.stopScanBle() } catch (e: Exception) {}
            // Connecting cancels the scan timer without sending a scan-complete event.
            scanCompleteRunnable?.let { mainHandler.removeCallbacks(it) }; scanCompleteRunnable = null
            lastConnectedMac = macAddress
            // Cleared so the new connection starts from no known state, and a device-info success
            // can promote it to connected.
            lastEmittedState = null
            Log.d("S26Watch", "connect($macAddress) – calling YCBTClient.reconnectDevice")
            // The outcome is observed through the state watch, not through this listener.
            YCBTClient.reconnectDevice(macAddress, connectNoOpListener)
            startStateWatch()
            promise.resolve(true)
        } catch (e: Throwable) { Log.e("S26Watch", "connect failed", e); promise.reject("CONNECT_ERROR", e.message, e) }
    }

    @ReactMethod
    fun reconnect(macAddress: String, promise: Promise) { connect(macAddress, promise) }

    @ReactMethod
    fun disconnect(promise: Promise) {
        try {
            stopStateWatch(); stopDeviceInfoRefresh()
            stopLivenessProbe()
            YCBTClient.disconnectBle()
            lastEmittedState = null
            promise.resolve(true)
        } catch (e: Exception) { promise.reject("DISCONNECT_ERROR", e.message, e) }
    }

    @ReactMethod
    fun setReconnect(enabled: Boolean, promise: Promise) {
        try {
            autoReconnect = enabled
            // When the SDK is not yet initialized, only the flag is stored.
            if (sdkInitialized) YCBTClient.initClient(reactContext.applicationContext, enabled, false)
            promise.resolve(true)
        } catch (e: Exception) { promise.reject("SET_RECONNECT_ERROR", e.message, e) }
    }

    @ReactMethod
    fun getConnectionState(promise: Promise) {
        try { val s = currentMappedState(); emitStateIfChanged(s); promise.resolve(s) }
        catch (e: Exception) { promise.reject("STATE_ERROR", e.message, e) }
    }

    @ReactMethod
    fun isBluetoothEnabled(promise: Promise) {
        promise.resolve(isBluetoothActuallyOn())
    }

    private fun pickStringDeep(map: Map<*, *>, vararg keys: String): String? =
        pickStringDeepImpl(map, 0, keys)

    // Looks up the keys in this map first, then in nested maps up to depth 4.
    private fun pickStringDeepImpl(map: Map<*, *>, depth: Int, keys: Array<out String>): String? {
        // The top-level map is depth 0, so maps nested up to five levels are searched. At each
        // level every key is tried in order before descending, so a shallow later key beats a
        // deeper earlier one.
        if (depth > 4) return null
        for (k in keys) {
            val direct = map[k]
            if (direct is String && direct.isNotEmpty()) return direct
            // A number is returned as text, e.g. 85 becomes "85". An empty string is skipped so
            // the next key can still match.
            if (direct is Number) return direct.toString()
        }
        // Nested maps are searched in the map's own iteration order, and the first nested match
        // wins.
        for ((_, v) in map) {
            if (v is Map<*, *>) { pickStringDeepImpl(v, depth + 1, keys)?.let { return it } }
        }
        return null
    }

    // ── Device info + battery separation ──────────────────────────────────
    @ReactMethod
    fun requestDeviceInfo(promise: Promise) {
        refreshDeviceInfoInternal(promise)
    }

    /**
     * Internal refreshes pass no promise, so every resolve and reject here is null-safe.
     */
    private fun refreshDeviceInfoInternal(promise: Promise? = null) {
        try {
            ensureInitialized()
            YCBTClient.getDeviceInfo { code, _, map ->
                Log.d("S26Watch", "getDeviceInfo code=$code map=$map")
                if (code == 0 && map != null) {
                    // A successful info reply counts as proof of connection. The promotion steps
                    // run only on the first success after the state was something else.
                    if (lastEmittedState != "connected") {
                        Log.d("S26Watch", "Promoting to connected via getDeviceInfo success")
                        emitStateIfChanged("connected")
                        stopLivenessProbe()
                        ensureDeviceInfoRefresh()
                    }

                    val version = pickStringDeep(map, "deviceVersion", "firmware", "version")
                    val batStr = pickStringDeep(map, "deviceBatteryValue", "battery", "batteryValue")
                    // -1 marks a missing or non-numeric battery value, and the battery event is
                    // then skipped.
                    val batValue = batStr?.toIntOrNull() ?: -1
                    val chargeStr = pickStringDeep(map, "deviceBatteryState", "batteryState", "chargeState")
                    val chargeState = chargeStr?.toIntOrNull() ?: 0
                    // A missing or non-numeric state falls back to 0, which counts as not
                    // charging.
                    val charging = chargeState == 2 || chargeState == 3
                    val mac = lastConnectedMac ?: ""

                    if (version != null) {
                        sendEvent("S26Watch_onDeviceInfo", Arguments.createMap().apply {
                            putString("version", version)
                            putString("mac", mac)
                        })
                    }
                    if (batValue >= 0) {
                        sendEvent("S26Watch_onBatteryInfo", Arguments.createMap().apply {
                            putInt("battery", batValue)
                            putBoolean("charging", charging)
                            putString("mac", mac)
                        })
                    }
                    promise?.resolve(true)
                } else {
                    promise?.resolve(false)
                }
            }
        } catch (e: Exception) {
            Log.e("S26Watch", "requestDeviceInfo failed", e)
            promise?.reject("DEVICE_INFO_ERROR", e.message, e)
        }
    }

    // ── Shutdown / factory reset ──────────────────────────────────────────
    @ReactMethod
    fun shutdown(promise: Promise) {
        try {
            ensureInitialized()
            YCBTClient.appShutDown(1) { code, _, _ ->
                Log.d("S26Watch", "shutdown code=$code")
                // True only for result code 0, and resolved from inside the SDK callback.
                promise.resolve(code == 0)
            }
        } catch (e: Exception) {
            Log.e("S26Watch", "shutdown failed", e)
            promise.reject("SHUTDOWN_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun factoryReset(promise: Promise) {
        try {
            ensureInitialized()
            YCBTClient.settingRestoreFactory { code, _, _ ->
                Log.d("S26Watch", "factoryReset code=$code (device may not reply)")
            }
            // Resolves at once without waiting for the callback, since the device may not reply.
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e("S26Watch", "factoryReset failed", e)
            promise.reject("FACTORY_RESET_ERROR", e.message, e)
        }
    }

    private fun handleDialSwitch(map: Map<*, *>) {
        val params = Arguments.createMap()
        val data = map["datas"]
        if (data is ByteArray) {
            // Fewer than four bytes sends the event without a dialId.
            if (data.size >= 4) {
                // Little-endian: data[0] is the lowest byte, so bytes 0x01 0x02 0x00 0x00 give
                // 0x0201 = 513. A high bit set in data[3] makes the id negative as an Int.
                val id = (data[0].toInt() and 0xFF) or
                    ((data[1].toInt() and 0xFF) shl 8) or
                    ((data[2].toInt() and 0xFF) shl 16) or
                    ((data[3].toInt() and 0xFF) shl 24)
                params.putInt("dialId", id)
            }
        } else if (data != null) {
            // Non-byte data is passed on as its text form.
            params.putString("fileName", data.toString())
        }
        sendEvent("S26Watch_onDialChanged", params)
    }

    // ── Find the phone ring ───────────────────────────────────────────────
    private fun handleFindMobile(map: Map<*, *>) {
        // Only a numeric 0 stops the ring. A missing or non-numeric value starts it.
        val data = map["data"] as? Number
        if (data != null && data.toInt() == 0) {
            stopFindPhoneRingInternal()
            sendEvent("S26Watch_onFindPhone", Arguments.createMap().apply { putString("action", "stop") })
        } else {
            startFindPhoneRing()
            sendEvent("S26Watch_onFindPhone", Arguments.createMap().apply { putString("action", "ring") })
        }
    }

    private fun startFindPhoneRing() {
        mainHandler.post {
            try {
                // If a ringtone is already playing, only the 30 s stop timer is renewed, so each
                // ring request extends the ringing.
                if (findPhoneRingtone == null) {
                    var uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                    if (uri == null) uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    if (uri == null) return@post
                    val ringtone = RingtoneManager.getRingtone(reactContext.applicationContext, uri) ?: return@post
                    ringtone.audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                    // Looping needs API 28. On older versions the 2 s keepalive replays the tone
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        ringtone.isLooping = true
                    }
                    ringtone.play()
                    findPhoneRingtone = ringtone

                    // Keepalive
                    val keepalive = FindPhoneKeepalive(this)
                    findPhoneKeepaliveRunnable = keepalive
                    mainHandler.postDelayed(keepalive, 2000)

                    // Vibrate
                    try {
                        val vibrator = vibrator()
                        if (vibrator != null) {
                            // No delay, 600 ms on, 400 ms off. Repeat index 0 loops the pattern
                            // until the vibrator is cancelled.
                            val pattern = longArrayOf(0, 600, 400)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0))
                            } else {
                                @Suppress("DEPRECATION")
                                vibrator.vibrate(pattern, 0)
                            }
                        }
                    } catch (t: Throwable) { Log.w("S26Watch", "find-phone vibrate failed", t) }
                }

                // Safety auto-stop after 30s
                findPhoneStopRunnable?.let { mainHandler.removeCallbacks(it) }
                val stopRunnable = Runnable { stopFindPhoneRingInternal() }
                findPhoneStopRunnable = stopRunnable
                mainHandler.postDelayed(stopRunnable, 30_000)
            } catch (t: Throwable) { Log.e("S26Watch", "startFindPhoneRing failed", t) }
        }
    }

    // Keeps the find-phone ringtone playing while it is active, re-posting itself every 2s.
    private class FindPhoneKeepalive(private val module: S26WatchModule) : Runnable {
        override fun run() {
            // The chain ends on its own once the ringtone has been cleared.
            if (module.findPhoneRingtone == null) return
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    module.findPhoneRingtone!!.isLooping = true
                }
                module.findPhoneRingtone!!.play()
            } catch (t: Throwable) {
                Log.w("S26Watch", "keepalive play failed", t)
            }
            // Each tick stores its successor so a stop can remove the one that is actually
            // pending.
            module.findPhoneKeepaliveRunnable = FindPhoneKeepalive(module)
            module.mainHandler.postDelayed(module.findPhoneKeepaliveRunnable!!, 2000)
        }
    }

    private fun vibrator(): Vibrator? = try {
        val svc = reactContext.applicationContext.getSystemService(Context.VIBRATOR_SERVICE)
        svc as? Vibrator
    } catch (t: Throwable) { null }

    private fun stopFindPhoneRingInternal() {
        // Posted to the main thread like the start, so a stop queued after a start always runs
        // after it.
        mainHandler.post {
            findPhoneStopRunnable?.let { mainHandler.removeCallbacks(it) }; findPhoneStopRunnable = null
            findPhoneKeepaliveRunnable?.let { mainHandler.removeCallbacks(it) }; findPhoneKeepaliveRunnable = null
            try { findPhoneRingtone?.stop() } catch (t: Throwable) {}
            findPhoneRingtone = null
            try { vibrator()?.cancel() } catch (t: Throwable) {}
        }
    }

    @ReactMethod
    fun stopFindPhoneRing(promise: Promise) {
        stopFindPhoneRingInternal(); promise.resolve(true)
    }

    // ── Camera control ────────────────────────────────────────────────────
    private fun handleCameraControl(map: Map<*, *>) {
        map["data"]?.let { it as? Number }?.let {
            sendEvent("S26Watch_onCameraControl", Arguments.createMap().apply { putInt("action", it.toInt()) })
        }
    }

    // ── HR: separate liveness and HR ─────────────────────────────────────
    private fun handleRealHeart(map: Map<*, *>) {
        map["heartValue"]?.let { it as? Number }?.let {
            val hr = it.toInt()
            markHrSessionActive()
            // Bounds are inclusive. Out-of-range readings still mark the session active but
            // produce a no-signal event instead of a value.
            if (hr >= minValidBpm && hr <= maxValidBpm) {
                val params = Arguments.createMap().apply {
                    putInt("bpm", hr); putString("source", hrSessionSource ?: "unknown")
                    putString("mac", lastConnectedMac ?: "")
                }
                sendEvent("S26Watch_onHeartRateRealtime", params)
            } else {
                val params = Arguments.createMap().apply {
                    putString("source", hrSessionSource ?: "unknown")
                    putString("mac", lastConnectedMac ?: "")
                }
                sendEvent("S26Watch_onHeartRateNoSignal", params)
            }
        }
    }

}
