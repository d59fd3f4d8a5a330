package com.ralrovia.one.s26watch

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.jieli.jl_rcsp.impl.RTCOpImpl
import com.jieli.jl_rcsp.interfaces.rcsp.OnRcspEventListener
import com.jieli.jl_rcsp.model.device.AlarmBean
import com.jieli.jl_rcsp.model.device.AlarmListInfo
import com.yucheng.ycbtsdk.YCBTClient
import com.yucheng.ycbtsdk.response.BleConnectResponse
import com.yucheng.ycbtsdk.response.BleDeviceToAppDataResponse
import com.yucheng.ycbtsdk.response.BleRealDataResponse
import com.yucheng.ycbtsdk.upgrade.DfuCallBack
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class S26WatchModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = NAME

    companion object {
        const val NAME = "S26Watch"
        const val MAX_WATCH_CONTACTS = 30
        private const val FIND_PHONE_RING_MS = 30_000L
        private const val LIVE_ECG_RELEASE_MS = 15_000L
        private const val ECG_HISTORY_LIST_TIMEOUT_MS = 30_000L
        private const val ECG_HISTORY_TIMEOUT_MS = 60_000L
        /** Last MAC seen connected — fallback when the SDK reports no connected device. */
        @Volatile
        private var lastConnectedMac: String? = null
        // SDK initialized flag — avoids re-init
        @Volatile
        private var sdkInitialized = false
        // Whether to enable auto-reconnect in SDK initialization
        @Volatile
        private var autoReconnect = true

        // ── OTA tracking (shared across module instances) ──
        @Volatile var otaInProgress = false
        @Volatile var otaFilePath: String? = null
        @Volatile var otaFileName: String? = null
        @Volatile var otaPhase = 0
        @Volatile var otaDownloadThread: Thread? = null
        @Volatile var otaCancelled = false

        /** Display names for the JieLi alarm types. */
        private val JL_TYPE_NAMES = arrayOf("起床", "睡眠", "运动", "吃药", "约会", "聚会", "会议", "闹钟")
        /** Maximum number of JieLi alarm slots. */
        private const val JL_MAX_ALARMS = 5
        private const val JL_READ_TIMEOUT_MS = 8_000L
    }

    internal val mainHandler = Handler(Looper.getMainLooper())

    /** Number of open data-collection windows; periodic device-info refresh is skipped while > 0. */
    internal val collectWindows = AtomicInteger(0)

    @Volatile
    private var lastEmittedState: String? = null
    private var stateWatchRunnable: Runnable? = null
    private var deviceInfoRunnable: Runnable? = null
    private val stateWatchIntervalConnectingMs = 1000L
    private val stateWatchIntervalConnectedMs = 1000L
    private val stateWatchIntervalIdleMs = 3000L
    private val deviceInfoIntervalMs = 5000L

    /** Periodic probe while the state is "connecting". */
    private var livenessProbeRunnable: Runnable? = null
    private val livenessProbeIntervalMs = 5000L

    private var hrSessionDebounceRunnable: Runnable? = null
    private val hrSessionDebounceMs = 8000L
    @Volatile private var hrSessionActive = false
    @Volatile private var hrSessionSource: String? = null
    private val minValidBpm = 30
    private val maxValidBpm = 220

    @Volatile private var ecgLibChecked = false
    @Volatile private var ecgLibAvailable = false
    @Volatile private var liveEcgActive = false

    private var findPhoneKeepaliveRunnable: Runnable? = null
    @Volatile internal var findPhoneRingtone: Ringtone? = null
    private var findPhoneStopRunnable: Runnable? = null

    @Volatile internal var dialInstallCancelled = false
    @Volatile private var dialInstallFile: File? = null
    @Volatile private var dialInstallInProgress = false
    @Volatile private var dialWatchdog: Runnable? = null

    @Volatile private var jlAlarmListVersion = 0
    private var jlAlarmReadPromise: Promise? = null
    private var jlAlarmReadTimeout: Runnable? = null
    @Volatile private var jlRtcOp: RTCOpImpl? = null

    @Volatile private var btStateReceiverRegistered = false

    private var scanCompleteRunnable: Runnable? = null

    /**
     * This listener ignores every state code.
     */
    private val connectNoOpListener = BleConnectResponse { _ -> }

    private fun connectedMac(): String? {
        // A throw from the SDK is treated the same as having no connected device.
        val addr = try { YCBTClient.getConnectedDevice()?.address } catch (_: Throwable) { null }
        if (!addr.isNullOrEmpty()) {
            lastConnectedMac = addr
            return addr
        }
        val cached = lastConnectedMac
        // The cache is shared across instances and is never cleared here. It can return a MAC from
        // an earlier connection, and an empty string counts as absent.
        return if (!cached.isNullOrEmpty()) cached else null
    }

    /**
     * Global SDK connection-state listener: remembers the MAC once connected and
     * forwards the mapped state to JS.
     */
    private val globalConnectListener = BleConnectResponse { code ->
        val mapped = mapState(code)
        android.util.Log.d(NAME, "global state change: code=$code -> $mapped")
        // Called only to refresh the cached MAC, and the result is ignored.
        if (mapped == "connected") connectedMac()
        emitStateIfChanged(mapped)
    }

    private val realDataListener = BleRealDataResponse { dataType, hashMap ->
        if (hashMap == null) return@BleRealDataResponse
        when (dataType) {
            1537 -> handleRealHeart(hashMap)
            1541 -> handleEcgWaveform(hashMap)
            1776 -> handleEcgHrv(hashMap)
            1777 -> handleEcgRr(hashMap)
            1539 -> handleEcgBlood(hashMap)
            788 -> handleEcgContact(hashMap)
            1549 -> handleSportData(hashMap)
        }
    }

    private val deviceToAppListener = BleDeviceToAppDataResponse { code, hashMap ->
        if (code != 0 || hashMap == null) return@BleDeviceToAppDataResponse
        // A missing or non-numeric dataType drops the event. Any Number type is accepted.
        val dataType = (hashMap["dataType"] as? Number)?.toInt() ?: return@BleDeviceToAppDataResponse
        Log.d(NAME, "deviceToApp dataType=$dataType map=$hashMap")
        when (dataType) {
            1024 -> handleFindMobile(hashMap)
            1027 -> handleCameraControl(hashMap)
            1035 -> sendEvent("S26Watch_onWatchEcgEnded", null)
            1040 -> sendEvent("S26Watch_onWatchBpMeasured", null)
            1037 -> handleDialSwitch(hashMap)
            1038 -> handleMeasurementResult(hashMap)
        }
    }

    private val liveEcgGeneration = AtomicInteger(0)
    /**
     * A single thread runs ECG history tasks one at a time, in submission order.
     */
    private val ecgHistoryExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    private val dfuCallback = object : DfuCallBack {
        override fun progress(p: Int) {
            // JieLi reports progress scaled by 100
            val percent = if (YCBTClient.isJieLi()) p / 100 else p
            val phase = if (otaPhase == 2) "finalizing" else "transferring"
            // Percent is clamped to 0..100 before emitting. For example, a JieLi value of 4537
            // becomes 45, and a stray 150 becomes 100.
            emitOtaEvent(phase, percent.coerceIn(0, 100))
        }

        override fun success() {
            Log.d(NAME, "OTA success")
            finishOta()
            emitOtaEvent("completed", 100)
        }

        override fun failed(msg: String?) {
            Log.w(NAME, "OTA failed: $msg")
            // This failure message returns early without finishOta(), so the OTA stays marked in
            // progress and no error event goes out. A later callback must end it.
            if (msg == "reconnect failed") return
            finishOta()
            emitOtaEvent("error", 0, msg ?: "upgrade failed")
        }

        override fun disconnect() {
            Log.d(NAME, "OTA disconnect (phase=$otaPhase)")
            // Only an OTA that is running and not cancelled moves to phase 2. Progress reported
            // after this point is then emitted as "finalizing" instead of "transferring".
            if (otaInProgress && !otaCancelled) {
                otaPhase = 2
                emitOtaEvent("reconnecting", 0)
            }
        }

        override fun onNeedReconnect(address: String?, isNewAdv: Boolean) {
            Log.d(NAME, "OTA onNeedReconnect address=$address isNewAdv=$isNewAdv")
            if (otaInProgress && !otaCancelled) {
                emitOtaEvent("reconnecting", 0)
            }
        }

        override fun connecting() {
            Log.d(NAME, "OTA connecting")
            emitOtaEvent("reconnecting", 0)
        }

        override fun connected() {
            Log.d(NAME, "OTA connected")
        }

        override fun latest() {
            Log.d(NAME, "OTA latest — already up to date")
            finishOta()
            emitOtaEvent("upToDate", 0)
        }

        override fun error(msg: String?) {
            Log.w(NAME, "OTA error: $msg")
            finishOta()
            emitOtaEvent("error", 0, msg ?: "upgrade error")
        }
    }

    @Volatile private var jlAlarms: List<AlarmBean> = emptyList()
    private val jlAlarmLock = Any()

    private val jlRcspListener = object : OnRcspEventListener() {
        override fun onAlarmListChange(device: BluetoothDevice?, info: AlarmListInfo?) {
            jlAlarms = info?.alarmBeans ?: emptyList()
            // A null info resets the list to empty and the version to 0.
            jlAlarmListVersion = info?.version ?: 0
            Log.d(NAME, "onAlarmListChange v=$jlAlarmListVersion count=${jlAlarms.size}")
            // Settling is posted to the main thread, where the other main-handler callbacks also
            // run.
            mainHandler.post { settleJlAlarmRead(true) }
        }
    }

    private val DIAL_SWITCH_TIMEOUT_MS = 6000L
    private val JL_ERR_SPACE_TO_UPDATE = 16897
    private val JL_ERR_FAT_TOO_BIG = 16660
    private val DIAL_WATCHDOG_MS = 45000L
    private val btOnReconnectDelayMs = 3000L

    private val btStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The Int.MIN_VALUE default matches no branch, so an intent without the extra is
            // ignored.
            val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
            when (state) {
                BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF -> {
                    Log.d(NAME, "adapter off — parking SDK reconnect")
                    // Each call has its own try, so a throw from stopScanBle still lets
                    // disconnectBle run.
                    try { YCBTClient.stopScanBle() } catch (_: Throwable) {}
                    try { YCBTClient.disconnectBle() } catch (_: Throwable) {}
                }
                BluetoothAdapter.STATE_ON -> scheduleAdapterOnReconnect()
            }
        }
    }

    private fun emitStateIfChanged(state: String) {
        // Duplicate states are dropped, so JS gets one event per actual change even though the
        // watch loop polls every second.
        if (state == lastEmittedState) return
        // Ignore a drop from connected back to connecting.
        if (lastEmittedState == "connected" && state == "connecting") return
        // The new state is recorded only after both filters pass. A suppressed connecting state
        // therefore leaves "connected" in place.
        lastEmittedState = state
        val params = Arguments.createMap()
        params.putString("state", state)
        sendEvent("S26Watch_onConnectionStateChange", params)
    }

    /** Maps the current adapter/SDK state; "unknown" if the query throws. */
    private fun currentMappedState(): String {
        return try {
            // The adapter check comes first, so "bluetoothOff" wins over any SDK state. Before
            // init, the SDK is not queried and code 3 is mapped instead.
            if (!isBluetoothActuallyOn()) "bluetoothOff"
            else if (sdkInitialized) mapState(YCBTClient.connectState())
            else mapState(3)
        } catch (_: Throwable) { "unknown" }
    }

    private fun stopStateWatch() {
        stateWatchRunnable?.let { mainHandler.removeCallbacks(it) }
        stateWatchRunnable = null
    }

    private fun stopDeviceInfoRefresh() {
        deviceInfoRunnable?.let { mainHandler.removeCallbacks(it) }
        deviceInfoRunnable = null
    }

    private fun stopLivenessProbe() {
        livenessProbeRunnable?.let { mainHandler.removeCallbacks(it) }
        livenessProbeRunnable = null
    }

    private fun ensureLivenessProbe() {
        if (livenessProbeRunnable != null) return
        val probe = object : Runnable {
            override fun run() {
                // The probe stops itself once the state leaves "connecting". Clearing the field
                // lets ensureLivenessProbe start a new one later.
                if (lastEmittedState != "connecting") {
                    livenessProbeRunnable = null
                    return
                }
                // Skip the probe while a collection window is open.
                if (collectWindows.get() == 0) {
                    refreshDeviceInfoInternal(null)
                }
                // The probe reschedules even when this tick was skipped for an open collection
                // window.
                mainHandler.postDelayed(this, livenessProbeIntervalMs)
            }
        }
        livenessProbeRunnable = probe
        // The first probe fires 3000 ms after the state turns "connecting".
        mainHandler.postDelayed(probe, 3000L)
    }

    private fun startStateWatch() {
        // Stopping first keeps repeated initialize calls from stacking parallel watch loops.
        stopStateWatch()
        val runnable = object : Runnable {
            override fun run() {
                val mapped = currentMappedState()
                emitStateIfChanged(mapped)
                // The last emitted state drives the watchers, falling back to the freshly mapped one.
                val forManager = lastEmittedState ?: mapped
                if (forManager == "connected") {
                    stopLivenessProbe()
                    ensureDeviceInfoRefresh()
                } else if (forManager == "connecting") {
                    stopDeviceInfoRefresh()
                    ensureLivenessProbe()
                } else {
                    stopDeviceInfoRefresh()
                    stopLivenessProbe()
                }
                val delay = when (forManager) {
                    "connected" -> stateWatchIntervalConnectedMs
                    "connecting" -> stateWatchIntervalConnectingMs
                    else -> stateWatchIntervalIdleMs
                }
                mainHandler.postDelayed(this, delay)
            }
        }
        stateWatchRunnable = runnable
        // The first tick comes 1000 ms after the start, and later ticks use the interval for the
        // emitted state: 1000 ms when connected or connecting, 3000 ms otherwise.
        mainHandler.postDelayed(runnable, stateWatchIntervalConnectingMs)
    }

    private fun ensureDeviceInfoRefresh() {
        if (deviceInfoRunnable != null) return
        val runnable = object : Runnable {
            override fun run() {
                // This loop ends by itself when the state is no longer "connected", clearing the
                // field so ensureDeviceInfoRefresh can restart it.
                if (lastEmittedState != "connected") {
                    deviceInfoRunnable = null
                    return
                }
                if (collectWindows.get() == 0) {
                    refreshDeviceInfoInternal(null)
                }
                mainHandler.postDelayed(this, deviceInfoIntervalMs)
            }
        }
        deviceInfoRunnable = runnable
        // Run once immediately, then every deviceInfoIntervalMs.
        mainHandler.post(runnable)
    }

    private fun isBluetoothActuallyOn(): Boolean {
        return try {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            // A null adapter, as on a device without Bluetooth, counts as off, and so does any
            // exception.
            adapter?.isEnabled == true
        } catch (_: Exception) { false }
    }

    private fun sendEvent(eventName: String, params: WritableMap?) {
        try {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, params)
        } catch (e: Exception) {
            // Emission errors are logged and swallowed, so a missing JS side never breaks a
            // callback.
            android.util.Log.w(NAME, "sendEvent($eventName) failed – JS not ready?", e)
        }
    }

    private fun ensureInitialized() {
        if (sdkInitialized) return
        // sdkInitialized lives in the companion, so init and listener registration run once per
        // process. This holds even when several module instances call this, and the listeners
        // registered are those of the first instance to get here.
        synchronized(Companion) {
            if (sdkInitialized) return
            val ctx = reactContext.applicationContext
            YCBTClient.initClient(ctx, autoReconnect, false)
            YCBTClient.registerBleStateChange(globalConnectListener)
            YCBTClient.appRegisterRealDataCallBack(realDataListener)
            YCBTClient.deviceToApp(deviceToAppListener)
            registerBtStateReceiver(ctx)
            // The flag is set last, so if any step above throws, the next call retries the whole
            // sequence, including registrations that already succeeded.
            sdkInitialized = true
            android.util.Log.d(NAME, "YCBT SDK initialized (autoReconnect=$autoReconnect)")
        }
    }

    @ReactMethod
    fun initialize(promise: Promise) {
        try {
            ensureInitialized()
            startStateWatch()
            promise.resolve(true)
        } catch (e: Exception) {
            android.util.Log.e(NAME, "initialize failed", e)
            promise.reject("INIT_ERROR", e.message, e)
        }
    }

}
