/*
 * Connects a React Native app to a YCBT-based smartwatch and, for watches the SDK reports as
 * JieLi, to the JieLi RCSP/watch APIs for alarms and watch faces. Most bridge methods follow one
 * pattern: ensureInitialized registers SDK listeners, then an SDK call is made whose callback
 * settles the promise. Device-pushed data comes back through realDataListener and
 * deviceToAppListener and leaves as S26Watch_* events through sendEvent. Connection state is
 * polled by startStateWatch on mainHandler, and the last emitted state turns the device-info
 * refresh and liveness probe loops on and off. Process-wide flags in the companion (SDK init, last
 * MAC, OTA progress) outlive a JS reload. Per-instance timers, collect windows and ECG ownership
 * coordinate the longer flows such as OTA, dial install and ECG history.
 */
package com.ralrovia.one.s26watch

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.jieli.jl_fatfs.model.FatFile
import com.jieli.jl_rcsp.impl.RTCOpImpl
import com.jieli.jl_rcsp.impl.RcspOpImpl
import com.jieli.jl_rcsp.interfaces.OnOperationCallback
import com.jieli.jl_rcsp.interfaces.rcsp.OnRcspEventListener
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback
import com.jieli.jl_rcsp.model.base.BaseError
import com.jieli.jl_rcsp.model.device.AlarmBean
import com.jieli.jl_rcsp.model.device.AlarmListInfo
import com.jieli.jl_rcsp.tool.DeviceStatusManager
import com.yucheng.ycbtsdk.AITools
import com.yucheng.ycbtsdk.YCBTClient
import com.yucheng.ycbtsdk.bean.ContactsBean
import com.yucheng.ycbtsdk.bean.DialsBean
import com.yucheng.ycbtsdk.bean.ScanDeviceBean
import com.yucheng.ycbtsdk.jl.WatchManager
import com.yucheng.ycbtsdk.response.BleConnectResponse
import com.yucheng.ycbtsdk.response.BleDataResponse
import com.yucheng.ycbtsdk.response.BleDeviceToAppDataResponse
import com.yucheng.ycbtsdk.response.BleRealDataResponse
import com.yucheng.ycbtsdk.response.BleScanResponse
import com.yucheng.ycbtsdk.upgrade.DfuCallBack
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

/**
 * React Native module for the S26 smartwatch, built on the YCBT SDK.
 *
 * Each bridge method settles its promise exactly once. History and step queries reject on a
 * non-zero device code. Setting and delete calls instead resolve a boolean and reject only on an
 * exception.
 */
class S26WatchModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * React Native registers the module under NAME, and JS finds it through NativeModules with
     * that same string.
     */
    override fun getName(): String = NAME

    /**
     * Companion members live as long as the class stays loaded, so a module instance created after
     * a JS reload sees the previous instance's MAC, SDK-initialized flag, reconnect preference and
     * OTA progress.
     */
    companion object {
        const val NAME = "S26Watch"
        /**
         * pushContactsToWatch stops adding once this many valid contacts are collected, so the ids
         * it assigns run from 0 to 29.
         */
        const val MAX_WATCH_CONTACTS = 30
        /**
         * Find-phone ringing stops on its own after this long. Each new ring request from the
         * watch restarts the countdown, so ringing lasts 30 s after the most recent request.
         */
        private const val FIND_PHONE_RING_MS = 30_000L
        // Delay before the live ECG workspace is released after a stop.
        private const val LIVE_ECG_RELEASE_MS = 15_000L
        // Collect window for the ECG history list request.
        private const val ECG_HISTORY_LIST_TIMEOUT_MS = 30_000L
        private const val TAG = "S26Watch"

        /**
         * Event names are the contract with JS listeners, which subscribe by these exact strings
         * through NativeEventEmitter.
         */
        private const val EVENT_SPORT_DATA = "S26Watch_onSportData"
        private const val EVENT_HEART_SESSION = "S26Watch_onHeartRateSessionChanged"
        private const val EVENT_ECG_CONTACT = "S26Watch_onEcgContactStatus"
        private const val EVENT_ECG_METRICS = "S26Watch_onEcgMetrics"
        private const val EVENT_ECG_WAVEFORM = "S26Watch_onEcgWaveform"
        private const val EVENT_HEART_RATE_RESULT = "S26Watch_onHeartRateMeasurementResult"

        /**
         * fetchEcgHistoryRecording rejects after 60 s without a waveform payload. Its collect
         * window is opened for 65_000 ms, so the window outlives the timeout by 5 s and is still
         * released by the timeout path.
         */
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

        /**
         * Becomes true only after ensureInitialized has finished the whole init-and-register
         * sequence once in this process.
         */
        fun isSdkReady(): Boolean = sdkInitialized

        // ── OTA tracking (shared across module instances) ──
        @Volatile var otaInProgress = false
        @Volatile var otaFilePath: String? = null
        @Volatile var otaFileName: String? = null
        /**
         * Holds OTA_DOWNLOADING (0) or OTA_TRANSFERRING (1) from startOta, or 2 set by
         * dfuCallback.disconnect. Phase 2 makes progress events report "finalizing", and any phase
         * above 0 makes abortOta drop the BLE link.
         */
        @Volatile var otaPhase = 0
        /**
         * Set just before the download thread starts and cleared by that thread once
         * downloadToFile returns. abortOta interrupts it while it is still set.
         */
        @Volatile var otaDownloadThread: Thread? = null
        /**
         * Reset to false by startOta and set by abortOta. It is polled during the download, after
         * it, again on the main thread before upgradeFirmware, and by the dfuCallback reconnect
         * reports.
         */
        @Volatile var otaCancelled = false

        /**
         * History type passed to healthHistoryData by syncSportHistory. The other history methods
         * pass their type codes inline.
         */
        private const val SPORT_DATA_TYPE = 1325

        /**
         * Values stored in otaPhase. abortOta compares against OTA_DOWNLOADING to decide whether
         * the BLE link needs dropping.
         */
        private const val OTA_DOWNLOADING = 0
        private const val OTA_TRANSFERRING = 1

        /** Display names for the JieLi alarm types. */
        private val JL_TYPE_NAMES = arrayOf("起床", "睡眠", "运动", "吃药", "约会", "聚会", "会议", "闹钟")
        /** Maximum number of JieLi alarm slots. */
        private const val JL_MAX_ALARMS = 5
        /**
         * getJlAlarms waits this long for onAlarmListChange to deliver a list before resolving its
         * promise with null.
         */
        private const val JL_READ_TIMEOUT_MS = 8_000L

        /** Settles setCurrentDial's promise once: the first of the ACK and the read-back wins. */
        internal fun setCurrentDialSettle(
            settled: AtomicBoolean, dialId: Int, fileName: String, promise: Promise, ok: Boolean, how: String,
        ) {
            // setCurrentDial's ACK callback and its delayed read-back share the same
            // AtomicBoolean. Only the first compareAndSet succeeds. Example: an ACK at 1 s settles
            // the promise and the 3 s read-back is skipped. With no ACK, the read-back's verdict
            // resolves it instead.
            if (settled.compareAndSet(false, true)) {
                Log.d(TAG, "setCurrentDial $how id=$dialId file=$fileName -> $ok")
                promise.resolve(ok)
            }
        }
    }

    /**
     * Every timer in the module (state watch, probes, HR debounce, find-phone stop, dial watchdog,
     * ECG timeouts, JieLi alarm timeout) posts here. Their bodies therefore run one at a time on
     * the main thread, which is what keeps the plain Runnable fields consistent.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    /** Number of open data-collection windows; periodic device-info refresh is skipped while > 0. */
    internal val collectWindows = AtomicInteger(0)

    /**
     * Last state name sent as S26Watch_onConnectionStateChange. It is used for de-duplication, to
     * suppress connected→connecting, and as the gate of the liveness-probe and device-info loops.
     * connect and disconnect reset it to null so the next poll emits again.
     */
    @Volatile
    private var lastEmittedState: String? = null
    /**
     * Handles kept only so the pending posts can be removed with removeCallbacks. A null handle
     * means that loop is not scheduled.
     */
    private var stateWatchRunnable: Runnable? = null
    private var deviceInfoRunnable: Runnable? = null
    /**
     * The state watch polls every second while connected or connecting, and every 3 s in any other
     * state.
     */
    private val stateWatchIntervalConnectingMs = 1000L
    private val stateWatchIntervalConnectedMs = 1000L
    private val stateWatchIntervalIdleMs = 3000L
    /**
     * Period of the device-info refresh loop while connected. Each tick calls getDeviceInfo unless
     * a collect window is open.
     */
    private val deviceInfoIntervalMs = 5000L

    /** Periodic probe while the state is "connecting". */
    private var livenessProbeRunnable: Runnable? = null
    /**
     * Liveness probes run every 5 s after an initial 3 s delay, and only while the emitted state
     * is "connecting".
     */
    private val livenessProbeIntervalMs = 5000L

    /** Pending timeout that ends the heart-rate session. */
    private var hrSessionDebounceRunnable: Runnable? = null

    /** Quiet time after the last reading before the session is reported as ended. */
    private val hrSessionDebounceMs: Long = 5_000L

    /**
     * Inclusive lower bound for a heart rate treated as real. Live readings below it produce
     * S26Watch_onHeartRateNoSignal, and history and ECG values below it are dropped.
     */
    private val minValidBpm = 35

    /**
     * Inclusive upper bound. Example: 211 is rejected and 210 accepted, both for live readings and
     * for the history, ECG and sport checks.
     */
    private val maxValidBpm = 210

    /**
     * Together with ecgLibAvailable this caches a single loadLibrary attempt. Once checked, a
     * failed load is not retried by this instance.
     */
    @Volatile private var ecgLibChecked = false
    @Volatile private var ecgLibAvailable = false

    /**
     * Both find-phone runnables are created and removed on the main thread.
     * stopFindPhoneRingInternal removes them and clears these fields.
     */
    private var findPhoneKeepaliveRunnable: Runnable? = null
    /**
     * Non-null exactly while a find-phone ring started by this module is playing.
     * startFindPhoneRing uses it to avoid stacking a second ringtone and vibration.
     */
    @Volatile internal var findPhoneRingtone: Ringtone? = null
    private var findPhoneStopRunnable: Runnable? = null

    /**
     * Set by abortDialInstall and cleared at the start of each install. installDialFromUrl checks
     * it on the main thread after the download, before any transfer begins.
     */
    @Volatile internal var dialInstallCancelled = false
    // Dial file currently being installed on the watch; deleted once the
    // install finishes (success or failure).
    @Volatile private var dialInstallFile: File? = null
    /**
     * Rejects a second installDialFromUrl while one runs. The watchdog fires its timeout only
     * while this is true, and finishDialInstall clears it.
     */
    @Volatile private var dialInstallInProgress = false
    /**
     * At most one watchdog is pending. Each dialWatchdogPing replaces it and dialWatchdogCancel
     * removes it.
     */
    @Volatile private var dialWatchdog: Runnable? = null

    /** Tracks the JL alarms list version for AlarmBean.version on writes. */
    @Volatile private var jlAlarmListVersion = 0
    /**
     * The promise of the single outstanding JieLi alarm read, guarded by jlAlarmLock.
     * settleJlAlarmRead takes and clears it, so it is resolved at most once.
     */
    private var jlAlarmReadPromise: Promise? = null
    /**
     * Timeout that settles the pending alarm read with null. It is removed whenever the read
     * settles by another route.
     */
    private var jlAlarmReadTimeout: Runnable? = null
    /** 杰理 RTC 操作入口，首次使用时懒加载。 */
    @Volatile private var jlRtcOp: RTCOpImpl? = null

    /**
     * Guards registerBtStateReceiver against double registration. It is reset when registration
     * fails and in invalidate after unregistering.
     */
    @Volatile private var btStateReceiverRegistered = false
    /** Whether the SDK's listeners are this instance's. */
    @Volatile private var listenersRegistered = false

    // Scan completion guard
    private var scanCompleteRunnable: Runnable? = null

    /**
     * reconnectDevice needs a listener, but state changes are taken from globalConnectListener and
     * the polling watch, so this one ignores its code.
     */
    private val connectNoOpListener = BleConnectResponse { _ -> }

    /**
     * Prefers the SDK's live connected device and caches any non-empty address it gets. When the
     * SDK throws or reports nothing, it falls back to the cached MAC. It returns null only when
     * both are null or empty.
     */
    private fun connectedMac(): String? {
        val addr = try { YCBTClient.getConnectedDevice()?.address } catch (_: Throwable) { null }
        if (!addr.isNullOrEmpty()) {
            lastConnectedMac = addr
            return addr
        }
        val cached = lastConnectedMac
        return if (!cached.isNullOrEmpty()) cached else null
    }

    /**
     * Global SDK connection-state listener: remembers the MAC once connected and
     * forwards the mapped state to JS.
     */
    private val globalConnectListener = BleConnectResponse { code ->
        val mapped = mapState(code)
        // Logs the raw SDK code next to its mapped name, since several codes map to the same name.
        Log.d(TAG, "global state change: code=$code -> $mapped")
        // The call is made for its side effect of caching the MAC while the SDK can still report
        // it.
        if (mapped == "connected") connectedMac()
        // Goes through the same de-duplication and connected→connecting filter as the polling
        // watch, so a push and a poll reporting the same state emit only once.
        emitStateIfChanged(mapped)
    }

    /**
     * Dispatches real-time data by the SDK's numeric data type. A type not listed is ignored, and
     * a null map is dropped before dispatch.
     */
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

    /**
     * Only successful (code 0) device-initiated messages with a numeric dataType are handled. Any
     * other message is dropped silently.
     */
    private val deviceToAppListener = BleDeviceToAppDataResponse { code, hashMap ->
        if (code != 0 || hashMap == null) return@BleDeviceToAppDataResponse
        val dataType = (hashMap["dataType"] as? Number)?.toInt() ?: return@BleDeviceToAppDataResponse
        Log.d(TAG, "deviceToApp dataType=$dataType map=$hashMap")
        when (dataType) {
            1024 -> handleFindMobile(hashMap)
            1027 -> handleCameraControl(hashMap)
            // These two watch notifications carry no payload to JS. The listener only learns that
            // the event happened.
            1035 -> sendEvent("S26Watch_onWatchEcgEnded", null)
            1040 -> sendEvent("S26Watch_onWatchBpMeasured", null)
            1037 -> handleDialSwitch(hashMap)
            1038 -> handleMeasurementResult(hashMap)
        }
    }

    /** Bumped on each ECG start so a pending release from an earlier run is ignored. */
    private val liveEcgGeneration = AtomicInteger(0)
    /**
     * A single worker decodes downloaded ECG recordings one at a time, in submission order, off
     * the BLE callback thread.
     */
    private val ecgHistoryExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Callbacks from YCBTClient.upgradeFirmware. Outcomes that end the upgrade call finishOta
     * before emitting, so otaInProgress is already false when JS sees the event.
     */
    private val dfuCallback = object : DfuCallBack {
        // Example: on JieLi a raw p of 4550 becomes 45. On other devices p is used as is. Either
        // value is then clamped to 0..100.
        override fun progress(p: Int) {
            // JieLi reports progress scaled by 100
            val percent = if (YCBTClient.isJieLi()) p / 100 else p
            // otaPhase 2 is set by disconnect() after the transfer. Progress arriving later is
            // reported as "finalizing" rather than "transferring".
            val phase = if (otaPhase == 2) "finalizing" else "transferring"
            emitOtaEvent(phase, percent.coerceIn(0, 100))
        }

        override fun success() {
            Log.d(TAG, "OTA success")
            finishOta()
            emitOtaEvent("completed", 100)
        }

        override fun failed(msg: String?) {
            Log.w(TAG, "OTA failed: $msg")
            // This message returns before finishOta and emits nothing, so otaInProgress stays true
            // and a later callback decides the outcome.
            if (msg == "reconnect failed") return
            finishOta()
            emitOtaEvent("error", 0, msg ?: "upgrade failed")
        }

        override fun disconnect() {
            Log.d(TAG, "OTA disconnect (phase=$otaPhase)")
            // Ignored once abortOta has set otaCancelled, so an abort's own BLE disconnect is not
            // reported as reconnecting.
            if (otaInProgress && !otaCancelled) {
                // Moves the OTA into phase 2, which relabels any following progress events as
                // "finalizing".
                otaPhase = 2
                emitOtaEvent("reconnecting", 0)
            }
        }

        override fun onNeedReconnect(address: String?, isNewAdv: Boolean) {
            Log.d(TAG, "OTA onNeedReconnect address=$address isNewAdv=$isNewAdv")
            if (otaInProgress && !otaCancelled) {
                emitOtaEvent("reconnecting", 0)
            }
        }

        override fun connecting() {
            Log.d(TAG, "OTA connecting")
            // Unlike disconnect and onNeedReconnect, this report is sent without checking
            // otaInProgress or otaCancelled.
            emitOtaEvent("reconnecting", 0)
        }

        override fun connected() {
            Log.d(TAG, "OTA connected")
        }

        // The device already runs the offered firmware. The OTA ends and JS receives "upToDate"
        // with progress 0.
        override fun latest() {
            Log.d(TAG, "OTA latest — already up to date")
            finishOta()
            emitOtaEvent("upToDate", 0)
        }

        // Ends the OTA like failed(), but without failed()'s "reconnect failed" exception. A null
        // message becomes "upgrade error".
        override fun error(msg: String?) {
            Log.w(TAG, "OTA error: $msg")
            finishOta()
            emitOtaEvent("error", 0, msg ?: "upgrade error")
        }
    }

    /**
     * Last alarm list pushed by onAlarmListChange, replaced as a whole each time. addAlarm
     * searches it for free slots and modifyAlarm and deleteAlarm search it by time. It stays empty
     * until a list has arrived.
     */
    @Volatile private var jlAlarms: List<AlarmBean> = emptyList()
    /**
     * Guards the one-time creation of jlRtcOp and the listener registration, and the pending
     * alarm read with its timeout.
     */
    private val jlAlarmLock = Any()

    /** RCSP 事件监听，随 RTC 单例一并注册到 WatchManager。 */
    private val jlRcspListener = object : OnRcspEventListener() {
        // A null info clears the cached list and resets the version to 0, which later writes then
        // send as AlarmBean.version.
        override fun onAlarmListChange(device: BluetoothDevice?, info: AlarmListInfo?) {
            jlAlarms = info?.alarmBeans ?: emptyList()
            jlAlarmListVersion = info?.version ?: 0
            Log.d(TAG, "onAlarmListChange v=$jlAlarmListVersion count=${jlAlarms.size}")
            // Settling is posted to the main thread. A list change that arrives with no read
            // pending finds no promise and does nothing more.
            mainHandler.post { settleJlAlarmRead(true) }
        }
    }

    /**
     * Reacts to the phone's Bluetooth adapter turning off or on. It is registered once per
     * instance from ensureInitialized.
     */
    private val btStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Int.MIN_VALUE is the default for a missing extra and matches none of the branches
            // below, so such intents are ignored.
            val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
            when (state) {
                // Both the turning-off and the off broadcast stop scanning and drop the link. Each
                // call is wrapped so an SDK exception cannot escape the receiver.
                BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF -> {
                    Log.d(TAG, "adapter off — parking SDK reconnect")
                    try { YCBTClient.stopScanBle() } catch (_: Throwable) {}
                    try { YCBTClient.disconnectBle() } catch (_: Throwable) {}
                }
                // On power-on, a reconnect to the remembered MAC is scheduled after a grace period
                // rather than started at once.
                BluetoothAdapter.STATE_ON -> scheduleAdapterOnReconnect()
            }
        }
    }

    /**
     * Emits only real transitions. Example: after "connected" has been emitted, a poll that maps
     * to "connecting" is dropped and lastEmittedState stays "connected". A later "disconnected" is
     * emitted and then allows "connecting" again.
     */
    private fun emitStateIfChanged(state: String) {
        if (state == lastEmittedState) return
        // Ignore a drop from connected back to connecting.
        if (lastEmittedState == "connected" && state == "connecting") return
        lastEmittedState = state
        val params = Arguments.createMap()
        params.putString("state", state)
        sendEvent("S26Watch_onConnectionStateChange", params)
    }

    /** Maps the current adapter/SDK state; "unknown" if the query throws. */
    private fun currentMappedState(): String {
        // The adapter check comes first, so a powered-off adapter reports "bluetoothOff" whatever
        // the SDK says. Before SDK init, mapState(3) yields "disconnected" without calling the
        // SDK.
        return try {
            if (!isBluetoothActuallyOn()) "bluetoothOff"
            else if (sdkInitialized) mapState(YCBTClient.connectState())
            else mapState(3)
        } catch (_: Throwable) { "unknown" }
    }

    /**
     * removeCallbacks cancels the pending post. Clearing the handle lets startStateWatch schedule
     * a fresh loop.
     */
    private fun stopStateWatch() {
        stateWatchRunnable?.let { mainHandler.removeCallbacks(it) }
        stateWatchRunnable = null
    }

    /**
     * Clearing the handle matters because ensureDeviceInfoRefresh returns early while it is
     * non-null.
     */
    private fun stopDeviceInfoRefresh() {
        deviceInfoRunnable?.let { mainHandler.removeCallbacks(it) }
        deviceInfoRunnable = null
    }

    /**
     * Same reason: ensureLivenessProbe treats a non-null handle as "already running".
     */
    private fun stopLivenessProbe() {
        livenessProbeRunnable?.let { mainHandler.removeCallbacks(it) }
        livenessProbeRunnable = null
    }

    /**
     * Returns at once if a probe is already scheduled. The probe ends itself once the emitted
     * state leaves "connecting". A successful getDeviceInfo inside refreshDeviceInfoInternal emits
     * "connected", which is how the probe promotes a link the SDK still reports as connecting.
     */
    private fun ensureLivenessProbe() {
        if (livenessProbeRunnable != null) return
        val probe = object : Runnable {
            override fun run() {
                if (lastEmittedState != "connecting") {
                    livenessProbeRunnable = null
                    return
                }
                // Skip the probe while a collection window is open.
                if (collectWindows.get() == 0) {
                    refreshDeviceInfoInternal(null)
                }
                // The probe reschedules itself each run, even when a collection window made it
                // skip the query.
                mainHandler.postDelayed(this, livenessProbeIntervalMs)
            }
        }
        livenessProbeRunnable = probe
        mainHandler.postDelayed(probe, 3000L)
    }

    /**
     * Restarting replaces any running watch. The first tick runs after 1 s, and every tick
     * reschedules itself with an interval chosen from the state it just saw.
     */
    private fun startStateWatch() {
        stopStateWatch()
        val runnable = object : Runnable {
            override fun run() {
                val mapped = currentMappedState()
                emitStateIfChanged(mapped)
                // The last emitted state drives the watchers, falling back to the freshly mapped one.
                val watchState = lastEmittedState ?: mapped
                // Exactly one of the two helper loops runs: device-info refresh when connected,
                // liveness probe when connecting, neither otherwise.
                if (watchState == "connected") {
                    stopLivenessProbe()
                    ensureDeviceInfoRefresh()
                } else if (watchState == "connecting") {
                    stopDeviceInfoRefresh()
                    ensureLivenessProbe()
                } else {
                    stopDeviceInfoRefresh()
                    stopLivenessProbe()
                }
                val delay = when (watchState) {
                    "connected" -> stateWatchIntervalConnectedMs
                    "connecting" -> stateWatchIntervalConnectingMs
                    else -> stateWatchIntervalIdleMs
                }
                mainHandler.postDelayed(this, delay)
            }
        }
        stateWatchRunnable = runnable
        mainHandler.postDelayed(runnable, stateWatchIntervalConnectingMs)
    }

    /**
     * Returns at once if a refresh loop is already scheduled. The loop ends itself the first time
     * the emitted state is not "connected", which clears the handle for the next start.
     */
    private fun ensureDeviceInfoRefresh() {
        if (deviceInfoRunnable != null) return
        val runnable = object : Runnable {
            override fun run() {
                if (lastEmittedState != "connected") {
                    deviceInfoRunnable = null
                    return
                }
                // While a history collect window is open, the getDeviceInfo query is skipped, but
                // the loop keeps its 5 s schedule.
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

    /**
     * A missing adapter, a disabled one, or an exception (such as a missing permission) all count
     * as off.
     */
    private fun isBluetoothActuallyOn(): Boolean {
        return try {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            adapter?.isEnabled == true
        } catch (_: Exception) { false }
    }

    /**
     * Emission failures, such as a JS context not yet ready, are logged and swallowed, so callers
     * never see an exception from here. A null params sends the event without a payload.
     */
    private fun sendEvent(eventName: String, params: WritableMap?) {
        try {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, params)
        } catch (e: Exception) {
            Log.w(TAG, "sendEvent($eventName) failed – JS not ready?", e)
        }
    }

    /**
     * Fast path without locking once this instance has registered. The synchronized block below
     * repeats the check so two threads cannot register twice.
     */
    private fun ensureInitialized() {
        if (listenersRegistered) return
        // sdkInitialized lives in the companion, so the SDK is initialized once per process. Each
        // module instance registers its own listeners, so after a JS reload the SDK calls the new
        // instance.
        synchronized(Companion) {
            if (listenersRegistered) return
            val ctx = reactContext.applicationContext
            // initClient runs once per process. A second instance, for example after a reload,
            // only adds its own listeners and receiver.
            if (!sdkInitialized) YCBTClient.initClient(ctx, autoReconnect, false)
            YCBTClient.registerBleStateChange(globalConnectListener)
            YCBTClient.appRegisterRealDataCallBack(realDataListener)
            YCBTClient.deviceToApp(deviceToAppListener)
            registerBtStateReceiver(ctx)
            // The flags are set last, so if any step above throws, the next call retries the whole
            // sequence, including registrations that already succeeded.
            listenersRegistered = true
            sdkInitialized = true
            Log.d(TAG, "YCBT SDK initialized (autoReconnect=$autoReconnect)")
        }
    }

    /** React Native tears the module down, as on a JS reload: its loops and receiver stop. */
    override fun invalidate() {
        stopStateWatch()
        stopDeviceInfoRefresh()
        stopLivenessProbe()
        if (btStateReceiverRegistered) {
            try { reactContext.applicationContext.unregisterReceiver(btStateReceiver) } catch (_: Throwable) {}
            // Resetting the flag lets a later ensureInitialized register the receiver again,
            // although this instance's listenersRegistered stays true.
            btStateReceiverRegistered = false
        }
    }

    @ReactMethod
    fun initialize(promise: Promise) {
        try {
            ensureInitialized()
            startStateWatch()
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "initialize failed", e)
            promise.reject("INIT_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun startScan(timeoutSec: Int, promise: Promise) {
        try {
            if (!isBluetoothActuallyOn()) {
                promise.reject("BT_OFF", "Bluetooth is not enabled"); return
            }
            ensureInitialized()
            val timeout = if (timeoutSec <= 0) 10 else timeoutSec

            // Stop a scan that is still running before starting a new one
            val alreadyScanning = try { YCBTClient.isScaning() } catch (e: Throwable) { false }
            // When the SDK is still scanning, it is stopped first and the calling thread pauses
            // 150 ms before the new scan starts.
            if (alreadyScanning) {
                Log.d(TAG, "startScan: SDK already scanning, calling stopScanBle first")
                try { YCBTClient.stopScanBle() } catch (e: Exception) {
                    Log.w(TAG, "stopScanBle (pre-start) threw: ${e.message}")
                }
                Thread.sleep(150)
            }

            YCBTClient.startScanBle(object : BleScanResponse {
                override fun onScanResponse(code: Int, scanDeviceBean: ScanDeviceBean?) {
                    // Results without a bean, or without either a MAC or a device address, are
                    // dropped. A missing name is sent as an empty string.
                    if (scanDeviceBean == null) return
                    val name = scanDeviceBean.deviceName ?: ""
                    val mac = scanDeviceBean.deviceMac ?: scanDeviceBean.device?.address
                    if (mac == null) return
                    Log.d(TAG, "onScanResponse: name='$name' mac=$mac rssi=${scanDeviceBean.deviceRssi}")
                    val params = Arguments.createMap().apply {
                        putString("name", name)
                        putString("mac", mac)
                        putInt("rssi", scanDeviceBean.deviceRssi)
                    }
                    // Each callback becomes one S26Watch_onDeviceFound. This code does not filter
                    // repeats of the same MAC.
                    sendEvent("S26Watch_onDeviceFound", params)
                }
            }, timeout)
            Log.d(TAG, "startScan – timeout=${timeout}s, isScaning=${YCBTClient.isScaning()}")

            // Cancel previous scan-end runnable and schedule a fresh one.
            scanCompleteRunnable?.let { mainHandler.removeCallbacks(it) }
            val doneRunnable = Runnable {
                scanCompleteRunnable = null
                sendEvent("S26Watch_onScanComplete", null)
            }
            scanCompleteRunnable = doneRunnable
            // timeout is in seconds, hence × 1000. Example: 10 posts the completion at 10 000 ms.
            mainHandler.postDelayed(doneRunnable, timeout * 1000L)

            promise.resolve(true)
        } catch (e: Throwable) {
            Log.e(TAG, "startScan failed", e)
            promise.reject("SCAN_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun stopScan(promise: Promise) {
        try {
            YCBTClient.stopScanBle()
            scanCompleteRunnable?.let { mainHandler.removeCallbacks(it) }; scanCompleteRunnable = null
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
            scanCompleteRunnable?.let { mainHandler.removeCallbacks(it) }; scanCompleteRunnable = null
            lastConnectedMac = macAddress
            // With the last state cleared, the next poll emits even an unchanged state, and the
            // connected→connecting filter no longer applies to this attempt.
            lastEmittedState = null
            Log.d(TAG, "connect($macAddress) – calling YCBTClient.reconnectDevice")
            YCBTClient.reconnectDevice(macAddress, connectNoOpListener)
            // The watch restarts here because disconnect stops it and nothing else restarts it.
            startStateWatch()
            promise.resolve(true)
        } catch (e: Throwable) { Log.e(TAG, "connect failed", e); promise.reject("CONNECT_ERROR", e.message, e) }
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

    /**
     * Numbers are returned through toString. Example: 87 gives "87" and 3.5 gives "3.5", which
     * pickIntDeep then turns into null.
     */
    private fun pickStringDeep(map: Map<*, *>, vararg keys: String): String? =
        pickStringDeepImpl(map, 0, keys)

    // Looks up the keys in this map first, then in nested maps up to depth 4.
    private fun pickStringDeepImpl(map: Map<*, *>, depth: Int, keys: Array<out String>): String? {
        // The top-level map is depth 0, so it and maps nested up to four levels below it are
        // searched. At each level every key is tried in order before descending, so a shallow
        // later key beats a deeper earlier one.
        if (depth > 4) return null
        // Keys are tried in the order given. An empty string is skipped, so a later key or a
        // nested map can still supply the value.
        for (k in keys) {
            val direct = map[k]
            if (direct is String && direct.isNotEmpty()) return direct
            if (direct is Number) return direct.toString()
        }
        // Only Map values are searched. Lists are not descended. Example: keys
        // (deviceBatteryValue, battery) on {deviceBatteryValue: "", info: {battery: "80"}} returns
        // "80" from the nested map.
        for ((_, v) in map) {
            if (v is Map<*, *>) { pickStringDeepImpl(v, depth + 1, keys)?.let { return it } }
        }
        return null
    }

    // ── Device info and battery ───────────────────────────────────────────
    @ReactMethod
    fun requestDeviceInfo(promise: Promise) {
        // Same query as the periodic refresh, but it settles the given promise.
        refreshDeviceInfoInternal(promise)
    }

    /**
     * Called with a promise from requestDeviceInfo and with null from the periodic loops. A
     * successful reply also promotes the state to "connected" and starts the device-info refresh,
     * which is how the liveness probe confirms a connection.
     */
    private fun refreshDeviceInfoInternal(promise: Promise? = null) {
        try {
            ensureInitialized()
            YCBTClient.getDeviceInfo { code, _, map ->
                Log.d(TAG, "getDeviceInfo code=$code map=$map")
                if (code == 0 && map != null) {
                    if (lastEmittedState != "connected") {
                        Log.d(TAG, "Promoting to connected via getDeviceInfo success")
                        emitStateIfChanged("connected")
                        stopLivenessProbe()
                        ensureDeviceInfoRefresh()
                    }

                    // Several candidate keys are tried because the SDK's map may carry any of
                    // these spellings at any nesting depth.
                    val version = pickStringDeep(map, "deviceVersion", "firmware", "version")
                    val batStr = pickStringDeep(map, "deviceBatteryValue", "battery", "batteryValue")
                    // A missing or non-integer battery becomes -1, which suppresses the battery
                    // event below.
                    val batValue = batStr?.toIntOrNull() ?: -1
                    val chargeStr = pickStringDeep(map, "deviceBatteryState", "batteryState", "chargeState")
                    val chargeState = chargeStr?.toIntOrNull() ?: 0
                    // Only charge states 2 and 3 count as charging. A missing or unparsable state
                    // becomes 0 and counts as not charging.
                    val charging = chargeState == 2 || chargeState == 3
                    val mac = lastConnectedMac ?: ""

                    // Device-info and battery events are sent independently. A reply with a
                    // battery value but no version sends only the battery event.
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
                    // Success resolves true after the events are sent. A non-zero code or a null
                    // map resolves false rather than rejecting.
                    promise?.resolve(true)
                } else {
                    promise?.resolve(false)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "requestDeviceInfo failed", e)
            promise?.reject("DEVICE_INFO_ERROR", e.message, e)
        }
    }

    // ── Shutdown / factory reset ──────────────────────────────────────────
    @ReactMethod
    fun shutdown(promise: Promise) {
        // Resolves with whether the watch acknowledged with code 0. The argument 1 is passed to
        // the SDK as is.
        try {
            ensureInitialized()
            YCBTClient.appShutDown(1) { code, _, _ ->
                Log.d(TAG, "shutdown code=$code")
                promise.resolve(code == 0)
            }
        } catch (e: Exception) {
            Log.e(TAG, "shutdown failed", e)
            promise.reject("SHUTDOWN_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun factoryReset(promise: Promise) {
        // Resolves true as soon as the request is issued. The callback only logs, because the
        // watch may not reply.
        try {
            ensureInitialized()
            YCBTClient.settingRestoreFactory { code, _, _ ->
                Log.d(TAG, "factoryReset code=$code (device may not reply)")
            }
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "factoryReset failed", e)
            promise.reject("FACTORY_RESET_ERROR", e.message, e)
        }
    }

    /**
     * A byte payload of 4 or more bytes becomes a little-endian dialId. Example: 63 02 00 00 gives
     * 0x263 = 611. Other non-null data is sent as fileName via toString. A shorter byte array or
     * null data sends an empty map.
     */
    private fun handleDialSwitch(map: Map<*, *>) {
        val params = Arguments.createMap()
        val data = map["datas"]
        if (data is ByteArray) {
            if (data.size >= 4) {
                val id = (data[0].toInt() and 0xFF) or
                    ((data[1].toInt() and 0xFF) shl 8) or
                    ((data[2].toInt() and 0xFF) shl 16) or
                    ((data[3].toInt() and 0xFF) shl 24)
                params.putInt("dialId", id)
            }
        } else if (data != null) {
            params.putString("fileName", data.toString())
        }
        sendEvent("S26Watch_onDialChanged", params)
    }

    // ── Find the phone ring ───────────────────────────────────────────────
    private fun handleFindMobile(map: Map<*, *>) {
        val data = map["data"] as? Number
        if (data != null && data.toInt() == 0) {
            stopFindPhoneRingInternal()
            sendEvent("S26Watch_onFindPhone", Arguments.createMap().apply { putString("action", "stop") })
        } else {
            startFindPhoneRing()
            sendEvent("S26Watch_onFindPhone", Arguments.createMap().apply { putString("action", "ring") })
        }
    }

    /**
     * Runs on the main thread. Only the first request creates the ringtone, keepalive and
     * vibration. Repeated requests while ringing only restart the 30 s auto-stop.
     */
    private fun startFindPhoneRing() {
        mainHandler.post {
            try {
                if (findPhoneRingtone == null) {
                    // Falls back from the ringtone URI to the alarm URI. With neither, or if no
                    // Ringtone can be created, it returns before any auto-stop is scheduled.
                    var uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                    if (uri == null) uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    if (uri == null) return@post
                    val ringtone = RingtoneManager.getRingtone(reactContext.applicationContext, uri) ?: return@post
                    // Alarm usage lets the sound play through the alarm stream rather than the
                    // ringer stream.
                    ringtone.audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                    // setLooping exists only from API 28. On older releases the sound plays once
                    // while the vibration keeps repeating.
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
                            // Waveform timings in ms: 0 delay, 600 on, 400 off. Repeat index 0
                            // restarts the pattern from its start until cancel.
                            val pattern = longArrayOf(0, 600, 400)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0))
                            } else {
                                @Suppress("DEPRECATION")
                                vibrator.vibrate(pattern, 0)
                            }
                        }
                    } catch (t: Throwable) { Log.w(TAG, "find-phone vibrate failed", t) }
                }

                // Safety auto-stop after 30s
                findPhoneStopRunnable?.let { mainHandler.removeCallbacks(it) }
                // Stopping after FIND_PHONE_RING_MS goes through the same path as a stop from the
                // watch or JS.
                val stopRunnable = Runnable { stopFindPhoneRingInternal() }
                findPhoneStopRunnable = stopRunnable
                mainHandler.postDelayed(stopRunnable, FIND_PHONE_RING_MS)
            } catch (t: Throwable) { Log.e(TAG, "startFindPhoneRing failed", t) }
        }
    }

    /**
     * Null when the service is absent or the lookup throws, so callers only need a null check.
     */
    private fun vibrator(): Vibrator? = try {
        reactContext.applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    } catch (t: Throwable) { null }

    /**
     * Posted to the main thread so it runs after any start already queued there. With nothing
     * playing, it only clears null fields and cancels an idle vibrator.
     */
    private fun stopFindPhoneRingInternal() {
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
        // Resolves true at once. The actual stop happens in the posted block shortly after.
        stopFindPhoneRingInternal(); promise.resolve(true)
    }

    // ── Camera control ────────────────────────────────────────────────────
    private fun handleCameraControl(map: Map<*, *>) {
        (map["data"] as? Number)?.let {
            sendEvent("S26Watch_onCameraControl", Arguments.createMap().apply { putInt("action", it.toInt()) })
        }
    }

    // ── Live heart rate ──────────────────────────────────────────────────
    private fun handleRealHeart(map: Map<*, *>) {
        (map["heartValue"] as? Number)?.let {
            val hr = it.toInt()
            markHrSessionActive()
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

    // ── Measurement results ──────────────────────────────────────────────────

    private fun handleMeasurementResult(ev: Map<*, *>) {
        // Messages without a numeric measureType are ignored.
        val measureType = (ev["measureType"] as? Number)?.toInt() ?: return
        // Only react to heart-rate measurement results (measureType 0)
        if (measureType != 0) return
        // A missing result becomes -1 and maps to "unknown". Both 0 and 3 map to "cancelled".
        val result = (ev["result"] as? Number)?.toInt() ?: -1
        val outcome = when (result) {
            1 -> "success"
            2 -> "fail"
            3, 0 -> "cancelled"
            else -> "unknown"
        }
        sendEvent(
            EVENT_HEART_RATE_RESULT,
            Arguments.createMap().apply {
                putString("result", outcome)
                putString("mac", lastConnectedMac ?: "")
            },
        )

        // Clear the HR session on any result instead of waiting for the debounce.
        if (hrSessionActive) {
            hrSessionActive = false
            hrSessionSource = null
            hrSessionDebounceRunnable?.let { mainHandler.removeCallbacks(it) }
            hrSessionDebounceRunnable = null
            emitHrSessionChanged(active = false, source = null)
        }
    }

    // ── HR session tracking ──────────────────────────────────────────────────

    private fun markHrSessionActive() {
        // The first reading of a session emits active=true with source "watch". Each reading
        // pushes the end 5 s past itself. Example: readings at 0, 2 and 4 s end the session at 9
        // s.
        if (!hrSessionActive) {
            hrSessionActive = true
            hrSessionSource = "watch"
            emitHrSessionChanged(active = true, source = hrSessionSource)
        }
        // Debounce: reset the "inactive" timer
        hrSessionDebounceRunnable?.let { mainHandler.removeCallbacks(it) }
        val runnable = Runnable {
            hrSessionDebounceRunnable = null
            hrSessionActive = false
            hrSessionSource = null
            emitHrSessionChanged(active = false, source = null)
        }
        hrSessionDebounceRunnable = runnable
        mainHandler.postDelayed(runnable, hrSessionDebounceMs)
    }

    /**
     * The source key is left out when it is null, which is how JS sees an ended session.
     */
    private fun emitHrSessionChanged(active: Boolean, source: String?) {
        sendEvent(
            EVENT_HEART_SESSION,
            Arguments.createMap().apply {
                putBoolean("active", active)
                if (source != null) putString("source", source)
                putString("mac", lastConnectedMac ?: "")
            },
        )
    }

    // ── Heart Rate Auto-Monitoring ───────────────────────────────────────────

    @ReactMethod
    fun setHeartRateAutoMonitor(enabled: Boolean, intervalMinutes: Int, promise: Promise) {
        try {
            ensureInitialized()
            // settingHeartMonitor(type, interval): 0=disable, 0x01=enable
            val type = if (enabled) 0x01 else 0x00
            val interval = intervalMinutes.coerceIn(1, 60)
            YCBTClient.settingHeartMonitor(type, interval) { code, _, _ ->
                Log.d(TAG, "setHeartRateAutoMonitor code=$code mode=$type interval=$interval")
                promise.resolve(code == 0)
            }
        } catch (e: Exception) {
            Log.e(TAG, "setHeartRateAutoMonitor failed", e)
            promise.reject("HR_AUTO_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun getHeartRateAutoMonitor(promise: Promise) {
        try {
            ensureInitialized()
            YCBTClient.getDeviceUserConfig { code, _, dict ->
                if (code == 0 && dict != null) {
                    // Try both spellings of the monitor-type key
                    val type = pickIntDeep(dict, "heartMonitorTye", "heartMonitorType")
                    val interval = pickIntDeep(dict, "heartMonitorInterval")
                    val map = Arguments.createMap().apply {
                        putBoolean("enabled", type == 0x01)
                        putInt("intervalMinutes", interval ?: 0)
                    }
                    promise.resolve(map)
                } else {
                    promise.resolve(null)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getHeartRateAutoMonitor failed", e)
            promise.reject("HR_AUTO_QUERY_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun syncHeartRateHistory(promise: Promise) {
        try {
            ensureInitialized()
            YCBTClient.healthHistoryData(1286) { code, _, dict ->
                if (code != 0) {
                    Log.d(TAG, "syncHeartRateHistory failed: code=$code")
                    promise.reject("HR_SYNC_FAILED", "healthHistoryData code=$code")
                    return@healthHistoryData
                }
                if (dict == null) {
                    promise.resolve(Arguments.createArray())
                    return@healthHistoryData
                }
                val samples = Arguments.createArray()
                val entries = dict["data"] as? List<*>
                if (entries != null) {
                    for (item in entries) {
                        val entry = item as? Map<*, *> ?: continue
                        val timestamp = (entry["heartStartTime"] as? Number)?.toLong() ?: continue
                        val bpm = (entry["heartValue"] as? Number)?.toInt() ?: continue
                        if (bpm in minValidBpm..maxValidBpm) {
                            samples.pushMap(
                                Arguments.createMap().apply {
                                    putDouble("timestamp", timestamp.toDouble())
                                    putInt("bpm", bpm)
                                },
                            )
                        }
                    }
                }
                promise.resolve(samples)
            }
        } catch (e: Exception) {
            Log.e(TAG, "syncHeartRateHistory failed", e)
            promise.reject("HR_SYNC_ERROR", e.message, e)
        }
    }

    // ── Live ECG ownership ───────────────────────────────────────────────────

    private fun claimLiveEcg() {
        liveEcgGeneration.incrementAndGet()
        liveEcgActive = true
    }

    /**
     * The generation is captured now and compared when the delay ends, so only the most recent
     * run's release can clear the flag.
     */
    internal fun releaseLiveEcg(delayMs: Long) {
        val expectedGeneration = liveEcgGeneration.get()
        mainHandler.postDelayed({
            if (liveEcgGeneration.get() == expectedGeneration) {
                liveEcgActive = false
            }
        }, delayMs)
    }

    // ── ECG callbacks ────────────────────────────────────────────────────────

    /** Forwards each incoming batch of numeric waveform samples to JS. */
    private fun handleEcgWaveform(dict: Map<*, *>) {
        val data = dict["data"] as? List<*> ?: return
        val samples = Arguments.createArray()
        for (item in data) {
            val value = (item as? Number) ?: continue
            samples.pushInt(value.toInt())
        }
        if (samples.size() == 0) return
        sendEvent(
            EVENT_ECG_WAVEFORM,
            Arguments.createMap().apply { putArray("samples", samples) },
        )
    }

    /** HRV value, forwarded through `S26Watch_onEcgMetrics` when positive. */
    private fun handleEcgHrv(dict: Map<*, *>) {
        // The value is truncated toward zero after the positivity check. Example: 45.8 is sent as
        // 45 and 0.4 as 0.
        val value = (dict["data"] as? Number)?.toFloat() ?: return
        if (value <= 0f) return
        sendEvent(
            EVENT_ECG_METRICS,
            Arguments.createMap().apply {
                putInt("hrv", value.toInt())
            },
        )
    }

    /** RR interval value, forwarded through `S26Watch_onEcgMetrics` when positive. */
    private fun handleEcgRr(dict: Map<*, *>) {
        // Sent as its own metrics event holding only "rr", so JS merges it with the "hrv" and
        // blood events that share the same name.
        val value = (dict["data"] as? Number)?.toFloat() ?: return
        if (value <= 0f) return
        sendEvent(
            EVENT_ECG_METRICS,
            Arguments.createMap().apply {
                putInt("rr", value.toInt())
            },
        )
    }

    /** Heart rate, blood pressure and HRV; nothing is sent when none of them is valid. */
    private fun handleEcgBlood(dict: Map<*, *>) {
        // Each field is added only when valid: heart in 35..210, SBP, DBP and HRV above 0.
        // Example: {heartValue: 20, bloodSBP: 118} sends only sbp=118.
        val event = Arguments.createMap()
        var hasMetric = false
        val heart = (dict["heartValue"] as? Number)?.toInt()
        if (heart != null && heart in minValidBpm..maxValidBpm) {
            event.putInt("heart", heart)
            hasMetric = true
        }
        val sbp = (dict["bloodSBP"] as? Number)?.toInt()
        if (sbp != null && sbp > 0) {
            event.putInt("sbp", sbp)
            hasMetric = true
        }
        val dbp = (dict["bloodDBP"] as? Number)?.toInt()
        if (dbp != null && dbp > 0) {
            event.putInt("dbp", dbp)
            hasMetric = true
        }
        val hrv = (dict["hrv"] as? Number)?.toInt() ?: 0
        if (hrv > 0) {
            event.putInt("hrv", hrv)
            hasMetric = true
        }
        if (!hasMetric) return
        sendEvent(EVENT_ECG_METRICS, event)
    }

    /**
     * ECG electrode contact status. PPGStatus is forwarded as well, or -1
     * when it is missing.
     */
    private fun handleEcgContact(dict: Map<*, *>) {
        // Without a numeric EcgStatus nothing is sent, even if PPGStatus is present.
        val ecg = (dict["EcgStatus"] as? Number)?.toInt() ?: return
        val ppg = (dict["PPGStatus"] as? Number)?.toInt() ?: -1
        sendEvent(
            EVENT_ECG_CONTACT,
            Arguments.createMap().apply {
                putInt("ecgStatus", ecg)
                putInt("ppgStatus", ppg)
            },
        )
    }

    // ── Sport / real-time step data ──────────────────────────────────────────

    /**
     * Live sport-mode data: heart rate, steps, calories, distance, record time,
     * blood oxygen, respiration rate and VO2max. Nothing is sent when no field
     * is present or valid.
     */
    private fun handleSportData(dict: Map<*, *>) {
        // Heart rate, SpO2, respiration and VO2max need a positive or in-range value. Steps,
        // calories, distance and record time are included whenever numeric, even at 0. Example:
        // {sportsRealSteps: 0} still sends steps=0.
        val event = Arguments.createMap()
        var hasData = false
        val heart = (dict["heartRate"] as? Number)?.toInt() ?: 0
        if (heart in minValidBpm..maxValidBpm) {
            event.putInt("heartRate", heart)
            hasData = true
        }
        (dict["sportsRealSteps"] as? Number)?.let {
            event.putInt("steps", it.toInt())
            hasData = true
        }
        (dict["sportsRealCalories"] as? Number)?.let {
            event.putInt("calories", it.toInt())
            hasData = true
        }
        (dict["sportsRealDistance"] as? Number)?.let {
            event.putInt("distance", it.toInt())
            hasData = true
        }
        (dict["recordTime"] as? Number)?.let {
            event.putInt("recordTime", it.toInt())
            hasData = true
        }
        val bloodOxygen = (dict["bloodOxygen"] as? Number)?.toInt() ?: 0
        if (bloodOxygen > 0) {
            event.putInt("bloodOxygen", bloodOxygen)
            hasData = true
        }
        val respirationRate = (dict["respirationRate"] as? Number)?.toInt() ?: 0
        if (respirationRate > 0) {
            event.putInt("respirationRate", respirationRate)
            hasData = true
        }
        val vo2max = (dict["maximalOxygenIntake"] as? Number)?.toInt() ?: 0
        if (vo2max > 0) {
            event.putInt("maximalOxygenIntake", vo2max)
            hasData = true
        }
        if (!hasData) return
        sendEvent(EVENT_SPORT_DATA, event)
    }

    // ── Lazy ECG native library ───────────────────────────────────────────────

    private fun isEcgNativeLibAvailable(): Boolean {
        // After the first call the cached result is returned. The load itself is attempted only
        // once per module instance.
        if (ecgLibChecked) return ecgLibAvailable
        ecgLibAvailable = try {
            // "EcgAnaly" resolves to libEcgAnaly.so for the running ABI. Any Throwable, including
            // UnsatisfiedLinkError, marks it unavailable.
            System.loadLibrary("EcgAnaly")
            true
        } catch (t: Throwable) {
            Log.e(TAG, "ECG native lib (libEcgAnaly.so) unavailable — ECG disabled", t)
            false
        }
        ecgLibChecked = true
        return ecgLibAvailable
    }

    // ── Wearing hand ──────────────────────────────────────────────────────────

    @ReactMethod
    fun setWearingHand(hand: Int, promise: Promise) {
        // The hand is sent as 1 only for an input of 1. Every other input, negative ones included,
        // sends 0.
        try {
            ensureInitialized()
            // Any value other than 1 is sent as 0
            val handSide = if (hand == 1) 0x01 else 0x00
            YCBTClient.settingHandWear(handSide) { code, _, _ ->
                Log.d(TAG, "setWearingHand code=$code side=$handSide")
                promise.resolve(code == 0)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "setWearingHand failed", t)
            promise.reject("ECG_HAND_ERROR", t.message, t)
        }
    }

    // ── User biometrics ───────────────────────────────────────────────────────

    /** Sends height, weight, sex and age to the watch, clamped to the accepted ranges. */
    @ReactMethod
    fun setUserInfo(heightCm: Int, weightKg: Int, sex: Int, age: Int, promise: Promise) {
        // Example: height 300 → 255, weight 5 → 10, age 0 → 1. Sex is 1 only for an input of 1,
        // otherwise 0.
        try {
            ensureInitialized()
            val h = heightCm.coerceIn(50, 255)
            val w = weightKg.coerceIn(10, 255)
            val s = if (sex == 1) 0x01 else 0x00
            val a = age.coerceIn(1, 150)
            YCBTClient.settingUserInfo(h, w, s, a) { code, _, _ ->
                Log.d(TAG, "setUserInfo code=$code height=$h weight=$w sex=$s age=$a")
                promise.resolve(code == 0)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "setUserInfo failed", t)
            promise.reject("USER_INFO_ERROR", t.message, t)
        }
    }

    // ── Skin colour ───────────────────────────────────────────────────────────

    /** Sets the user's skin colour level on the watch. Levels 0–5 are accepted. */
    @ReactMethod
    fun setSkinColor(level: Int, promise: Promise) {
        // Out-of-range levels reject before the SDK is touched, unlike the setters above that
        // clamp.
        if (level < 0 || level >= 6) {
            promise.reject("SKIN_COLOR_INVALID", "Skin colour level must be 0–5, got $level")
            return
        }
        try {
            ensureInitialized()
            YCBTClient.settingSkin(level) { code, _, _ ->
                Log.d(TAG, "setSkinColor code=$code level=$level")
                promise.resolve(code == 0)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "setSkinColor failed", t)
            promise.reject("SKIN_COLOR_ERROR", t.message, t)
        }
    }

    // ── ECG measurement ───────────────────────────────────────────────────────

    @ReactMethod
    fun startEcgMeasurement(promise: Promise) {
        // Checks the native library first and rejects without claiming ECG ownership. With the
        // library present, ownership is claimed before the start command and is cleared only by
        // stopEcgMeasurement's delayed release.
        try {
            ensureInitialized()
            if (!isEcgNativeLibAvailable()) {
                promise.reject(
                    "ECG_UNAVAILABLE",
                    "ECG algorithm library (libEcgAnaly.so) is not bundled for this ABI",
                )
                return
            }
            claimLiveEcg()

            Log.d(TAG, "startEcgMeasurement: invoking appEcgTestStart")
            YCBTClient.appEcgTestStart { code, _, _ ->
                Log.d(TAG, "startEcgMeasurement code=$code")
                promise.resolve(code == 0)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "startEcgMeasurement failed", t)
            promise.reject("ECG_START_ERROR", t.message, t)
        }
    }

    /** True while a live ECG measurement uses the ECG algorithm. */
    @Volatile
    private var liveEcgActive = false

    /** Ends the live ECG measurement on the watch. */
    @ReactMethod
    fun stopEcgMeasurement(promise: Promise) {
        // The release is scheduled before the end command, so history fetches stay blocked with
        // ECG_BUSY for LIVE_ECG_RELEASE_MS after a stop.
        try {
            ensureInitialized()
            releaseLiveEcg(LIVE_ECG_RELEASE_MS)
            YCBTClient.appEcgTestEnd { code, _, _ ->
                Log.d(TAG, "stopEcgMeasurement code=$code")
                promise.resolve(code == 0)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "stopEcgMeasurement failed", t)
            promise.reject("ECG_STOP_ERROR", t.message, t)
        }
    }

    /** Resolves the algorithm's verdict for the last ECG recording, or null without the ECG library. */
    @ReactMethod
    fun getEcgDiagnosis(promise: Promise) {
        // Without the ECG library it resolves null rather than rejecting, so JS can treat "no
        // diagnosis" uniformly.
        try {
            ensureInitialized()
            if (!isEcgNativeLibAvailable()) {
                promise.resolve(null)
                return
            }
            readAiDiagnosis(EcgDiagnosisCallback(promise, this))
        } catch (t: Throwable) {
            Log.e(TAG, "getEcgDiagnosis failed", t)
            promise.reject("ECG_DIAGNOSIS_ERROR", t.message, t)
        }
    }

    /**
     * Reads AITools' AI diagnosis together with the HRV and RRI heart rate values.
     * `null` means the vendor has no result. A failing getHRV()/getHeart() call
     * loses only its own field.
     */
    private fun readAiDiagnosis(done: (WritableMap?) -> Unit) {
        // Heart is truncated to Int. HRV and the RRI heart rate are included only when above 0, so
        // a failed getter, which yields 0, simply omits its key.
        AITools.getInstance().getAIDiagnosisResult { bean ->
            if (bean == null) {
                done(null)
                return@getAIDiagnosisResult
            }
            val hrv = try {
                AITools.getInstance().hrv
            } catch (t: Throwable) {
                Log.w(TAG, "AITools.getHRV() failed", t)
                0
            }
            val heartRri = try {
                AITools.getInstance().heart
            } catch (t: Throwable) {
                Log.w(TAG, "AITools.getHeart() failed", t)
                0
            }
            Log.d(
                TAG,
                "readAiDiagnosis heart=${bean.heart.toInt()} heartRri=$heartRri hrv=$hrv " +
                    "qrsType=${bean.qrstype} afib=${bean.is_atrial_fibrillation}",
            )
            val data: WritableMap = Arguments.createMap()
            data.putInt("heart", bean.heart.toInt())
            data.putInt("qrsType", bean.qrstype)
            data.putBoolean("isAfib", bean.is_atrial_fibrillation)
            if (hrv > 0) data.putInt("hrv", hrv)
            if (heartRri > 0) data.putInt("heartRri", heartRri)
            done(data)
        }
    }
    /**
     * Opens a collect window and schedules its release after [maxMs]. Callers run
     * the returned closure from every terminal path; it releases only once.
     */
    private fun beginCollectWindow(maxMs: Long): () -> Unit {
        // The counter rises now. The closure is both posted for maxMs and returned, so the window
        // ends at the earlier of the caller's call and the timer. The periodic refresh and
        // liveness probe skip getDeviceInfo while the count is above 0.
        collectWindows.incrementAndGet()
        val endSafely = BeginCollectWindowRelease(AtomicBoolean(false), this)
        mainHandler.postDelayed({ endSafely() }, maxMs)
        return endSafely
    }

    /** Lists the recordings the band stored itself. */
    @ReactMethod
    fun listEcgHistory(promise: Promise) {
        // The window keeps periodic getDeviceInfo traffic off the link while the list is
        // collected. It is released by the callback, by an exception, or after 30 s.
        var endListWindow: (() -> Unit)? = null
        try {
            ensureInitialized()
            endListWindow = beginCollectWindow(ECG_HISTORY_LIST_TIMEOUT_MS)
            YCBTClient.collectEcgList { code, _, data ->
                endListWindow?.invoke() // if the callback arrives at all, release here
                if (code != 0) {
                    Log.d(TAG, "listEcgHistory failed: code=$code")
                    promise.reject("ECG_HISTORY_LIST_FAILED", "collectEcgList code=$code")
                    return@collectEcgList
                }
                val result: WritableArray = Arguments.createArray()
                val entries = data?.get("data") as? List<*>
                Log.d(TAG, "listEcgHistory entries=${entries?.size ?: 0}")
                entries?.forEach { raw ->
                    val entry = raw as? Map<*, *> ?: return@forEach
                    Log.d(TAG, "listEcgHistory raw entry: $entry")
                    // Entries need a numeric collectSN and a positive start time. collectStartTime
                    // is preferred and collectSendTime is the fallback. Example: start 0 with send
                    // 5000 uses 5000; both 0 skips the entry.
                    val index = (entry["collectSN"] as? Number)?.toInt() ?: return@forEach
                    val startedAt = (entry["collectStartTime"] as? Number)?.toLong()
                        ?.takeIf { it > 0 }
                        ?: (entry["collectSendTime"] as? Number)?.toLong()?.takeIf { it > 0 }
                        ?: return@forEach
                    val item = Arguments.createMap()
                    item.putInt("index", index)
                    item.putDouble("startTime", startedAt.toDouble())
                    // Missing sample rate, total length and digit count are reported as 0 rather
                    // than dropping the entry.
                    item.putInt(
                        "sampleRate",
                        (entry["samplingRate"] as? Number)?.toInt() ?: 0,
                    )
                    item.putInt("totalBytes", (entry["collectTotalLen"] as? Number)?.toInt() ?: 0)
                    item.putInt("digits", (entry["collectDigits"] as? Number)?.toInt() ?: 0)
                    result.pushMap(item)
                }
                promise.resolve(result)
            }
        } catch (t: Throwable) {
            endListWindow?.invoke()
            Log.e(TAG, "listEcgHistory failed", t)
            promise.reject("ECG_HISTORY_LIST_ERROR", t.message, t)
        }
    }

    /** Downloads one stored recording and decodes it into a waveform. */
    @ReactMethod
    fun fetchEcgHistoryRecording(index: Int, promise: Promise) {
        // A single settled flag arbitrates among the timeout, an SDK failure and the arrival of
        // the payload, so the promise is settled once. The window (65 s) is held longer than the
        // timeout (60 s).
        var endWindow: (() -> Unit)? = null
        try {
            ensureInitialized()
            if (!isEcgNativeLibAvailable()) {
                promise.reject("ECG_UNAVAILABLE", "ECG algorithm library (libEcgAnaly.so) is not bundled for this ABI")
                return
            }
            // Rejects while a live ECG holds the algorithm, which includes the 15 s after a stop.
            if (liveEcgActive) {
                promise.reject("ECG_BUSY", "A live ECG measurement is using the ECG algorithm")
                return
            }
            val settled = AtomicBoolean(false)
            val onTimeout = Runnable {
                if (!settled.compareAndSet(false, true)) {
                    return@Runnable
                }
                // endWindow is assigned after this Runnable is built but before it can run, so the
                // timeout sees the closure.
                endWindow?.invoke()
                Log.w(TAG, "fetchEcgHistoryRecording index=$index timed out")
                promise.reject("ECG_HISTORY_TIMEOUT", "collectEcgDataWithIndex timed out")
            }
            endWindow = beginCollectWindow(65_000L)
            mainHandler.postDelayed(onTimeout, ECG_HISTORY_TIMEOUT_MS)
            // The callback may fire many times with progress. Only a non-zero code or a payload
            // with code 0 and a ByteArray ends the wait.
            YCBTClient.collectEcgDataWithIndex(index) { code, progress, data ->
                if (settled.get()) return@collectEcgDataWithIndex
                // Native failures are terminal. Progress without a waveform payload
                // keeps waiting until the timeout.
                if (code != 0) {
                    if (settled.compareAndSet(false, true)) {
                        mainHandler.removeCallbacks(onTimeout)
                        endWindow?.invoke()
                        Log.d(TAG, "fetchEcgHistoryRecording index=$index failed: code=$code")
                        promise.reject("ECG_HISTORY_FETCH_FAILED", "collectEcgDataWithIndex code=$code")
                    }
                    return@collectEcgDataWithIndex
                }
                // A payload whose own "code" is not 0 is treated like progress, not as failure,
                // and waiting continues.
                val dataCode = (data?.get("code") as? Number)?.toInt()
                val bytes = if (dataCode == 0) data?.get("data") as? ByteArray else null
                if (bytes == null) {
                    // No waveform bytes yet; log the progress and keep waiting.
                    Log.d(
                        TAG,
                        "fetchEcgHistoryRecording index=$index progress=$progress keys=${data?.keys}",
                    )
                    return@collectEcgDataWithIndex
                }
                if (!settled.compareAndSet(false, true)) return@collectEcgDataWithIndex
                mainHandler.removeCallbacks(onTimeout)
                // Releasing before the decode lets periodic device-info queries resume while the
                // recording is decoded.
                endWindow?.invoke() // download complete; release before the decode worker
                ecgHistoryExecutor.execute {
                    decodeEcgRecording(index, bytes, promise)
                }
            }
        } catch (t: Throwable) {
            endWindow?.invoke()
            Log.e(TAG, "fetchEcgHistoryRecording failed", t)
            promise.reject("ECG_HISTORY_FETCH_ERROR", t.message, t)
        }
    }

    /**
     * Runs on ecgHistoryExecutor. Samples are filtered through AITools, collected as Ints and
     * handed with the promise to readAiDiagnosis. Min and max feed only the log.
     */
    private fun decodeEcgRecording(index: Int, bytes: ByteArray, promise: Promise) {
        try {
            if (liveEcgActive) {
                // Do not poison the live ECG algorithm workspace if a new measurement
                // started while the BLE download was in flight.
                promise.reject("ECG_BUSY", "A live ECG measurement is using the ECG algorithm")
                return
            }
            // A null result from the filter gives an empty sample list instead of failing.
            val map = AITools.getInstance().ecgRealWaveFilteringMap(bytes)
            val values = map?.get("data") as? List<*> ?: emptyList<Any?>()
            val samples = Arguments.createArray()
            var count = 0
            var min = Int.MAX_VALUE
            var max = Int.MIN_VALUE
            values.forEach { value ->
                val sample = (value as? Number)?.toInt() ?: return@forEach
                samples.pushInt(sample)
                count++
                min = minOf(min, sample)
                max = maxOf(max, sample)
            }
            val original = map?.get("originalData") as? List<*>
            Log.d(
                TAG,
                "fetchEcgHistoryRecording index=$index bytes=${bytes.size} " +
                    "samples=$count original=${original?.size ?: -1} " +
                    "min=${if (count <= 0) 0 else min} max=${if (count > 0) max else 0}",
            )
            readAiDiagnosis(DecodeEcgRecording(promise, samples))
        } catch (t: Throwable) {
            Log.e(TAG, "decodeEcgRecording index=$index failed", t)
            promise.reject("ECG_HISTORY_DECODE_ERROR", t.message, t)
        }
    }

    /** Enables or disables the watch's global raise-to-wake screen setting. */
    @ReactMethod
    fun setRaiseToWake(enabled: Boolean, promise: Promise) {
        try {
            ensureInitialized()
            // The global setting is sent as 1 or 0. The promise reports whether the watch answered
            // with code 0.
            YCBTClient.settingRaiseScreen(if (enabled) 1 else 0) { code, _, _ ->
                Log.d(TAG, "setRaiseToWake enabled=$enabled code=$code")
                promise.resolve(code == 0)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "setRaiseToWake failed", t)
            promise.reject("RAISE_WAKE_ERROR", t.message, t)
        }
    }

    @ReactMethod
    fun setTemperatureMonitor(enabled: Boolean, intervalMinutes: Int, promise: Promise) {
        try {
            ensureInitialized()
            // Temperature and SpO2 take a Boolean switch. Both clamp the interval to 1..60
            // minutes, as the heart-rate monitor does.
            val interval = intervalMinutes.coerceIn(1, 60)
            YCBTClient.settingTemperatureMonitor(enabled, interval) { code, _, _ ->
                Log.d(TAG, "setTemperatureMonitor code=$code enabled=$enabled interval=$interval")
                promise.resolve(code == 0)
            }
        } catch (t: Exception) {
            Log.e(TAG, "setTemperatureMonitor failed", t)
            promise.reject("TEMP_MONITOR_ERROR", t.message, t)
        }
    }

    @ReactMethod
    fun setBloodOxygenMonitor(enabled: Boolean, intervalMinutes: Int, promise: Promise) {
        try {
            ensureInitialized()
            // Same clamp as the other monitors. Example: 0 becomes 1 minute.
            val interval = intervalMinutes.coerceIn(1, 60)
            YCBTClient.settingBloodOxygenModeMonitor(enabled, interval) { code, _, _ ->
                Log.d(TAG, "setBloodOxygenMonitor code=$code enabled=$enabled interval=$interval")
                promise.resolve(code == 0)
            }
        } catch (t: Exception) {
            Log.e(TAG, "setBloodOxygenMonitor failed", t)
            promise.reject("SPO2_MONITOR_ERROR", t.message, t)
        }
    }

    @ReactMethod
    fun setBloodPressureMonitor(enabled: Boolean, intervalMinutes: Int, promise: Promise) {
        try {
            ensureInitialized()
            val interval = intervalMinutes.coerceIn(1, 60)
            // Unlike the temperature and SpO2 calls, this SDK call takes the switch as an Int
            // mode.
            val mode = if (enabled) 1 else 0
            YCBTClient.settingBloodPressureMonitor(mode, interval) { code, _, _ ->
                Log.d(TAG, "setBloodPressureMonitor code=$code mode=$mode interval=$interval")
                promise.resolve(code == 0)
            }
        } catch (t: Exception) {
            Log.e(TAG, "setBloodPressureMonitor failed", t)
            promise.reject("BP_MONITOR_ERROR", t.message, t)
        }
    }

    @ReactMethod
    fun bloodPressureCalibration(sbp: Int, dbp: Int, promise: Promise) {
        try {
            ensureInitialized()
            // The calibration values are passed to the SDK without range checks.
            YCBTClient.appBloodCalibration(sbp, dbp) { code, _, _ ->
                Log.d(TAG, "bloodPressureCalibration code=$code sbp=$sbp dbp=$dbp")
                promise.resolve(code == 0)
            }
        } catch (t: Exception) {
            Log.e(TAG, "bloodPressureCalibration failed", t)
            promise.reject("BP_CALIBRATION_ERROR", t.message, t)
        }
    }

    // Whether a heart-rate session is active, reported by getHeartRateSessionState.
    @Volatile
    private var hrSessionActive = false

    // Source of the live HR session. Null when no source is known.
    @Volatile
    private var hrSessionSource: String? = null

    // ---------- Blood pressure history ----------
    // Reads bloodStartTime, bloodSBP, bloodDBP and isInflated from each entry
    // of healthHistoryData(1288, ...). Entries without a positive SBP and DBP
    // are skipped.
    @ReactMethod
    fun syncBloodPressureHistory(promise: Promise) {
        try {
            ensureInitialized()
            // Entries need numeric start time, SBP and DBP. isInflated defaults to 0 when absent.
            YCBTClient.healthHistoryData(1288) { code, _, resultMap ->
                if (code != 0) {
                    Log.d(TAG, "syncBloodPressureHistory failed: code=$code")
                    promise.reject("BP_HISTORY_SYNC_FAILED", "healthHistoryData code=$code")
                    return@healthHistoryData
                }
                if (resultMap == null) {
                    promise.resolve(Arguments.createArray())
                    return@healthHistoryData
                }
                val out = Arguments.createArray()
                val list = resultMap["data"] as? List<*>
                Log.d(
                    TAG,
                    "syncBloodPressureHistory code=" + code + " entries=" + (list?.size ?: 0) +
                        " resultMap=" + resultMap
                )
                if (list != null) {
                    for (item in list) {
                        val map = item as? Map<*, *> ?: continue
                        Log.d(TAG, "syncBloodPressure raw entry: " + map)
                        val ts = (map["bloodStartTime"] as? Number)?.toLong() ?: continue
                        val sbp = (map["bloodSBP"] as? Number)?.toInt() ?: continue
                        val dbp = (map["bloodDBP"] as? Number)?.toInt() ?: continue
                        val isInflated = (map["isInflated"] as? Number)?.toInt() ?: 0
                        Log.d(TAG, "syncBloodPressure ts=" + ts + " sbp=" + sbp + " dbp=" + dbp + " isInflated=" + isInflated)
                        // The positivity check runs after the raw values are logged, so dropped
                        // rows still appear in the log.
                        if (sbp <= 0 || dbp <= 0) continue
                        val entry = Arguments.createMap()
                        entry.putDouble("timestamp", ts.toDouble())
                        entry.putInt("sbp", sbp)
                        entry.putInt("dbp", dbp)
                        entry.putInt("isInflated", isInflated)
                        out.pushMap(entry)
                    }
                }
                promise.resolve(out)
            }
        } catch (e: Exception) {
            Log.e(TAG, "syncBloodPressureHistory failed", e)
            promise.reject("BP_HISTORY_SYNC_ERROR", e.message, e)
        }
    }

    // ---------- Combined health history (SpO2 + Temperature + BP + HRV) ----------
    // Calls healthHistoryData(1289, ...). Each entry carries:
    //   startTime, OOValue (spo2),
    //   tempIntValue + tempFloatValue (int + tenths → °C, e.g. 32 + 2 = 32.2),
    //   SBPValue + DBPValue, hrvValue
    @ReactMethod
    fun syncCombinedHealthHistory(promise: Promise) {
        try {
            ensureInitialized()
            // A row is kept when SpO2, the integer temperature, SBP or HRV is non-zero. Each
            // metric is then added only when usable. Example: SBP 120 with DBP 0 keeps the row but
            // sends only the timestamp.
            YCBTClient.healthHistoryData(1289) { code, _, resultMap ->
                if (code != 0) {
                    Log.d(TAG, "syncCombinedHealthHistory failed: code=$code")
                    promise.reject("COMBINED_HEALTH_SYNC_FAILED", "healthHistoryData code=$code")
                    return@healthHistoryData
                }
                if (resultMap == null) {
                    promise.resolve(Arguments.createArray())
                    return@healthHistoryData
                }
                val out = Arguments.createArray()
                val list = resultMap["data"] as? List<*>
                if (list != null) {
                    for (item in list) {
                        val map = item as? Map<*, *> ?: continue
                        val ts = (map["startTime"] as? Number)?.toLong() ?: continue
                        // Rows with a zero or negative start time are skipped before any metric is
                        // read.
                        if (ts <= 0) continue
                        val spo2 = (map["OOValue"] as? Number)?.toInt() ?: 0
                        val tempInt = (map["tempIntValue"] as? Number)?.toInt() ?: 0
                        val tempFlt = (map["tempFloatValue"] as? Number)?.toDouble() ?: 0.0
                        val sbp = (map["SBPValue"] as? Number)?.toInt() ?: 0
                        val dbp = (map["DBPValue"] as? Number)?.toInt() ?: 0
                        val hrv = (map["hrvValue"] as? Number)?.toInt() ?: 0
                        val celsius = tempInt.toDouble() + tempFlt / 10.0
                        Log.d(TAG, "syncCombinedHealth raw entry: " + map)
                        Log.d(TAG, "syncCombinedHealth ts=" + ts + " spo2=" + spo2 + " tempInt=" + tempInt + " tempFlt=" + tempFlt + " celsius=" + celsius + " sbp=" + sbp + " dbp=" + dbp + " hrv=" + hrv)
                        // Skip the row only when none of the metrics carries data; each
                        // metric is then added on its own.
                        if (spo2 == 0 && tempInt == 0 && sbp == 0 && hrv == 0) continue

                        val entry = Arguments.createMap()
                        entry.putDouble("timestamp", ts.toDouble())
                        if (spo2 > 0) entry.putInt("spo2", spo2)
                        // The temperature is sent only when its integer part is positive, so a
                        // reading with only tenths is left out.
                        if (tempInt > 0) entry.putDouble("temperatureCelsius", celsius)
                        if (sbp > 0 && dbp > 0) {
                            entry.putInt("sbp", sbp)
                            entry.putInt("dbp", dbp)
                        }
                        if (hrv > 0) entry.putInt("hrv", hrv)
                        out.pushMap(entry)
                    }
                }
                promise.resolve(out)
            }
        } catch (e: Exception) {
            Log.e(TAG, "syncCombinedHealthHistory failed", e)
            promise.reject("COMBINED_HEALTH_SYNC_ERROR", e.message, e)
        }
    }

    // ---------- Sleep history ----------
    // Fetches per-night summaries via healthHistoryData(1284, ...) and
    // shapes them as JS-friendly objects with nested `details` array. Each
    // detail carries { sleepType, startTime, lengthSeconds }.
    @ReactMethod
    fun syncSleepHistory(promise: Promise) {
        try {
            ensureInitialized()
            // Nights need positive start and end times. Missing totals default to 0. Stage
            // segments need a type, a start and a positive length, and are kept in list order.
            YCBTClient.healthHistoryData(1284) { code, _, resultMap ->
                if (code != 0) {
                    Log.d(TAG, "syncSleepHistory failed: code=$code")
                    promise.reject("SLEEP_SYNC_FAILED", "healthHistoryData code=$code")
                    return@healthHistoryData
                }
                if (resultMap == null) {
                    promise.resolve(Arguments.createArray())
                    return@healthHistoryData
                }
                val out = Arguments.createArray()
                val sessions = resultMap["data"] as? List<*>
                Log.d(TAG, "syncSleepHistory code=" + code + " entries=" + (sessions?.size ?: 0))
                if (sessions != null) {
                    for (item in sessions) {
                        val session = item as? Map<*, *> ?: continue
                        val startTime = (session["startTime"] as? Number)?.toLong() ?: continue
                        val endTime = (session["endTime"] as? Number)?.toLong() ?: continue
                        if (startTime <= 0 || endTime <= 0) continue

                        val deepSec = (session["deepSleepTotal"] as? Number)?.toInt() ?: 0
                        val lightSec = (session["lightSleepTotal"] as? Number)?.toInt() ?: 0
                        val remSec = (session["rapidEyeMovementTotal"] as? Number)?.toInt() ?: 0
                        val awakeSec = (session["wakeDuration"] as? Number)?.toInt() ?: 0
                        val wakeCount = (session["wakeCount"] as? Number)?.toInt() ?: 0
                        Log.d(TAG, "syncSleepHistory raw entry: " + session)
                        Log.d(TAG, "syncSleepHistory start=" + startTime + " end=" + endTime + " deepSec=" + deepSec + " lightSec=" + lightSec + " remSec=" + remSec + " wakeSec=" + awakeSec + " wakeCount=" + wakeCount)

                        val details = Arguments.createArray()
                        val sleepData = session["sleepData"] as? List<*>
                        if (sleepData != null) {
                            for (segItem in sleepData) {
                                val seg = segItem as? Map<*, *> ?: continue
                                val type = (seg["sleepType"] as? Number)?.toInt() ?: continue
                                val segStart = (seg["sleepStartTime"] as? Number)?.toLong() ?: continue
                                // A missing length becomes 0 and is dropped by the check below.
                                val segLen = (seg["sleepLen"] as? Number)?.toInt() ?: 0
                                if (segLen <= 0) continue
                                val segMap = Arguments.createMap()
                                segMap.putInt("sleepType", type)
                                segMap.putDouble("startTime", segStart.toDouble())
                                segMap.putInt("lengthSeconds", segLen)
                                details.pushMap(segMap)
                            }
                        }

                        val night = Arguments.createMap()
                        night.putDouble("startTime", startTime.toDouble())
                        night.putDouble("endTime", endTime.toDouble())
                        night.putInt("deepSeconds", deepSec)
                        night.putInt("lightSeconds", lightSec)
                        night.putInt("remSeconds", remSec)
                        night.putInt("awakeSeconds", awakeSec)
                        night.putInt("wakeCount", wakeCount)
                        night.putArray("details", details)
                        out.pushMap(night)
                    }
                }
                promise.resolve(out)
            }
        } catch (e: Exception) {
            Log.e(TAG, "syncSleepHistory failed", e)
            promise.reject("SLEEP_SYNC_ERROR", e.message, e)
        }
    }

    // ---------- Current step data (today so far) ----------
    @ReactMethod
    fun getCurrentStepData(promise: Promise) {
        try {
            ensureInitialized()
            // A non-zero code rejects, while a null result resolves null. Missing counters default
            // to 0 and supportOk defaults to 1.
            YCBTClient.getNowStep { code, _, resultMap ->
                if (code != 0) {
                    Log.d(TAG, "getCurrentStepData failed: code=$code")
                    promise.reject("STEP_QUERY_FAILED", "getNowStep code=$code")
                    return@getNowStep
                }
                if (resultMap == null) {
                    promise.resolve(null)
                    return@getNowStep
                }
                Log.d(TAG, "getCurrentStepData raw: " + resultMap)
                val steps = (resultMap["nowStep"] as? Number)?.toInt() ?: 0
                val calories = (resultMap["nowCalorie"] as? Number)?.toInt() ?: 0
                val distance = (resultMap["nowDistance"] as? Number)?.toInt() ?: 0
                val supportOk = (resultMap["supportOk"] as? Number)?.toInt() ?: 1
                Log.d(TAG, "getCurrentStepData steps=" + steps + " calories=" + calories + " distance=" + distance + " supportOk=" + supportOk)

                val payload = Arguments.createMap()
                payload.putInt("steps", steps)
                payload.putInt("calories", calories)
                payload.putInt("distance", distance)
                payload.putInt("supportOk", supportOk)
                promise.resolve(payload)
            }
        } catch (e: Exception) {
            Log.e(TAG, "getCurrentStepData failed", e)
            promise.reject("STEP_QUERY_ERROR", e.message, e)
        }
    }

    // ---------- Step counting interval ----------
    // The requested interval is rounded up to 1, 5 or 10 minutes.
    @ReactMethod
    fun setStepCountingInterval(intervalMinutes: Int, promise: Promise) {
        try {
            ensureInitialized()
            // The request is rounded up to a supported step: 0 or 1 → 1, 2..5 → 5, anything above
            // → 10. Example: 3 sends 5 and 60 sends 10.
            val interval = when {
                intervalMinutes <= 1 -> 1
                intervalMinutes <= 5 -> 5
                else -> 10
            }
            YCBTClient.settingStepCountingStateTime(interval) { code, _, _ ->
                Log.d(TAG, "setStepCountingInterval code=" + code + " interval=" + interval)
                promise.resolve(code == 0)
            }
        } catch (e: Exception) {
            Log.e(TAG, "setStepCountingInterval failed", e)
            promise.reject("STEP_INTERVAL_ERROR", e.message, e)
        }
    }

    // ---------- History cleanup ----------
    @ReactMethod
    fun deleteHeartRateHistory(promise: Promise) {
        try {
            ensureInitialized()
            // Resolves with whether the watch accepted deletion type 1346.
            YCBTClient.deleteHealthHistoryData(1346) { code, _, _ ->
                Log.d(TAG, "deleteHeartRateHistory code=" + code)
                promise.resolve(code == 0)
            }
        } catch (e: Exception) {
            Log.e(TAG, "deleteHeartRateHistory failed", e)
            promise.reject("HR_DELETE_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun getHeartRateSessionState(promise: Promise) {
        // Answered from the fields kept by markHrSessionActive and handleMeasurementResult,
        // without querying the watch.
        val out = Arguments.createMap()
        out.putBoolean("active", hrSessionActive)
        if (hrSessionSource != null) {
            out.putString("source", hrSessionSource)
        }
        promise.resolve(out)
    }

    // ---------- Helpers ----------
    private fun pickIntDeep(map: Map<*, *>, vararg keys: String): Int? {
        // Goes through the string search, so "80" gives 80 while "36.5" or 36.5 gives null.
        return pickStringDeep(map, *keys)?.toIntOrNull()
    }

    /**
     * Emit an OTA progress event with the phase, the progress and an
     * optional message.
     */
    fun emitOtaEvent(phase: String, progress: Int, message: String? = null) {
        // Progress is sent as given. The callers clamp or pass fixed values.
        val map = Arguments.createMap()
        map.putString("phase", phase)
        map.putInt("progress", progress)
        if (message != null) {
            map.putString("message", message)
        }
        sendEvent("S26Watch_onOtaProgress", map)
    }

    /**
     * Clears only the in-progress flag and phase. otaCancelled, otaFileName and otaFilePath keep
     * their values until the next startOta.
     */
    private fun finishOta() {
        otaInProgress = false
        otaPhase = 0
        // Any failure while leaving OTA mode is ignored.
        runCatching { YCBTClient.setOta(false) }
    }

    // ===== OTA firmware update (S26) =============================================
    //
    // Download the firmware from a URL into the app cache, then run the SDK's
    // upgradeFirmware flow. OTA state is process-wide, so it lives in the companion object.

    /** The SDK is handed a name with "dfu" replaced by "fw" so it stays on the JieLi path. */
    private fun sdkUpgradeName(fileName: String): String {
        // Replaces every case-insensitive "dfu" in the name. Example: "S26_DFU_v2.bin" becomes
        // "S26_fw_v2.bin". Only the name passed to the SDK changes; the cached file keeps its
        // path.
        val name = Regex("dfu", RegexOption.IGNORE_CASE).replace(fileName, "fw")
        if (name != fileName) {
            Log.d(TAG, "startOta: passing '$name' to the SDK (was '$fileName') to stay on the JieLi path")
        }
        return name
    }

    /**
     * Streams [url] into the file [dest], following HTTP redirects and reporting progress.
     * Returns true on success; on failure [onError] receives a message. [cancelled] is polled
     * so [abortOta] can stop mid-download, in which case [onAborted] is called.
     */
    private fun downloadToFile(
        url: String,
        dest: File,
        cancelled: () -> Boolean,
        onProgress: (Int) -> Unit,
        onError: (String?) -> Unit,
        onAborted: () -> Unit
    ): Boolean {
        var connection: HttpURLConnection? = null
        return try {
            // Connect times out after 15 s and each read after 30 s. HttpURLConnection follows
            // redirects only within the same protocol, so an http→https hop ends as a non-2xx
            // response.
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 30_000
                instanceFollowRedirects = true
            }
            connection.connect()
            // A non-2xx status reports through onError and returns false without calling
            // onAborted.
            if (connection.responseCode !in 200..299) {
                onError("download failed: HTTP ${connection.responseCode}")
                return false
            }
            val total = connection.contentLengthLong // -1 when the server sends no length
            connection.inputStream.use { input ->
                FileOutputStream(dest).use { output ->
                    val buf = ByteArray(16 * 1024)
                    var read: Int
                    var done = 0L
                    var lastPct = -1
                    // Cancellation is checked after each read and before writing, so an abort
                    // leaves a partial file. Example: 3 MB of a 12 MB file reports 25; only
                    // changed percentages are sent.
                    while (input.read(buf).also { read = it } > 0) {
                        if (cancelled()) { onAborted(); return false }
                        output.write(buf, 0, read)
                        done += read
                        if (total > 0) {
                            val pct = ((done * 100) / total).toInt().coerceIn(0, 100)
                            if (pct != lastPct) { lastPct = pct; onProgress(pct) }
                        }
                    }
                }
            }
            true
        } catch (e: Exception) {
            Log.e(TAG, "downloadToFile failed", e)
            // When the failure follows a cancellation, onError is suppressed so only the abort
            // path reports.
            if (!cancelled()) onError(e.message)
            false
        } finally {
            // Runs on every exit, including the early returns inside the try.
            connection?.disconnect()
        }
    }

    @ReactMethod
    fun startOta(url: String, fileName: String, promise: Promise) {
        if (otaInProgress) {
            Log.w(TAG, "startOta rejected: an upgrade is already in progress")
            promise.reject("OTA_BUSY", "An OTA upgrade is already in progress")
            return
        }
        // Require Bluetooth on: the firmware write goes over BLE.
        if (!isBluetoothActuallyOn()) {
            Log.w(TAG, "startOta rejected: Bluetooth is off")
            promise.reject("BT_OFF", "Bluetooth is not enabled")
            return
        }
        ensureInitialized()
        val mac = connectedMac()
        if (mac.isNullOrEmpty()) {
            Log.w(TAG, "startOta rejected: no connected device (state=${currentMappedState()})")
            promise.reject("NOT_CONNECTED", "No device connected")
            return
        }

        // Log whether the SDK resolves the device as JieLi, so a failed upgrade is easy to
        // diagnose on-device.
        val isJieLi = try { YCBTClient.isJieLi().toString() } catch (_: Throwable) { "unknown" }
        // isJieLi also decides how dfuCallback scales progress.
        Log.d(TAG, "startOta: mac=$mac isJieLi=$isJieLi file=$fileName")

        otaInProgress = true
        otaPhase = OTA_DOWNLOADING
        otaCancelled = false
        otaFileName = fileName
        // Download the file to the cache directory; the SDK is given its filesystem path.
        val cacheDest = File(reactContext.applicationContext.cacheDir,
            "s26_firmware_" + fileName.replace(Regex("[^A-Za-z0-9._-]"), "_"))
        // Any character outside letters, digits, dot, underscore and hyphen becomes "_". Example:
        // "fw v1.bin" is cached as "s26_firmware_fw v1.bin" with the space replaced, i.e.
        // "s26_firmware_fw_v1.bin".
        otaFilePath = cacheDest.absolutePath
        try { YCBTClient.setOta(true) } catch (_: Throwable) {}
        emitOtaEvent("downloading", 0)
        promise.resolve(true)

        // Runs the download on its own thread, then hands over to the main thread for the SDK
        // upgrade. Cancellation is checked during the download, right after it, and again on the
        // main thread.
        val thread = Thread {
            val ok = downloadToFile(
                url = url,
                dest = cacheDest,
                cancelled = StartOtaCancelledCheck,
                onProgress = StartOtaProgress(this),
                onError = { msg ->
                    emitOtaEvent("error", 0, msg ?: "DOWNLOAD_FAILED")
                },
                onAborted = StartOtaAborted(this)
            )
            otaDownloadThread = null
            // A failed or aborted download ends the OTA here. The error event has already been
            // sent by onError.
            if (!ok) {
                finishOta()
                return@Thread
            }
            if (otaCancelled) {
                finishOta()
                emitOtaEvent("aborted", 0)
                return@Thread
            }
            // upgradeFirmware is started from the main thread, and the cancel flag is checked
            // again there since abortOta may have run while the post was queued.
            mainHandler.post {
                if (otaCancelled) {
                    finishOta()
                    emitOtaEvent("aborted", 0)
                    return@post
                }
                // The upgrade is started from the foreground Activity.
                val activity = reactContext.currentActivity
                if (activity == null) {
                    Log.w(TAG, "startOta: no foreground activity to run the upgrade on")
                    finishOta()
                    emitOtaEvent("error", 0, "NO_ACTIVITY")
                    return@post
                }
                // From this phase on, abortOta also drops the BLE link.
                otaPhase = OTA_TRANSFERRING
                emitOtaEvent("transferring", 0)
                try {
                    // Pass fileName with "dfu" → "fw" so the SDK takes the JieLi path.
                    YCBTClient.upgradeFirmware(
                        activity, mac, sdkUpgradeName(fileName),
                        cacheDest.absolutePath, dfuCallback
                    )
                } catch (t: Throwable) {
                    Log.e(TAG, "upgradeFirmware threw", t)
                    finishOta()
                    emitOtaEvent("error", 0, t.message ?: t.toString())
                }
            }
        }
        otaDownloadThread = thread
        thread.start()
    }

    /** Cancel an in-flight OTA: stops the download and, once the transfer has begun, drops the BLE link. */
    @ReactMethod
    fun abortOta(promise: Promise) {
        try {
            // The flag is read by the download loop, the post-download checks and dfuCallback.
            otaCancelled = true
            // Stop the streaming download if it is still running.
            otaDownloadThread?.interrupt()
            // The link is dropped only once the transfer has begun. An abort during the download
            // only interrupts the thread and sets the flag.
            if (otaInProgress && otaPhase > OTA_DOWNLOADING) {
                try { YCBTClient.disconnectBle() } catch (_: Exception) {}
            }
            // Clears otaInProgress at once, so a new startOta is accepted as soon as this
            // resolves, even if no OTA was running.
            finishOta()
            emitOtaEvent("aborted", 0)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("ABORT_ERROR", e.message, e)
        }
    }

    /** True while an OTA is running. */
    @ReactMethod
    fun isOtaInProgress(promise: Promise) {
        // Reads the process-wide flag, so it also reflects an OTA started by an earlier module
        // instance.
        promise.resolve(otaInProgress)
    }

    // ===== Sport history (S26) ===================================================
    //
    // healthHistoryData(type) returns a response carrying a top-level "data" list of
    // sport-history rows. Rows without a positive startTime are skipped.
    @ReactMethod
    fun syncSportHistory(promise: Promise) {
        try {
            ensureInitialized()
            // A non-zero code rejects and a null result resolves an empty array. Rows need a
            // positive startTime; every other field defaults to 0.
            YCBTClient.healthHistoryData(SPORT_DATA_TYPE) { code, _, resultMap ->
                if (code != 0) {
                    Log.d(TAG, "syncSportHistory failed: code=$code")
                    promise.reject("SPORT_HISTORY_SYNC_FAILED", "healthHistoryData code=$code")
                    return@healthHistoryData
                }
                if (resultMap == null) {
                    promise.resolve(Arguments.createArray())
                    return@healthHistoryData
                }
                val out = Arguments.createArray()
                val rows = resultMap["data"] as? List<*>
                Log.d(TAG, "syncSportHistory code=$code entries=${rows?.size ?: 0}")
                rows?.forEach { entry ->
                    val row = entry as? Map<*, *> ?: return@forEach
                    Log.d(TAG, "syncSportHistory raw entry: $row")
                    val startTime = (row["startTime"] as? Number)?.toLong() ?: return@forEach
                    if (startTime <= 0) return@forEach
                    val item = Arguments.createMap().apply {
                        putDouble("startTime", startTime.toDouble())
                        putDouble("endTime", ((row["endTime"] as? Number)?.toLong() ?: 0).toDouble())
                        putInt("steps", (row["sportSteps"] as? Number)?.toInt() ?: 0)
                        putInt("distance", (row["sportDistances"] as? Number)?.toInt() ?: 0)
                        putInt("calories", (row["sportCalories"] as? Number)?.toInt() ?: 0)
                        putInt("sportMode", (row["sportMode"] as? Number)?.toInt() ?: 0)
                        putInt("startMethod", (row["startMethod"] as? Number)?.toInt() ?: 0)
                        putInt("heartRate", (row["sportHeartRate"] as? Number)?.toInt() ?: 0)
                        putInt("durationSec", (row["sportTime"] as? Number)?.toInt() ?: 0)
                        putInt("minHeartRate", (row["minHeartRate"] as? Number)?.toInt() ?: 0)
                        putInt("maxHeartRate", (row["maxHeartRate"] as? Number)?.toInt() ?: 0)
                        putInt("sportType", (row["sportType"] as? Number)?.toInt() ?: 0)
                        putInt("taskId", (row["taskId"] as? Number)?.toInt() ?: 0)
                    }
                    out.pushMap(item)
                }
                promise.resolve(out)
            }
        } catch (e: Exception) {
            Log.e(TAG, "syncSportHistory failed", e)
            promise.reject("SPORT_HISTORY_SYNC_ERROR", e.message, e)
        }
    }

    // ===== End sport history =====================================================

    // ===== Real-time report toggle (S26) ========================================
    //
    // Turns on the watch's real-time data report; resolves true when the SDK returns code 0.
    @ReactMethod
    fun enableRealtimeReport(promise: Promise) {
        try {
            ensureInitialized()
            // The three arguments are passed to the SDK as is. The promise reports whether the
            // watch answered with code 0.
            YCBTClient.appRealDataReport(1, 1, 2) { code, _, _ ->
                Log.d(TAG, "enableRealtimeReport code=$code")
                promise.resolve(code == 0)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "enableRealtimeReport failed", e)
            promise.reject("REALDATA_REPORT_ERROR", e.message, e)
        }
    }
    // ===== End real-time report toggle =========================================

    // ===== Sport mode (S26) =======================================================
    //
    // Sets the watch's sport mode (sportSwitch, sportType); resolves true when the SDK
    // returns code 0.
    @ReactMethod
    fun setSportMode(sportSwitch: Int, sportType: Int, promise: Promise) {
        try {
            ensureInitialized()
            // Both values go to the SDK unchanged. Callers supply the device's own codes.
            YCBTClient.appRunMode(sportSwitch, sportType) { code, _, _ ->
                Log.d(TAG, "setSportMode switch=$sportSwitch type=$sportType code=$code")
                promise.resolve(code == 0)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "setSportMode failed", e)
            promise.reject("SPORT_MODE_ERROR", e.message, e)
        }
    }
    // ===== End sport mode ==========================================================

    // ===== Weather push (S26) ======================================================
    //
    // Push a day's weather to the watch. day selects the SDK call: 0=today, 1=tomorrow,
    // 2=day-after-tomorrow. Temperatures are strings.
    @ReactMethod
    fun setWeather(day: Int, lowTemp: String, highTemp: String, curTemp: String, type: Int,
                   windDirection: String, windPower: String, location: String, lunarPhase: Int, promise: Promise) {
        try {
            ensureInitialized()
            // One listener is shared by whichever of the three day calls runs. Temperatures and
            // text fields are passed as the caller's strings.
            val listener = BleDataResponse { code, _, _ ->
                Log.d(TAG, "setWeather day=$day type=$type ok=$code")
                promise.resolve(code == 0)
            }
            // Any day other than 0, 1 or 2 rejects without calling the SDK.
            when (day) {
                0 -> YCBTClient.appTodayWeather(lowTemp, highTemp, curTemp, type, windDirection, windPower, location, lunarPhase, listener)
                1 -> YCBTClient.appTomorrowWeather(lowTemp, highTemp, curTemp, type, windDirection, windPower, location, lunarPhase, listener)
                2 -> YCBTClient.appDayAfterTomorrowWeather(lowTemp, highTemp, curTemp, type, windDirection, windPower, location, lunarPhase, listener)
                else -> promise.reject("WEATHER_DAY_ERROR", "day must be 0, 1, or 2")
            }
        } catch (e: Throwable) {
            Log.e(TAG, "setWeather failed", e)
            promise.reject("WEATHER_ERROR", e.message, e)
        }
    }
    // ===== End weather push ========================================================

    // region Jieli RTC

    /** 是否为杰理方案设备；查询失败视为否。 */
    private fun isJieli(): Boolean = try { YCBTClient.isJieLi() } catch (e: Throwable) { false }

    /**
     * 取杰理 RTC 单例，首次调用时注册 RCSP 事件监听。
     * 创建失败时返回 null。
     */
    private fun ensureJlRtc(): RTCOpImpl? {
        // Double-checked under jlAlarmLock, so creation and listener registration happen once
        // while they succeed. A failure returns null, and the next call tries again.
        jlRtcOp?.let { return it }
        synchronized(jlAlarmLock) {
            jlRtcOp?.let { return it }
            try {
                val manager = WatchManager.getInstance()
                // 注册 RCSP 事件监听
                manager.registerOnRcspEventListener(jlRcspListener)
                // If WatchManager is not an RcspOpImpl, the cast throws ClassCastException, which
                // the catch below turns into null.
                val rtc = RTCOpImpl(manager as RcspOpImpl)
                jlRtcOp = rtc
                return rtc
            } catch (t: Throwable) {
                Log.e(TAG, "ensureJlRtc failed", t)
                return null
            }
        }
    }

    /** jl_rcsp WatchManager 的已连接杰理设备，无连接/未初始化为 null。 */
    private fun jlConnectedDevice(): BluetoothDevice? = try {
        // Any exception, including one from an uninitialized WatchManager, yields null, and every
        // JieLi alarm path then resolves null or false.
        WatchManager.getInstance().connectedDevice
    } catch (e: Throwable) {
        null
    }
    // endregion Jieli RTC

    // region Contacts / Messages

    /**
     * Read phone contacts (READ_CONTACTS). Returns an array of { name, number }.
     * Local read, vendor-agnostic.
     */
    @ReactMethod
    fun getPhoneContacts(promise: Promise) {
        // The permission is checked on the calling thread. The query then runs on a new background
        // thread so a large address book does not block the bridge.
        val granted = reactContext.checkSelfPermission(Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED
        if (!granted) {
            promise.reject("CONTACTS_PERMISSION", "READ_CONTACTS permission not granted")
            return
        }

        Thread {
            try {
                val result = Arguments.createArray()
                val seen = HashSet<String>()
                val cursor = reactContext.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    arrayOf(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                    ),
                    null,
                    null,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
                )

                // The cursor is closed by use. A null cursor resolves an empty array.
                cursor?.use { c ->
                    val nameIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                    val numberIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    while (c.moveToNext()) {
                        val name = c.getString(nameIdx)?.trim().orEmpty()
                        val number = c.getString(numberIdx)?.trim().orEmpty()
                        // Rows with an empty trimmed name or number are skipped. The returned
                        // number keeps its original formatting.
                        if (name.isEmpty() || number.isEmpty()) continue
                        // 去重键只用数字和 '+'，忽略空格、横线等格式差异
                        val digits = number.filter { it.isDigit() || it == '+' }
                        // The duplicate key is the name plus digits and "+". Example: "Ann" with
                        // "12-34" and with "1234" gives one entry, whichever sorts first. Numbers
                        // with no digit or "+" are skipped.
                        if (digits.isEmpty() || !seen.add("$name|$digits")) continue
                        result.pushMap(Arguments.createMap().apply {
                            putString("name", name)
                            putString("number", number)
                        })
                    }
                }

                promise.resolve(result)
            } catch (e: Exception) {
                Log.e(TAG, "getPhoneContacts failed", e)
                promise.reject("CONTACTS_QUERY_ERROR", e.message, e)
            }
        }.start()
    }

    /** Push up to 30 contacts to the watch via appNewPushContacts. */
    @ReactMethod
    fun pushContactsToWatch(contacts: ReadableArray, promise: Promise) {
        try {
            ensureInitialized()
            val list = ArrayList<ContactsBean>()
            // Stops at 30 accepted contacts. Skipped entries don't count toward the limit.
            for (i in 0 until contacts.size()) {
                if (list.size >= MAX_WATCH_CONTACTS) break
                val map = contacts.getMap(i) ?: continue
                val name = map.getString("name")?.trim().orEmpty()
                val number = map.getString("number")?.trim().orEmpty()
                // The emptiness check runs on the trimmed input, before the filter below.
                if (name.isEmpty() || number.isEmpty()) continue
                // The id is the position in the accepted list, so ids run 0..29 with no gaps.
                val id = list.size.toShort()
                list.add(
                    ContactsBean(
                        id,
                        name.take(30),
                        number.filter { it.isDigit() || it == '+' }.take(20)
                    )
                )
            }
            // The name is cut to 30 characters and the number reduced to digits and "+" then cut
            // to 20. Example: "(12) 345-678" becomes "12345678".
            YCBTClient.appNewPushContacts(reactContext.applicationContext, list) { code, _, _ ->
                Log.d(TAG, "pushContactsToWatch code=$code count=${list.size}")
                promise.resolve(code == 0)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "pushContactsToWatch failed", t)
            promise.reject("CONTACTS_PUSH_ERROR", t.message, t)
        }
    }

    /** Read watch-side contacts; empty when the watch fails or doesn't support it. */
    @ReactMethod
    fun getWatchContacts(promise: Promise) {
        try {
            ensureInitialized()
            YCBTClient.getDeviceContacts(reactContext.applicationContext) { code, _, map ->
                Log.d(TAG, "getWatchContacts code=$code map=$map")
                // A failure or null map resolves an empty array rather than rejecting.
                if (code != 0 || map == null) {
                    promise.resolve(Arguments.createArray())  // 手表不支持/失败 → 空列表
                    return@getDeviceContacts
                }
                // Items may be SDK ContactsBean objects or plain maps. Any other item type is
                // ignored.
                val contacts = Arguments.createArray()
                (map["data"] as? List<*>)?.forEachIndexed { index, item ->
                    when (item) {
                        is ContactsBean -> contacts.pushMap(Arguments.createMap().apply {
                            putInt("id", item.id.toInt())
                            putString("name", item.name.orEmpty())
                            putString("number", item.number.orEmpty())
                        })
                        is Map<*, *> -> {
                            // 宽松读取，同时兼容 "name"/"contactName"、"number"/"contactNum"；
                            // 没有 id 时用列表下标
                            val name = (item["name"] ?: item["contactName"]) as? String
                            val number = (item["number"] ?: item["contactNum"]) as? String
                            if (name != null && number != null) contacts.pushMap(Arguments.createMap().apply {
                                // A map without a numeric id takes its list index.
                                putInt("id", ((item["id"] as? Number)?.toInt()) ?: index)
                                putString("name", name)
                                putString("number", number)
                            })
                        }
                    }
                }
                promise.resolve(contacts)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "getWatchContacts failed", t)
            promise.reject("CONTACTS_READ_ERROR", t.message, t)
        }
    }

    /** Send a message to the watch. */
    @ReactMethod
    fun sendMessageToDevice(type: Int, title: String, content: String, promise: Promise) {
        try {
            ensureInitialized()
            // Type, title and content go to the SDK unchanged.
            YCBTClient.appSengMessageToDevice(type, title, content) { code, _, _ ->
                Log.d(TAG, "sendMessageToDevice type=$type code=$code")
                promise.resolve(code == 0)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "sendMessageToDevice failed", t)
            promise.reject("MESSAGE_SEND_ERROR", t.message, t)
        }
    }
    // endregion

    // region Notification push management

    /** 系统通知权限：当前 app 是否已被授予通知访问权限（NotificationListenerService） */
    @ReactMethod
    fun isNotificationAccessGranted(promise: Promise) {
        try {
            // Checks whether this package is among the enabled notification listeners.
            val enabled = NotificationManagerCompat.getEnabledListenerPackages(reactContext)
                .contains(reactContext.packageName)
            promise.resolve(enabled)
        } catch (t: Exception) {
            promise.reject("NOTIFY_ACCESS_QUERY_ERROR", t.message, t)
        }
    }

    /** 打开系统通知访问授权设置页 */
    @ReactMethod
    fun openNotificationAccessSettings(promise: Promise) {
        try {
            // reactContext is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to start the
            // settings screen from it.
            val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            reactContext.startActivity(intent)
            promise.resolve(true)
        } catch (t: Exception) {
            Log.e(TAG, "openNotificationAccessSettings failed", t)
            promise.reject("NOTIFY_ACCESS_SETTINGS_ERROR", t.message, t)
        }
    }

    /** 保存转发开关配置到 SharedPreferences，供监听服务读取 */
    @ReactMethod
    fun setNotificationForwardingConfig(configJson: String, promise: Promise) {
        try {
            // Invalid JSON throws and rejects before anything is written.
            val json = JSONObject(configJson)
            val editor = reactContext.applicationContext
                .getSharedPreferences(
                    "s26_notification_forwarding",
                    Context.MODE_PRIVATE
                )
                .edit()
            // Only keys in CONFIG_KEYS are copied. A key absent from the JSON keeps its stored
            // value. A non-boolean value throws before apply, so nothing is written.
            for (key in S26NotificationListenerService.CONFIG_KEYS) {
                if (json.has(key)) editor.putBoolean(key, json.getBoolean(key))
            }
            editor.apply()
            promise.resolve(true)
        } catch (t: Exception) {
            Log.e(TAG, "setNotificationForwardingConfig failed", t)
            promise.reject("NOTIFY_CONFIG_ERROR", t.message, t)
        }
    }
    // endregion

    // region Business card / feature probes / camera

    @ReactMethod
    fun setBusinessCard(cardType: Int, content: String, promise: Promise) {
        try {
            ensureInitialized()
            // Resolves a map with both the boolean and the raw code, unlike the boolean-only
            // setters, so JS can act on the specific code.
            YCBTClient.appSendCardNumber(cardType, content) { code, _, _ ->
                Log.d(TAG, "setBusinessCard type=$cardType len=${content.length} code=$code")
                promise.resolve(Arguments.createMap().apply {
                    putBoolean("ok", code == 0)
                    putInt("code", code)
                })
            }
        } catch (t: Throwable) {
            Log.e(TAG, "setBusinessCard failed", t)
            promise.reject("BUSINESS_CARD_SEND_ERROR", t.message, t)
        }
    }

    /** Read the card content; null when the watch reports a failure. */
    @ReactMethod
    fun getBusinessCard(cardType: Int, promise: Promise) {
        try {
            ensureInitialized()
            YCBTClient.getCardInfo(cardType) { code, _, map ->
                Log.d(TAG, "getBusinessCard type=$cardType code=$code map=$map")
                // A successful reply with none of the card keys resolves "", while a failed reply
                // resolves null.
                if (code == 0 && map != null) {
                    val card = pickStringDeep(map, "card", "cardNumber", "cardInfo")
                    promise.resolve(card ?: "")
                } else {
                    promise.resolve(null)
                }
            }
        } catch (t: Throwable) {
            Log.e(TAG, "getBusinessCard failed", t)
            promise.reject("BUSINESS_CARD_READ_ERROR", t.message, t)
        }
    }

    /** Feature probe; resolves true when the probe itself fails. */
    @ReactMethod
    fun getBusinessCardSupported(promise: Promise) {
        try {
            ensureInitialized()
            // isSupportFunction is read only after the support probe returns code 0, so the flag
            // reflects the probe just run.
            YCBTClient.getDeviceSupportFunction { code, _, _ ->
                if (code != 0) {
                    Log.d(TAG, "getBusinessCardSupported probe failed code=$code, failing open")
                    promise.resolve(true)
                } else {
                    // A successful probe reports the device's flag. A failed probe or exception
                    // resolves true, as the doc says.
                    val supported = YCBTClient.isSupportFunction("isHasBusinessCard")
                    Log.d(TAG, "getBusinessCardSupported supported=$supported")
                    promise.resolve(supported)
                }
            }
        } catch (t: Throwable) {
            Log.e(TAG, "getBusinessCardSupported failed", t)
            promise.resolve(true)
        }
    }

    /** Feature probe; resolves true when the probe itself fails. */
    @ReactMethod
    fun getSkinColorSupported(promise: Promise) {
        try {
            ensureInitialized()
            // Same pattern as getBusinessCardSupported, keyed on "isHasSkinColor".
            YCBTClient.getDeviceSupportFunction { code, _, _ ->
                if (code != 0) {
                    Log.d(TAG, "getSkinColorSupported probe failed code=$code, failing open")
                    promise.resolve(true)
                } else {
                    val supported = YCBTClient.isSupportFunction("isHasSkinColor")
                    Log.d(TAG, "getSkinColorSupported supported=$supported")
                    promise.resolve(supported)
                }
            }
        } catch (t: Throwable) {
            Log.e(TAG, "getSkinColorSupported failed", t)
            promise.resolve(true)
        }
    }

    @ReactMethod
    fun setCameraMode(enter: Boolean, promise: Promise) {
        try {
            ensureInitialized()
            // Sends 1 to enter camera mode and 0 to leave it.
            YCBTClient.appControlTakePhoto(if (enter) 1 else 0) { code, _, _ ->
                Log.d(TAG, "setCameraMode enter=$enter code=$code")
                promise.resolve(code == 0)
            }
        } catch (t: Throwable) {
            Log.e(TAG, "setCameraMode failed", t)
            promise.reject("CAMERA_MODE_ERROR", t.message, t)
        }
    }
    // endregion

    private fun settleJlAlarmRead(success: Boolean) {
        // The pending promise is taken and cleared under the lock and its timeout removed.
        // Whichever of timeout, failure or list change arrives first settles the read; later ones
        // find null and return.
        val pending = synchronized(jlAlarmLock) {
            val p = jlAlarmReadPromise
            jlAlarmReadPromise = null
            jlAlarmReadTimeout?.let { mainHandler.removeCallbacks(it) }
            jlAlarmReadTimeout = null
            p
        } ?: return
        if (!success) { pending.resolve(null); return }
        val result = Arguments.createMap()
        // JieLi lists always report five slots, the fixed JL_MAX_ALARMS.
        result.putInt("supportedCount", JL_MAX_ALARMS)
        val arr = Arguments.createArray()
        for (a in jlAlarms) {
            val m = Arguments.createMap()
            m.putInt("hour", a.hour.toInt())
            m.putInt("minute", a.min.toInt())
            // The alarm name is matched against JL_TYPE_NAMES to recover the type index. An
            // unknown name becomes 7, the last name.
            val idx = JL_TYPE_NAMES.indexOf(a.name)
            m.putInt("type", if (idx >= 0) idx else 7)
            // Low 7 bits carry the weekdays, bit 7 the on/off state.
            val repeat = (a.repeatMode.toInt() and 0x7F) or (if (a.isOpen) 0x80 else 0)
            m.putInt("repeat", repeat)
            m.putInt("delayMinutes", 0)
            arr.pushMap(m)
        }
        result.putArray("alarms", arr)
        pending.resolve(result)
    }

    private fun getJlAlarms(promise: Promise) {
        // Without an RTC entry or a connected JieLi device, it resolves null at once.
        val rtc = ensureJlRtc()
        val device = jlConnectedDevice()
        if (rtc == null || device == null) {
            Log.w(TAG, "getJlAlarms unavailable rtc=$rtc device=$device")
            promise.resolve(null)
            return
        }

        synchronized(jlAlarmLock) {
            // A newer read resolves any older pending one with null and takes its place, so at
            // most one read is pending.
            jlAlarmReadPromise?.resolve(null)
            jlAlarmReadTimeout?.let { mainHandler.removeCallbacks(it) }
            jlAlarmReadPromise = promise
            jlAlarmReadTimeout = Runnable { settleJlAlarmRead(false) }
                .also { mainHandler.postDelayed(it, JL_READ_TIMEOUT_MS) }
        }

        rtc.readAlarmList(device, object : OnOperationCallback<Boolean> {
            // onSuccess does nothing because the list arrives through
            // jlRcspListener.onAlarmListChange.
            override fun onSuccess(result: Boolean?) {}
            override fun onFailed(error: BaseError?) {
                Log.w(TAG, "readAlarmList failed: ${error?.message}")
                mainHandler.post { settleJlAlarmRead(false) }
            }
        })
    }

    /**
     * Only an explicit false result counts as failure. A null result resolves true. Failures
     * resolve false instead of rejecting.
     */
    private fun booleanOpCallback(label: String, promise: Promise): OnOperationCallback<Boolean> =
        object : OnOperationCallback<Boolean> {
            override fun onSuccess(result: Boolean?) {
                Log.d(TAG, "$label success")
                promise.resolve(result != false)
            }
            override fun onFailed(error: BaseError?) {
                Log.w(TAG, "$label failed: ${error?.message}")
                promise.resolve(false)
            }
        }

    private fun writeJlAlarm(
        template: AlarmBean,
        type: Int, hour: Int, minute: Int, weekRepeat: Int, label: String,
        promise: Promise,
    ) {
        // Shared by add and modify. The template's fields are overwritten in place. For modify
        // that is the bean held in jlAlarms.
        val rtc = ensureJlRtc()
        val device = jlConnectedDevice()
        if (rtc == null || device == null) { promise.resolve(false); return }
        template.apply {
            // An out-of-range type falls back to the last name, which settleJlAlarmRead reads back
            // as type 7.
            name = JL_TYPE_NAMES.getOrElse(type) { JL_TYPE_NAMES[7] }
            if (bellName == null) bellName = ""
            this.hour = hour.toByte()
            min = minute.toByte()
            // weekRepeat is unpacked as settleJlAlarmRead packs it: low 7 bits are the weekdays,
            // bit 7 is on/off. Example: 0x85 gives repeatMode 0x05, open.
            repeatMode = ((weekRepeat and 0x7F).toByte())
            isOpen = (weekRepeat and 0x80) != 0
            // Sends the version of the last list received. It is 0 until onAlarmListChange has
            // run.
            version = jlAlarmListVersion
        }
        rtc.addOrModifyAlarm(device, template, booleanOpCallback(label, promise))
    }

    @ReactMethod
    fun getAlarms(promise: Promise) {
        try {
            ensureInitialized()
            // JieLi watches take the RTC path. Others use the YCBT alarm call below.
            if (isJieli()) { getJlAlarms(promise); return }
            YCBTClient.settingGetAllAlarm { code, _, map ->
                Log.d(TAG, "getAlarms code=$code map=$map")
                // A failure or null map resolves null rather than rejecting.
                if (code != 0 || map == null) {
                    promise.resolve(null); return@settingGetAllAlarm
                }
                val result = Arguments.createMap()
                result.putInt("supportedCount", (map["tSupportAlarmNum"] as? Number)?.toInt() ?: 0)
                val arr = Arguments.createArray()
                (map["data"] as? List<*>)?.forEach { item ->
                    val a = item as? Map<*, *> ?: return@forEach
                    // Alarms without a numeric hour and minute are skipped. Missing type, repeat
                    // and delay default to 7, 0 and 0.
                    val hour = (a["alarmHour"] as? Number)?.toInt() ?: return@forEach
                    val min = (a["alarmMin"] as? Number)?.toInt() ?: return@forEach
                    val m = Arguments.createMap()
                    m.putInt("hour", hour)
                    m.putInt("minute", min)
                    m.putInt("type", (a["alarmType"] as? Number)?.toInt() ?: 7)
                    m.putInt("repeat", (a["alarmRepeat"] as? Number)?.toInt() ?: 0)
                    m.putInt("delayMinutes", (a["alarmDelayTime"] as? Number)?.toInt() ?: 0)
                    arr.pushMap(m)
                }
                result.putArray("alarms", arr)
                promise.resolve(result)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "getAlarms failed", e)
            promise.reject("ALARM_READ_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun addAlarm(type: Int, hour: Int, minute: Int, weekRepeat: Int, delayMinutes: Int, promise: Promise) {
        try {
            ensureInitialized()
            if (isJieli()) {
                // YCBT identifies alarms by time; JieLi needs a free slot index.
                val usedSlots = jlAlarms.map { it.index.toInt() }.toSet()
                val slot = (0 until JL_MAX_ALARMS).firstOrNull { it !in usedSlots }
                if (slot == null) {
                    Log.w(TAG, "addAlarm: all 5 JieLi slots used")
                    promise.resolve(false); return
                }
                val template = AlarmBean().apply {
                    index = slot.toByte()
                }
                // delayMinutes is not used on the JieLi path.
                writeJlAlarm(template, type, hour, minute, weekRepeat, "addAlarm(jl)", promise)
                return
            }
            YCBTClient.settingAddAlarm(type, hour, minute, weekRepeat, delayMinutes) { code, _, _ ->
                Log.d(TAG, "addAlarm $hour:$minute repeat=$weekRepeat code=$code")
                promise.resolve(code == 0)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "addAlarm failed", e)
            promise.reject("ALARM_ADD_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun modifyAlarm(
        oldHour: Int, oldMinute: Int,
        type: Int, hour: Int, minute: Int, weekRepeat: Int, delayMinutes: Int,
        promise: Promise,
    ) {
        try {
            ensureInitialized()
            if (isJieli()) {
                // YCBT identifies alarms by their old time fields; JieLi needs the
                // existing slot index, so find the alarm being edited first.
                val existing = jlAlarms.find { it.hour.toInt() == oldHour && it.min.toInt() == oldMinute }
                if (existing == null) {
                    Log.w(TAG, "modifyAlarm: no JieLi alarm at $oldHour:$oldMinute")
                    promise.resolve(false); return
                }
                writeJlAlarm(existing, type, hour, minute, weekRepeat, "modifyAlarm(jl)", promise)
                return
            }
            // The YCBT path identifies the alarm by its old hour and minute.
            YCBTClient.settingModfiyAlarm(oldHour, oldMinute, type, hour, minute, weekRepeat, delayMinutes) { code, _, _ ->
                Log.d(TAG, "modifyAlarm $oldHour:$oldMinute -> $hour:$minute code=$code")
                promise.resolve(code == 0)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "modifyAlarm failed", e)
            promise.reject("ALARM_MODIFY_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun deleteAlarm(hour: Int, minute: Int, promise: Promise) {
        try {
            ensureInitialized()
            if (isJieli()) {
                val rtc = ensureJlRtc()
                val device = jlConnectedDevice()
                // The alarm is found by time in the cached list and deleted by that bean.
                val existing = jlAlarms.find { it.hour.toInt() == hour && it.min.toInt() == minute }
                if (rtc == null || device == null || existing == null) {
                    Log.w(TAG, "deleteAlarm: no JieLi alarm at $hour:$minute")
                    promise.resolve(false); return
                }
                rtc.deleteAlarm(device, existing, booleanOpCallback("deleteAlarm(jl)", promise))
                return
            }
            // The YCBT path deletes by hour and minute directly.
            YCBTClient.settingDeleteAlarm(hour, minute) { code, _, _ ->
                Log.d(TAG, "deleteAlarm $hour:$minute code=$code")
                promise.resolve(code == 0)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "deleteAlarm failed", e)
            promise.reject("ALARM_DELETE_ERROR", e.message, e)
        }
    }

    /**
     * Accepts SDK DialsBean objects, maps or bare file-name strings. Other items, or a non-list
     * input, add nothing.
     */
    private fun parseDialEntries(raw: Any?): List<DialEntry> {
        val out = mutableListOf<DialEntry>()
        (raw as? List<*>)?.forEach { item ->
            when (item) {
                is DialsBean -> {
                    out.add(
                        DialEntry(
                            id = item.dialplateId,
                            version = item.dialVersion,
                            blockNumber = item.blockNumber,
                            canDelete = item.isCanDelete,
                            fileName = null,
                        ),
                    )
                }
                is Map<*, *> -> {
                    // Missing map fields default to 0. canDelete defaults to true unless the map
                    // holds a Boolean.
                    out.add(
                        DialEntry(
                            id = (item["dialplateId"] as? Number)?.toInt() ?: 0,
                            version = (item["dialVersion"] as? Number)?.toInt() ?: 0,
                            blockNumber = (item["blockNumber"] as? Number)?.toInt() ?: 0,
                            canDelete = item["isCanDelete"] as? Boolean ?: true,
                            fileName = item["fileName"] as? String,
                        ),
                    )
                }
                is String -> {
                    out.add(
                        DialEntry(
                            id = 0,
                            version = 0,
                            blockNumber = 0,
                            canDelete = true,
                            fileName = item,
                        ),
                    )
                }
            }
        }
        return out
    }

    /**
     * fileName is written only when known, so YCBT bean entries have no fileName key.
     */
    private fun dialEntriesToArray(entries: List<DialEntry>): WritableArray {
        val arr = Arguments.createArray()
        for (entry in entries) {
            val m = Arguments.createMap()
            m.putInt("id", entry.id)
            m.putInt("version", entry.version)
            m.putInt("blockNumber", entry.blockNumber)
            m.putBoolean("canDelete", entry.canDelete)
            entry.fileName?.let { m.putString("fileName", it) }
            arr.pushMap(m)
        }
        return arr
    }

    internal fun buildDialInfoMap(
        maxDials: Int,
        currDials: Int,
        dials: List<DialEntry>,
        customDials: List<DialEntry>,
        currentFileName: String?,
    ): WritableMap = Arguments.createMap().apply {
        // currentFileName is omitted from the map when null, as on the YCBT-only path.
        putInt("maxDials", maxDials)
        putInt("currDials", currDials)
        putArray("dials", dialEntriesToArray(dials))
        putArray("customDials", dialEntriesToArray(customDials))
        currentFileName?.let { putString("currentFileName", it) }
    }

    private fun finishJlDialInfo(
        maxDials: Int,
        currDials: Int,
        dials: List<DialEntry>,
        customDials: List<DialEntry>,
        promise: Promise,
    ) {
        // Resolves with the YCBT dial data alone when the JieLi watch list is unavailable.
        val fallback = FinishJlDialInfoFallback(promise, this, maxDials, currDials, dials, customDials)
        // A missing or failing WatchManager resolves with the YCBT data alone.
        val manager: WatchManager? = try { WatchManager.getInstance() } catch (e: Throwable) { null }
        if (manager == null) {
            fallback()
            return
        }
        try {
            // The watch-list callback receives the fallback too, so it can resolve the YCBT data.
            manager.listWatchList(
                FinishJlDialInfoCallback(dials, manager, promise, this, maxDials, currDials, customDials, fallback),
            )
        } catch (e: Throwable) {
            Log.e(TAG, "finishJlDialInfo failed", e)
            fallback()
        }
    }

    @ReactMethod
    fun getDialInfo(promise: Promise) {
        try {
            ensureInitialized()
            // The SDK may answer one request with several packets, so this flag keeps the promise
            // from settling twice.
            val resolved = AtomicBoolean(false)

            // Successful responses other than the dial info packet (dataType 0x0903)
            // are skipped; the promise is settled only once.
            YCBTClient.watchDialInfo { code, _, map ->
                Log.d(TAG, "watchDialInfo code=$code map=$map")
                val responseType = (map?.get("dataType") as? Number)?.toInt()
                val isDialPayload = responseType == 0x0903
                // A successful packet of another type is ignored. Any non-zero code settles with
                // null. Example: code 0 with dataType 0x0902 waits; 0x0903 settles.
                if (code == 0 && !isDialPayload) return@watchDialInfo
                if (!resolved.compareAndSet(false, true)) return@watchDialInfo
                if (code != 0 || map == null) {
                    promise.resolve(null)
                    return@watchDialInfo
                }
                val maxDials = pickIntDeep(map, "maxDials") ?: 0
                val currDials = pickIntDeep(map, "currDials") ?: 0
                val customDials = parseDialEntries(map["customDials"])
                val dials = parseDialEntries(map["dials"])
                // JieLi watches complete the result with their watch list. Others resolve the YCBT
                // data with no current file name.
                if (isJieli()) { finishJlDialInfo(maxDials, currDials, dials, customDials, promise); return@watchDialInfo }
                promise.resolve(buildDialInfoMap(maxDials, currDials, dials, customDials, null))
            }
        } catch (e: Throwable) {
            Log.e(TAG, "getDialInfo failed", e)
            promise.reject("DIAL_INFO_ERROR", e.message, e)
        }
    }

    // setCurrentDial's SDK callback reports ACK receipt, not that the watch
    // applied the new dial. After this timeout the current watch info is
    // re-read and compared with what was asked for.
    private val DIAL_SWITCH_TIMEOUT_MS = 3000L

    // JL error codes treated as "watch slots are full" (ERR_SPACE_TO_UPDATE,
    // ERR_FAT_TOO_BIG).
    private val JL_ERR_SPACE_TO_UPDATE = 0x4201
    private val JL_ERR_FAT_TOO_BIG = 0x4114

    // How long a dial install may go without any SDK callback before it is
    // treated as stalled.
    private val DIAL_WATCHDOG_MS = 5L * 60 * 1000

    // Keeps the last path segment of the dial file name including its leading
    // slash, or prefixes a slash when the name has no path.
    internal fun jlDialName(fileName: String): String {
        // Keeps the last segment with its slash, or prefixes one. Example: "dials/611" and "611"
        // both give "/611".
        val slash = fileName.lastIndexOf('/')
        return if (slash >= 0) fileName.substring(slash) else "/$fileName"
    }

    @ReactMethod
    fun setCurrentDial(dialId: Int, fileName: String, promise: Promise) {
        // Guard makes resolve/reject idempotent: the SDK callback can fire
        // once, then the timeout-verified path may also try to settle.
        // Whichever lands first wins.
        val settled = AtomicBoolean(false)
        try {
            ensureInitialized()

            // On the JL path the ACK does not mean the watch applied the dial,
            // so a verification read-back is scheduled below.
            val cb = BleDataResponse { code, _, _ ->
                if (settled.compareAndSet(false, true)) {
                    val ok = code == 0
                    Log.d(TAG, "setCurrentDial id=$dialId file=$fileName -> $ok (code=$code)")
                    promise.resolve(ok)
                }
            }

            // Only this branch gets a read-back, because on JieLi the ACK alone does not show the
            // switch took effect.
            if (isJieli() && fileName.isNotEmpty()) {
                val name = jlDialName(fileName)
                YCBTClient.jlWatchDialSetCurrent(name, cb)
                mainHandler.postDelayed(
                    {
                        // Nothing is read back once the ACK has settled the promise.
                        if (settled.get()) return@postDelayed
                        verifyCurrentDial(name, SetCurrentDialVerified(settled, dialId, fileName, promise))
                    },
                    DIAL_SWITCH_TIMEOUT_MS
                )
            } else {
                // On the YCBT path only the ACK settles the promise.
                YCBTClient.watchDialSetCurrent(dialId, cb)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "setCurrentDial failed", e)
            if (settled.compareAndSet(false, true)) {
                promise.reject("DIAL_SWITCH_ERROR", e.message, e)
            }
        }
    }

    // Reads the watch's current dial via JL's getCurrentWatchInfo and compares
    // its name to the file we asked to switch to. Reports false on any read
    // error or name mismatch.
    private fun verifyCurrentDial(expectedName: String, done: (Boolean) -> Unit) {
        // A missing WatchManager reports false without a read.
        val manager = try {
            WatchManager.getInstance()
        } catch (_: Throwable) {
            null
        } ?: run {
            done(false); return
        }
        try {
            // The callback compares the watch's current dial name with expectedName.
            manager.getCurrentWatchInfo(VerifyCurrentDialCallback(expectedName, done, this))
        } catch (e: Throwable) {
            Log.e(TAG, "verifyCurrentDial threw", e)
            done(false)
        }
    }

    @ReactMethod
    fun deleteDial(dialId: Int, fileName: String, promise: Promise) {
        try {
            ensureInitialized()
            // Deletes by name on JieLi with a file name, otherwise by id, like setCurrentDial.
            val cb = BleDataResponse { code, _, _ ->
                Log.d(TAG, "deleteDial id=$dialId file=$fileName code=$code")
                promise.resolve(code == 0)
            }

            if (isJieli() && fileName.isNotEmpty()) {
                YCBTClient.jlWatchDialDelete(jlDialName(fileName), cb)
            } else {
                YCBTClient.watchDialDelete(dialId, cb)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "deleteDial failed", e)
            promise.reject("DIAL_DELETE_ERROR", e.message, e)
        }
    }

    // Dial install progress event:
    //   S26Watch_onDialProgress → { phase, progress, message? }  (0..100)
    internal fun emitDialProgress(phase: String, progress: Int, message: String? = null) {
        // Phases sent are downloading, transferring, completed, error, slotsFull and aborted.
        // Progress is 0..100.
        val map = Arguments.createMap()
        map.putString("phase", phase)
        map.putInt("progress", progress)
        if (message != null) map.putString("message", message)
        sendEvent("S26Watch_onDialProgress", map)
    }

    // Cancels the watchdog, deletes the staged dial file, and clears the
    // install state.
    internal fun finishDialInstall() {
        // Can run more than once. A second run finds no file and an already cleared flag.
        dialInstallInProgress = false
        dialWatchdogCancel()
        val f = dialInstallFile
        // After a JieLi rename dialInstallFile points at the renamed file, so that is the one
        // deleted.
        if (f != null) runCatching { f.delete() }
        dialInstallFile = null
    }

    private fun handleDialInstallResponse(code: Int, resultMap: java.util.HashMap<*, *>?) {
        // With code 0, dataType 0x9900 is progress. Any other successful packet counts as
        // completion.
        if (code == 0) {
            val dataType = (resultMap?.get("dataType") as? Number)?.toInt()
            if (dataType == 0x9900) {
                // Example: a progress of 150 is sent as 100. Each progress packet also re-arms the
                // watchdog.
                val progress = (resultMap?.get("progress") as? Number)?.toInt() ?: 0
                dialWatchdogPing()
                emitDialProgress("transferring", progress.coerceIn(0, 100))
            } else {
                Log.d(TAG, "dial install completed")
                finishDialInstall()
                emitDialProgress("completed", 100)
            }
        } else {
            val reason = jlWatchErrorName(code)
            Log.w(TAG, "dial install failed code=$code ($reason)")
            finishDialInstall()
            // The two named codes and 2 are reported as "slotsFull" so JS can ask the user to
            // delete a face. Other codes are reported as "error", with the reason name.
            when (code) {
                JL_ERR_SPACE_TO_UPDATE,
                JL_ERR_FAT_TOO_BIG,
                2 ->
                    emitDialProgress("slotsFull", 0, reason)
                else ->
                    emitDialProgress("error", 0, reason)
            }
        }
    }

    /**
     * Unknown codes are rendered in decimal. Example: 17 gives "code 17", while 0x4201 gives
     * "ERR_SPACE_TO_UPDATE".
     */
    private fun jlWatchErrorName(code: Int): String = when (code) {
        0x1100 -> "ERR_IN_PROGRESS"
        0x1101 -> "ERR_FUNC_NOT_SUPPORT"
        0x3100 -> "ERR_CRC_CHECK"
        0x3101 -> "ERR_DEVICE_IN_CALLING"
        0x3102 -> "ERR_OP_NOT_ALLOW"
        0x4101 -> "ERR_FAT_DISK"
        0x4102 -> "ERR_FAT_INIT"
        0x4103 -> "ERR_FAT_NOT_READY"
        0x4104 -> "ERR_FAT_NO_FILE"
        0x4105 -> "ERR_FAT_NO_PATH"
        0x4106 -> "ERR_FAT_INVALID_NAME"
        0x4107 -> "ERR_FAT_DENIED"
        0x4108 -> "ERR_FAT_EXIST"
        0x4109 -> "ERR_FAT_INVALID_OBJECT"
        0x410A -> "ERR_FAT_WRITE_PROTECTED"
        0x410C -> "ERR_FAT_NOT_ENABLED"
        0x410D -> "ERR_FAT_NO_FILESYSTEM"
        0x410F -> "ERR_FAT_TIMEOUT"
        0x4110 -> "ERR_FAT_LOCKED"
        0x4111 -> "ERR_FAT_NOT_ENOUGH_CORE"
        0x4112 -> "ERR_FAT_TOO_MANY_OPEN_FILES"
        0x4113 -> "ERR_FAT_INVALID_PARAMETER"
        0x4114 -> "ERR_FAT_TOO_BIG"
        0x4117 -> "ERR_FAT_WRITE"
        0x4118 -> "ERR_FAT_READ"
        0x4119 -> "ERR_FAT_SYNC"
        0x4200 -> "ERR_VERSION_NOT_MATCH"
        0x4201 -> "ERR_SPACE_TO_UPDATE"
        0x4202 -> "ERR_RENAME_FILE"
        0x4203 -> "ERR_DATA_OVER_LIMIT"
        else -> "code $code"
    }

    // Best-effort read of the entry directory of a dial pack from its first
    // 4 KB. Items are 32 bytes each starting at offset 32: a little-endian int
    // at +4 (the entry's data offset), one at +8, and a NUL/0xFF-terminated
    // name from +16. Reading stops at the first nameless item or where entry
    // data begins. Returns an empty list for short files or on read failure.
    private fun jlReadPack(file: File): List<JlPackEntry> = runCatching {
        // At most the first 4096 bytes are read. Files shorter than 64 bytes yield no entries.
        val peekBytes = minOf(file.length(), 4096L).toInt()
        val peek = ByteArray(peekBytes)
        file.inputStream().use { it.read(peek) }
        if (peek.size < 64) return@runCatching emptyList()
        val entries = mutableListOf<JlPackEntry>()
        val itemSize = 32
        // Lowest data offset seen so far; the directory can't extend past it.
        var dataStart = peekBytes
        var itemBase = 32
        // Example: a first entry with offset 96 sets dataStart to 96, so items at 32 and 64 are
        // read (64 + 32 ≤ 96) and the scan stops before 96.
        while (itemBase + itemSize <= minOf(peekBytes, dataStart)) {
            val offset = readLeInt(peek, itemBase + 4)
            val size = readLeInt(peek, itemBase + 8)
            val nameBuf = StringBuilder()
            for (c in 16 until itemSize) {
                val b = peek[itemBase + c].toInt() and 0xFF
                if (b == 0 || b == 0xFF) break
                nameBuf.append(b.toChar())
            }
            if (nameBuf.isEmpty()) break
            // Offsets outside 32..dataStart-1 are recorded but don't shrink the directory bound.
            if (offset in itemSize until dataStart) dataStart = offset
            entries.add(JlPackEntry(nameBuf.toString(), offset, size))
            itemBase += itemSize
        }
        entries
    }.getOrElse { e ->
        Log.w(TAG, "dial pack read failed for ${file.name}", e)
        emptyList()
    }

    /**
     * Example: bytes 60 00 00 00 read as 96. Bytes are masked to 0..255 before shifting.
     */
    private fun readLeInt(buf: ByteArray, off: Int): Int {
        return (buf[off].toInt() and 0xFF) or
            ((buf[off + 1].toInt() and 0xFF) shl 8) or
            ((buf[off + 2].toInt() and 0xFF) shl 16) or
            ((buf[off + 3].toInt() and 0xFF) shl 24)
    }

    // Finds the first "*.json" entry in a pack.
    private fun jlPackJsonEntry(file: File): JlPackEntry? =
        jlReadPack(file).firstOrNull { it.name.endsWith(".json", ignoreCase = true) }

    // The pack's json entry name with its trailing ".json" dropped
    // (e.g. "611.json" -> "611"). Returns null when the pack has no json entry.
    private fun jlPackResourceBase(file: File): String? =
        jlPackJsonEntry(file)?.name?.dropLast(5)?.takeIf { it.isNotEmpty() }

    // "version_id" value from the pack's json entry; null when the pack has no
    // readable json or the value is missing.
    private fun jlPackVersionId(file: File): String? {
        // Reads entry.size bytes at entry.offset. A bad offset or size, or a missing key, gives
        // null. Only a quoted string value matches the regex.
        val entry = jlPackJsonEntry(file) ?: return null
        return runCatching {
            val buf = ByteArray(entry.size)
            java.io.RandomAccessFile(file, "r").use { raf ->
                raf.seek(entry.offset.toLong()); raf.readFully(buf)
            }
            val json = String(buf, Charsets.UTF_8)
            Regex("\"version_id\"\\s*:\\s*\"([^\"]*)\"").find(json)?.groupValues?.get(1)
        }.getOrNull()
    }

    // Match versions reported by the connected watch's external flash info.
    // Empty when the info isn't available or can't be read.
    private fun jlMatchVersions(): List<String> = runCatching {
        // Any failure, including no connected device or no flash info, gives an empty list.
        DeviceStatusManager.getInstance().getExtFlashMsg(WatchManager.getInstance().connectedDevice)
            ?.matchVersions?.toList() ?: emptyList()
    }.getOrDefault(emptyList())

    // Renames a staged dial pack to its resource name (json entry name minus
    // ".json"). Returns the renamed file, or the original file when the pack
    // has no json entry, already has that name, or the rename fails.
    private fun jlRenameToPackResource(file: File): File {
        // Without a json entry the file is installed under its downloaded name.
        val base = jlPackResourceBase(file) ?: run {
            Log.w(TAG, "dial pack ${file.name} has no json entry — installing as-is")
            return file
        }
        if (file.name.equals(base, ignoreCase = true)) return file
        // Names that are "." or ".." or contain a path separator are refused, so the rename cannot
        // leave the dials directory.
        if (base == "." || base == ".." || File(base).name != base) {
            Log.w(TAG, "dial pack ${file.name} resource name is not a plain file name — installing as-is")
            return file
        }
        // An existing file with the target name is deleted first. Example: "watch_611.bin" holding
        // "611.json" becomes "611" in the same directory.
        val target = File(file.parentFile, base).apply { delete() }
        if (!file.renameTo(target)) {
            Log.w(TAG, "dial rename ${file.name} -> $base failed — installing as-is")
            return file
        }
        Log.d(TAG, "dial renamed ${file.name} -> $base (pack resource)")
        return target
    }

    // Re-arms the watchdog on every progress callback so an active transfer
    // isn't killed; a stall longer than DIAL_WATCHDOG_MS fails the install.
    private fun dialWatchdogPing() {
        // Posted to the main thread because pings come from SDK callback threads. Each ping
        // replaces the previous watchdog, so only silence longer than DIAL_WATCHDOG_MS fails the
        // install.
        mainHandler.post {
            dialWatchdog?.let { mainHandler.removeCallbacks(it) }
            val watchdog = Runnable {
                // A watchdog firing after the install already ended does nothing.
                if (!dialInstallInProgress) return@Runnable
                Log.w(TAG, "dial install timed out — no SDK callback for ${DIAL_WATCHDOG_MS}ms")
                finishDialInstall()
                emitDialProgress("error", 0, "timeout")
            }
            dialWatchdog = watchdog
            mainHandler.postDelayed(watchdog, DIAL_WATCHDOG_MS)
        }
    }

    /**
     * Called from finishDialInstall. Removes the pending watchdog and clears the field.
     */
    private fun dialWatchdogCancel() {
        dialWatchdog?.let { mainHandler.removeCallbacks(it) }
        dialWatchdog = null
    }

    /**
     * Grace period (ms) after the phone's Bluetooth adapter turns back ON
     * before we kick a reconnect.
     */
    private val btOnReconnectDelayMs = 2000L

    /**
     * Downloads a watch face into the cache, then transfers it to the watch.
     * Resolves as soon as the download starts; progress is reported through
     * the dial progress events.
     */
    @ReactMethod
    fun installDialFromUrl(url: String, fileName: String, dialId: Int, dialVersion: Int, promise: Promise) {
        // Firmware upgrades and a running dial install both reject with DIAL_BUSY before any state
        // is set.
        if (otaInProgress) {
            promise.reject("DIAL_BUSY", "Firmware upgrade in progress")
            return
        }
        if (dialInstallInProgress) {
            promise.reject("DIAL_BUSY", "A watch face install is already in progress")
            return
        }
        if (!isBluetoothActuallyOn()) {
            promise.reject("BT_OFF", "Bluetooth is not enabled")
            return
        }
        try {
            ensureInitialized()
        } catch (t: Throwable) {
            Log.e(TAG, "installDialFromUrl init failed", t)
            promise.reject("DIAL_INSTALL_ERROR", t.message, t)
            return
        }
        // Install state is set before the promise resolves. From here on, outcomes are reported
        // only through S26Watch_onDialProgress.
        dialInstallInProgress = true
        dialInstallCancelled = false
        val dir = File(reactContext.applicationContext.cacheDir, "dials")
        dir.mkdirs()
        // Unsafe characters become "_". Example: "my dial!.bin" becomes "my_dial_.bin". An empty
        // name becomes "dial.bin".
        val safeName = Regex("[^A-Za-z0-9._-]").replace(fileName, "_").ifEmpty { "dial.bin" }
        val dest = File(dir, safeName)
        dialInstallFile = dest
        Log.d(TAG, "installDialFromUrl start file=$safeName jieli=${isJieli()} url=$url")
        emitDialProgress("downloading", 0)
        promise.resolve(true)
        // Downloads on a new thread, renames JieLi packs, then hands the transfer to the main
        // thread.
        Thread {
            val ok = downloadToFile(
                url,
                dest,
                InstallDialCancelledCheck(this),
                InstallDialProgress(this),
                InstallDialFailed(this),
                InstallDialAborted(this)
            )
            if (!ok) return@Thread
            Log.d(TAG, "dial downloaded bytes=${dest.length()} -> ${dest.absolutePath}")
            val installFile = if (isJieli()) {
                val packed = jlRenameToPackResource(dest)
                // dialInstallFile is updated so finishDialInstall deletes the renamed file.
                dialInstallFile = packed
                // Logs the pack's version_id beside the versions the watch accepts, which helps
                // explain a version-mismatch failure. Nothing is gated on this.
                Log.d(TAG, "dial version_id=${jlPackVersionId(packed)} watch accepts=${jlMatchVersions()}")
                packed
            } else {
                dest
            }
            mainHandler.post {
                // The cancel flag is checked once more here, after the download. Once the transfer
                // starts, progress and outcome come from handleDialInstallResponse and the
                // watchdog.
                if (dialInstallCancelled) {
                    finishDialInstall()
                    emitDialProgress("aborted", 0)
                    return@post
                }
                emitDialProgress("transferring", 0)
                // Armed before the SDK call, so a transfer that never calls back fails after
                // DIAL_WATCHDOG_MS.
                dialWatchdogPing()
                try {
                    val response = BleDataResponse { code, _, resultMap ->
                        handleDialInstallResponse(code, resultMap)
                    }
                    if (isJieli()) {
                        Log.d(TAG, "jlWatchDialDownload -> ${installFile.absolutePath}")
                        YCBTClient.jlWatchDialDownload(installFile.absolutePath, false, response)
                    } else {
                        Log.d(TAG, "watchDialDownload id=$dialId version=$dialVersion")
                        // The non-JieLi path reads the whole file into memory and sends it with
                        // the id and version given by JS.
                        YCBTClient.watchDialDownload(1, installFile.readBytes(), dialId, 0, dialVersion, response)
                    }
                } catch (t: Throwable) {
                    Log.e(TAG, "installDialFromUrl transfer failed", t)
                    finishDialInstall()
                    emitDialProgress("error", 0, t.message ?: "transfer failed")
                }
            }
        }.start()
    }

    @ReactMethod
    fun abortDialInstall(promise: Promise) {
        // Only sets the flag. Resolves whether an install was running when the call arrived.
        dialInstallCancelled = true
        promise.resolve(dialInstallInProgress)
    }

    private fun scheduleAdapterOnReconnect() {
        // Needs a remembered MAC, and auto-reconnect enabled both when scheduling and when the
        // delay ends.
        val mac = lastConnectedMac ?: return
        if (!autoReconnect) return
        mainHandler.postDelayed({
            if (autoReconnect && isBluetoothActuallyOn()) {
                // An SDK exception counts as state 3, so a reconnect is still attempted.
                val state = try {
                    YCBTClient.connectState()
                } catch (t: Throwable) {
                    3
                }
                // 1..3 = timeout / bluetoothOff / disconnected (see mapState).
                if (state == 1 || state == 2 || state == 3) {
                    Log.d(TAG, "adapter on \u2014 re-kicking BLE reconnect to $mac")
                    try {
                        YCBTClient.reconnectDevice(mac, connectNoOpListener)
                    } catch (t: Throwable) {
                        Log.w(TAG, "adapter-on reconnect failed: $t")
                    }
                }
            }
        }, btOnReconnectDelayMs)
    }

    private fun registerBtStateReceiver(appCtx: Context) {
        // The flag is set before registering so a re-entrant call returns early, and reset if
        // registration throws.
        if (btStateReceiverRegistered) return
        btStateReceiverRegistered = true
        try {
            // RECEIVER_EXPORTED lets the system's adapter-state broadcast, which comes from
            // outside the app, reach this receiver.
            ContextCompat.registerReceiver(
                appCtx,
                btStateReceiver,
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                ContextCompat.RECEIVER_EXPORTED
            )
        } catch (t: Throwable) {
            btStateReceiverRegistered = false
            Log.w(TAG, "registerBtStateReceiver failed: $t")
        }
    }

    /** Classic (EDR) Bluetooth address reported by the watch, or null if unknown. */
    private fun edrAddress(): String? {
        // Only a 17-character address other than all zeros is accepted, uppercased. Any failure
        // gives null.
        var result: String? = null
        try {
            val addr = WatchManager.getInstance()?.deviceInfo?.edrAddr?.trim()?.uppercase(Locale.ROOT)
            if (addr != null && addr.length == 17 && addr != "00:00:00:00:00:00") {
                result = addr
            }
        } catch (t: Throwable) {
        }
        return result
    }

    /**
     * Finds the watch among the phone's bonded devices: by EDR address when
     * known, otherwise by BLE address and then by name.
     */
    private fun findBondedWatch(): BluetoothDevice? {
        // No adapter, no address, or no bond-list permission gives null.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return null
        val connected = try {
            YCBTClient.getConnectedDevice()
        } catch (t: Throwable) {
            null
        }
        val address = connected?.address ?: lastConnectedMac ?: return null
        val name = if (connected != null) {
            try {
                connected.name
            } catch (e: SecurityException) {
                null
            }
        } else {
            null
        }
        val bonded = try {
            adapter.bondedDevices
        } catch (e: SecurityException) {
            Log.w(TAG, "findBondedWatch: BLUETOOTH_CONNECT not granted: $e")
            null
        } ?: return null
        val edr = edrAddress()
        // When the EDR address is known, only a bond with that address counts. The BLE address and
        // name fallbacks are skipped.
        if (edr != null) {
            return bonded.firstOrNull { it.address.equals(edr, ignoreCase = true) }
        }
        // Without an EDR address, the BLE address is tried first, then a bonded device with the
        // same name. The name is known only when the SDK reports a connected device.
        return bonded.firstOrNull { it.address.equals(address, ignoreCase = true) }
            ?: bonded.firstOrNull { device ->
                val deviceName = try {
                    device.name
                } catch (e: SecurityException) {
                    null
                }
                deviceName != null && deviceName == name
            }
    }

    @ReactMethod
    fun isCallBluetoothBonded(promise: Promise) {
        try {
            ensureInitialized()
            // True when a bonded watch is found, or when no EDR address is known and the SDK
            // reports a bond.
            promise.resolve(findBondedWatch() != null || (edrAddress() == null && YCBTClient.isBond()))
        } catch (t: Throwable) {
            Log.e(TAG, "isCallBluetoothBonded failed", t)
            promise.reject("CALL_BT_QUERY_ERROR", t.message, t)
        }
    }

    @ReactMethod
    fun bondCallBluetooth(promise: Promise) {
        try {
            ensureInitialized()
            // With a known EDR address that is not yet bonded, pairing is started on it directly.
            // The promise resolves true whether or not createBond started.
            val edr = edrAddress()
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (edr != null && adapter != null) {
                val alreadyBonded = try {
                    adapter.bondedDevices?.any { it.address.equals(edr, ignoreCase = true) } ?: false
                } catch (e: SecurityException) {
                    false
                }
                if (!alreadyBonded) {
                    val started = try {
                        adapter.getRemoteDevice(edr).createBond()
                    } catch (t: Throwable) {
                        Log.w(TAG, "bondCallBluetooth: createBond($edr) threw: $t")
                        false
                    }
                    Log.d(TAG, "bondCallBluetooth: createBond(edr=$edr) -> $started")
                    promise.resolve(true)
                    return
                }
            }
            // No EDR address, or one already bonded, falls through to the SDK's own bonding call.
            YCBTClient.createBond()
            promise.resolve(true)
        } catch (t: Throwable) {
            Log.e(TAG, "bondCallBluetooth failed", t)
            promise.reject("CALL_BT_BOND_ERROR", t.message, t)
        }
    }

    @ReactMethod
    fun unbondCallBluetooth(promise: Promise) {
        try {
            ensureInitialized()
            // Delegates to the SDK and resolves true once the call returns.
            YCBTClient.resetBond()
            promise.resolve(true)
        } catch (t: Throwable) {
            Log.e(TAG, "unbondCallBluetooth failed", t)
            promise.reject("CALL_BT_UNBOND_ERROR", t.message, t)
        }
    }

    /** Maps an SDK connection state code to the state name sent to JS. */
    private fun mapState(code: Int): String = when (code) {
        // Mapping used for both pushed and polled states, so both paths emit the same names.
        1 -> "timeout"
        2 -> "bluetoothOff"
        3 -> "disconnected"
        4 -> "disconnecting"
        // Codes 5 through 9 all map to one name, so JS sees no difference between them.
        5, 6, 7, 8, 9 -> "connecting"
        10 -> "connected"
        else -> "unknown"
    }

    // Required by React Native's NativeEventEmitter.
    @ReactMethod
    fun addListener(eventName: String) {
    }

    /**
     * Empty: listener bookkeeping lives in JS, and these methods exist for NativeEventEmitter.
     */
    @ReactMethod
    fun removeListeners(count: Int) {
    }

    /**
     * Dial data from either SDK in one shape. fileName is set only for map and string entries.
     */
    internal data class DialEntry(
        val id: Int,
        val version: Int,
        val blockNumber: Int,
        val canDelete: Boolean,
        val fileName: String?
    )

    /**
     * name, offset and size come from one item of a pack's directory. offset and size are byte
     * values used by jlPackVersionId.
     */
    private data class JlPackEntry(val name: String, val offset: Int, val size: Int)
}
