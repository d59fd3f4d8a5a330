package com.ralrovia.one.s26watch

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.yucheng.ycbtsdk.YCBTClient
import java.util.concurrent.atomic.AtomicInteger

// This file holds one section of the S26WatchModule class: heart-rate session tracking,
// heart-rate and ECG measurement handling, and the watch setup calls that report back to JavaScript.
// Members used here, declared in other parts of the class:
//   private fun sendEvent(eventName: String, params: WritableMap)
//   private fun ensureInitialized()
//   private fun pickIntDeep(map: Map<*, *>, vararg keys: String): Int?
class S26WatchModule(
    private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "S26Watch"

    // ── Constants ────────────────────────────────────────────────────────────

    companion object {
        private const val TAG = "S26Watch"

        private const val EVENT_SPORT_DATA = "S26Watch_onSportData"
        private const val EVENT_HEART_SESSION = "S26Watch_onHeartRateSessionChanged"
        private const val EVENT_ECG_CONTACT = "S26Watch_onEcgContactStatus"
        private const val EVENT_ECG_METRICS = "S26Watch_onEcgMetrics"
        private const val EVENT_ECG_WAVEFORM = "S26Watch_onEcgWaveform"
        private const val EVENT_HEART_RATE_STATUS = "S26Watch_onHeartRateMeasurementResult"

        // Most recently connected MAC address, reported with heart-rate events.
        @Volatile
        var lastConnectedMac: String? = null
            private set
    }

    // ── ECG path flags ───────────────────────────────────────────────────────

    @Volatile
    internal var ecgLibChecked = false

    /** Bumped on each ECG start so a pending release from an earlier run is ignored. */
    private val liveEcgGeneration = AtomicInteger(0)

    @Volatile
    internal var liveEcgActive = false

    // ── Heart-rate session state ─────────────────────────────────────────────

    internal val mainHandler = Handler(Looper.getMainLooper())

    /** Pending timeout that ends the heart-rate session. */
    private var hrSessionDebounceRunnable: Runnable? = null

    /** Quiet time after the last reading before the session is reported as ended. */
    private val hrSessionDebounceMs: Long = 5_000L

    /**
     * Valid bpm range (35..210 inclusive) shared by live sport data, history sync and ECG heart
     * values.
     */
    private val minValidBpm = 35

    private val maxValidBpm = 210

    // ── Measurement results ──────────────────────────────────────────────────

    private fun handleMeasurementResult(ev: Map<*, *>) {
        // Events without a numeric measureType are dropped silently.
        val measureType = (ev["measureType"] as? Number)?.toInt() ?: return
        // Only react to heart-rate measurement results (measureType 0)
        if (measureType != 0) return
        val result = (ev["result"] as? Number)?.toInt() ?: -1
        val outcome = when (result) {
            1 -> "success"
            2 -> "fail"
            // Result codes 3 and 0 both count as cancelled. A missing or non-numeric result
            // becomes -1 and is reported as "unknown".
            3, 0 -> "cancelled"
            else -> "unknown"
        }
        sendEvent(
            EVENT_HEART_RATE_STATUS,
            Arguments.createMap().apply {
                putString("result", outcome)
                // An empty string stands in when no MAC has been recorded.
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

    @Volatile
    private var hrSessionActive = false

    @Volatile
    private var hrSessionSource: String? = null

    private fun markHrSessionActive() {
        if (!hrSessionActive) {
            hrSessionActive = true
            hrSessionSource = "watch"
            emitHrSessionChanged(active = true, source = hrSessionSource)
        }
        // Debounce: reset the "inactive" timer
        hrSessionDebounceRunnable?.let { mainHandler.removeCallbacks(it) }
        // Each reading cancels the previous timer and posts a fresh one, so the session ends 5 s
        // after the last reading, not the first. The "active" event fires only on the
        // inactive-to-active transition.
        val runnable = Runnable {
            // Runs on the main looper. It clears its own reference first, so a later cancel has
            // nothing stale to remove.
            hrSessionDebounceRunnable = null
            hrSessionActive = false
            hrSessionSource = null
            emitHrSessionChanged(active = false, source = null)
        }
        hrSessionDebounceRunnable = runnable
        mainHandler.postDelayed(runnable, hrSessionDebounceMs)
    }

    private fun emitHrSessionChanged(active: Boolean, source: String?) {
        sendEvent(
            EVENT_HEART_SESSION,
            Arguments.createMap().apply {
                putBoolean("active", active)
                // A null source leaves the key out instead of sending a null value.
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
            // Out-of-range intervals are clamped, not rejected: 0 becomes 1 and 90 becomes 60.
            val interval = intervalMinutes.coerceIn(1, 60)
            YCBTClient.settingHeartMonitor(type, interval) { code, _, _ ->
                Log.d(TAG, "setHeartRateAutoMonitor code=$code mode=$type interval=$interval")
                // A non-zero device code resolves false. The promise rejects only when a call
                // throws.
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
                    val data = dict
                    // Try both spellings of the monitor-type key
                    val type = pickIntDeep(data, "heartMonitorTye", "heartMonitorType")
                    val interval = pickIntDeep(data, "heartMonitorInterval")
                    val map = Arguments.createMap().apply {
                        putBoolean("enabled", type == 0x01)
                        putInt("intervalMinutes", interval ?: 0)
                    }
                    promise.resolve(map)
                } else {
                    // A failed query or an empty reply resolves null rather than rejecting.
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
                // A successful call with no payload resolves an empty array, unlike a non-zero
                // code, which rejects.
                if (dict == null) {
                    val emptyArr = Arguments.createArray()
                    promise.resolve(emptyArr)
                    return@healthHistoryData
                }
                val samples = Arguments.createArray()
                val entries = dict["data"] as? List<*>
                if (entries != null) {
                    for (item in entries) {
                        // Entries without a numeric start time or value are skipped. Readings
                        // outside 35..210 bpm are dropped.
                        val entry = item as? Map<*, *> ?: continue
                        val timestamp = (entry["heartStartTime"] as? Number)?.toLong() ?: continue
                        val bpm = (entry["heartValue"] as? Number)?.toInt() ?: continue
                        if (bpm in minValidBpm..maxValidBpm) {
                            samples.pushMap(
                                Arguments.createMap().apply {
                                    // Bridge maps have no long type. Doubles hold whole numbers
                                    // exactly up to 2^53.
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
        // The bump must come before the flag is set, so any release already posted from an earlier
        // run no longer matches and cannot clear the new claim.
        liveEcgGeneration.incrementAndGet()
        liveEcgActive = true
    }

    internal fun releaseLiveEcg(delayMs: Long) {
        // The generation is read now, at release time, and compared when the delay ends. If
        // claimLiveEcg runs in between (release at generation 3, new start bumps it to 4), the
        // stale runnable sees 4 != 3 and leaves liveEcgActive true for the new run.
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
        // A batch with no numeric samples sends no event.
        if (samples.size() == 0) return
        sendEvent(
            EVENT_ECG_WAVEFORM,
            Arguments.createMap().apply { putArray("samples", samples) },
        )
    }

    /** HRV value, forwarded through `S26Watch_onEcgMetrics` when positive. */
    private fun handleEcgHrv(dict: Map<*, *>) {
        // The value is truncated after the positive check, so 42.9 is sent as 42 and 0.5 is sent
        // as 0.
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
        val event = Arguments.createMap()
        var hasMetric = false
        val heart = (dict["heartValue"] as? Number)?.toInt()
        // Each metric is checked on its own. An out-of-range heart value is left out while valid
        // pressure or HRV is still sent.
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
        // A missing HRV reads as 0 and is left out.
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
        val ecg = (dict["EcgStatus"] as? Number)?.toInt() ?: return
        // A missing EcgStatus drops the event, but a missing PPGStatus is sent as -1.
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
        val event = Arguments.createMap()
        var hasData = false
        // A missing heart rate reads as 0, which fails the 35..210 range.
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

    @Volatile
    private var ecgLibAvailable = false

    private fun isEcgNativeLibAvailable(): Boolean {
        if (ecgLibChecked) return ecgLibAvailable
        ecgLibAvailable = try {
            System.loadLibrary("EcgAnaly")
            true
        } catch (t: Throwable) {
            Log.e(TAG, "ECG native lib (libEcgAnaly.so) unavailable — ECG disabled", t)
            false
        }
        // The flag is written after the result. A reader that sees ecgLibChecked true also sees
        // the final ecgLibAvailable. A failed load is cached too, so loadLibrary is not retried.
        ecgLibChecked = true
        return ecgLibAvailable
    }

    // ── Wearing hand ──────────────────────────────────────────────────────────

    @ReactMethod
    fun setWearingHand(hand: Int, promise: Promise) {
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
        try {
            ensureInitialized()
            // Each value is clamped on its own, e.g. height 300 becomes 255, weight 5 becomes 10,
            // age 0 becomes 1.
            val h = heightCm.coerceIn(50, 255)
            val w = weightKg.coerceIn(10, 255)
            // Only 1 maps to 0x01. Every other sex value is sent as 0x00.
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
        // Validated before ensureInitialized, so an invalid level is rejected without contacting
        // the watch. Level 6 and above are rejected.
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
        try {
            ensureInitialized()
            // Checked before claimLiveEcg, so a missing library never marks ECG as live.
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

}
