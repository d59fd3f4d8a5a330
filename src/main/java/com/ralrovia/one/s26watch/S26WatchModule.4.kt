package com.ralrovia.one.s26watch

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.yucheng.ycbtsdk.AITools
import com.yucheng.ycbtsdk.YCBTClient
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class S26WatchModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "S26Watch"

        // Collect window for the ECG history list request.
        private const val ECG_COLLECT_TIMEOUT_MS = 30_000L

        // Delay before the live ECG workspace is released after a stop.
        private const val BOOTSTRAP_BLE_WAIT_MS = 15_000L
    }

    /** True while a live ECG measurement uses the ECG algorithm. */
    @Volatile
    private var liveEcgActive = false

    /**
     * Collect-window releases and fetch timeouts are posted here, so they run on the main looper.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    /** Background worker for decoding history recordings. */
    private val ecgHistoryExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /** Number of open BLE collect windows. */
    internal val collectWindows = AtomicInteger(0)


    /** Ends the live ECG measurement on the watch. */
    @ReactMethod
    fun stopEcgMeasurement(promise: Promise) {
        try {
            ensureInitialized()
            releaseLiveEcg(BOOTSTRAP_BLE_WAIT_MS)
            // The promise resolves true only when the watch reports code 0. A throw before the
            // request goes out rejects instead.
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
        try {
            ensureInitialized()
            // Null is returned both without the library and without a vendor result, so callers
            // cannot tell these cases apart.
            if (!isEcgNativeLibAvailable()) {
                promise.resolve(null)
                return
            }
            readAiDiagnosis { data ->
                if (data == null) {
                    Log.w(TAG, "getEcgDiagnosis: no diagnosis available")
                    promise.resolve(null)
                } else {
                    promise.resolve(data)
                }
            }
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
            // A failed getter yields 0, so a failure and a non-positive reading look the same: the
            // key is simply absent from the map.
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
        // Example: the callback arrives at 2 s and drops the count to 0. The 30 s post then finds
        // released already set and changes nothing.
        collectWindows.incrementAndGet()
        val released = AtomicBoolean(false)
        val endSafely = {
            if (released.compareAndSet(false, true)) {
                collectWindows.decrementAndGet()
            }
        }
        // The delayed release closes the window even when the SDK never calls back.
        mainHandler.postDelayed({ endSafely() }, maxMs)
        return endSafely
    }

    /** Lists the recordings the band stored itself. */
    @ReactMethod
    fun listEcgHistory(promise: Promise) {
        var endListWindow: (() -> Unit)? = null
        try {
            ensureInitialized()
            endListWindow = beginCollectWindow(ECG_COLLECT_TIMEOUT_MS)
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
                    // Entries without a numeric collectSN are skipped.
                    val index = (entry["collectSN"] as? Number)?.toInt() ?: return@forEach
                    // collectSendTime is used only when collectStartTime is missing or not
                    // positive. Entries with neither are dropped.
                    val startedAt = (entry["collectStartTime"] as? Number)?.toLong()
                        ?.takeIf { it > 0 }
                        ?: (entry["collectSendTime"] as? Number)?.toLong()?.takeIf { it > 0 }
                        ?: return@forEach
                    val item = Arguments.createMap()
                    item.putInt("index", index)
                    // WritableMap has no long setter, so the timestamp goes to JavaScript as a
                    // double.
                    item.putDouble("startTime", startedAt.toDouble())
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
            // This releases the window if the throw happened after it was opened. If the throw
            // came first, endListWindow is still null.
            endListWindow?.invoke()
            Log.e(TAG, "listEcgHistory failed", t)
            promise.reject("ECG_HISTORY_LIST_ERROR", t.message, t)
        }
    }

    /** Downloads one stored recording and decodes it into a waveform. */
    @ReactMethod
    fun fetchEcgHistoryRecording(index: Int, promise: Promise) {
        var endWindow: (() -> Unit)? = null
        try {
            ensureInitialized()
            if (!isEcgNativeLibAvailable()) {
                promise.reject("ECG_UNAVAILABLE", "ECG algorithm library (libEcgAnaly.so) is not bundled for this ABI")
                return
            }
            // Decoding shares the ECG algorithm with live measurement, so the fetch is refused
            // while one is running.
            if (liveEcgActive) {
                promise.reject("ECG_BUSY", "A live ECG measurement is using the ECG algorithm")
                return
            }
            val settled = AtomicBoolean(false)
            // Every terminal path (timeout, native failure, downloaded bytes) claims this flag
            // with compareAndSet, so the promise settles once and later callbacks are ignored. The
            // runnable reads endWindow when it runs, so the assignment below still reaches it.
            val onMissing = Runnable {
                if (!settled.compareAndSet(false, true)) {
                    return@Runnable
                }
                endWindow?.invoke()
                Log.w(TAG, "fetchEcgHistoryRecording index=$index timed out")
                promise.reject("ECG_HISTORY_TIMEOUT", "collectEcgDataWithIndex timed out")
            }
            // The window's own 65 s release outlasts the 60 s timeout. The timeout normally
            // releases the window itself, and the 65 s post is only a backstop. Both go through
            // the same once-only closure, so the counter drops by exactly one.
            endWindow = beginCollectWindow(65_000L)
            mainHandler.postDelayed(onMissing, 60_000L)
            YCBTClient.collectEcgDataWithIndex(index) { code, progress, data ->
                if (settled.get()) return@collectEcgDataWithIndex
                // Native failures are terminal. Progress without a waveform payload
                // keeps waiting until the timeout.
                if (code != 0) {
                    if (settled.compareAndSet(false, true)) {
                        mainHandler.removeCallbacks(onMissing)
                        endWindow?.invoke()
                        Log.d(TAG, "fetchEcgHistoryRecording index=$index failed: code=$code")
                        promise.reject("ECG_HISTORY_FETCH_FAILED", "collectEcgDataWithIndex code=$code")
                    }
                    return@collectEcgDataWithIndex
                }
                val dataCode = (data?.get("code") as? Number)?.toInt()
                // Bytes are taken only when the payload's own code is 0 and its data field is a
                // ByteArray. Anything else counts as progress.
                val bytes = if (dataCode == 0) data?.get("data") as? ByteArray else null
                if (bytes == null) {
                    // No waveform bytes yet; log the progress and keep waiting.
                    Log.d(
                        TAG,
                        "fetchEcgHistoryRecording index=$index progress=$progress keys=${data?.keys}",
                    )
                    return@collectEcgDataWithIndex
                }
                // The timeout can fire between the settled.get() check above and this point, so
                // the flag is claimed again before the bytes are used.
                if (!settled.compareAndSet(false, true)) return@collectEcgDataWithIndex
                mainHandler.removeCallbacks(onMissing)
                endWindow?.invoke() // download complete; release before the decode worker
                // A single-thread executor runs decodes one at a time, off the callback thread, so
                // two fetched recordings never use AITools at once.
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

    private fun decodeEcgRecording(index: Int, bytes: ByteArray, promise: Promise) {
        try {
            // liveEcgActive is checked again here because a live measurement may have started
            // during the download.
            if (liveEcgActive) {
                // Do not poison the live ECG algorithm workspace if a new measurement
                // started while the BLE download was in flight.
                promise.reject("ECG_BUSY", "A live ECG measurement is using the ECG algorithm")
                return
            }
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
            readAiDiagnosis { data ->
                // A diagnosis miss still resolves the waveform.
                promise.resolve((data ?: Arguments.createMap()).apply { putArray("samples", samples) })
            }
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
            // The SDK takes the setting as 1 for on and 0 for off.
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
            // Out-of-range intervals are clamped rather than rejected. For example, 0 becomes 1
            // and 90 becomes 60.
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
            // Unlike the temperature and oxygen calls, this SDK call takes the switch as 1 or 0
            // rather than a Boolean.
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
            YCBTClient.appBloodCalibration(sbp, dbp) { code, _, _ ->
                Log.d(TAG, "bloodPressureCalibration code=$code sbp=$sbp dbp=$dbp")
                promise.resolve(code == 0)
            }
        } catch (t: Exception) {
            Log.e(TAG, "bloodPressureCalibration failed", t)
            promise.reject("BP_CALIBRATION_ERROR", t.message, t)
        }
    }

}
