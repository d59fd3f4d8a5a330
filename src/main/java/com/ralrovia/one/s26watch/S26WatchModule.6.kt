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
import com.yucheng.ycbtsdk.response.BleDataResponse
import com.yucheng.ycbtsdk.upgrade.DfuCallBack
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * React Native bridge to the S26 watch SDK (YCBTClient).
 */
class S26WatchModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

    private val mainHandler = Handler(Looper.getMainLooper())

    private val dfuCallback: DfuCallBack

    // ===== OTA firmware update (S26) =============================================
    //
    // Download the firmware from a URL into the app cache, then run the SDK's
    // upgradeFirmware flow. OTA state is process-wide, so it lives in the companion object.

    /** The SDK is handed a name with "dfu" replaced by "fw" so it stays on the JieLi path. */
    private fun sdkUpgradeName(fileName: String): String {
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
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 30_000
                instanceFollowRedirects = true
            }
            connection.connect()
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
            if (!cancelled()) onError(e.message)
            false
        } finally {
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
        Log.d(TAG, "startOta: mac=$mac isJieLi=$isJieLi file=$fileName")

        otaInProgress = true
        otaPhase = OTA_DOWNLOADING
        otaCancelled = false
        otaFileName = fileName
        // Download the file to the cache directory; the SDK is given its filesystem path.
        val cacheDest = File(reactContext.applicationContext.cacheDir,
            "s26_firmware_" + fileName.replace(Regex("[^A-Za-z0-9._-]"), "_"))
        otaFilePath = cacheDest.absolutePath
        try { YCBTClient.setOta(true) } catch (_: Throwable) {}
        emitOtaEvent("downloading", 0)
        promise.resolve(true)

        val thread = Thread {
            val ok = downloadToFile(
                url = url,
                dest = cacheDest,
                cancelled = { otaCancelled },
                onProgress = { pct ->
                    emitOtaEvent("downloading", pct)
                },
                onError = { msg ->
                    emitOtaEvent("error", 0, msg ?: "DOWNLOAD_FAILED")
                },
                onAborted = {
                    emitOtaEvent("aborted", 0)
                }
            )
            otaDownloadThread = null
            if (!ok) {
                finishOta()
                return@Thread
            }
            if (otaCancelled) {
                finishOta()
                emitOtaEvent("aborted", 0)
                return@Thread
            }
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
            otaCancelled = true
            // Stop the streaming download if it is still running.
            otaDownloadThread?.interrupt()
            if (otaInProgress && otaPhase > OTA_DOWNLOADING) {
                try { YCBTClient.disconnectBle() } catch (_: Exception) {}
            }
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
            YCBTClient.healthHistoryData(SPORT_DATA_TYPE) { code, _, ratioMap ->
                if (code != 0) {
                    Log.d(TAG, "syncSportHistory failed: code=$code")
                    promise.reject("SPORT_HISTORY_SYNC_FAILED", "healthHistoryData code=$code")
                    return@healthHistoryData
                }
                if (ratioMap == null) {
                    promise.resolve(Arguments.createArray())
                    return@healthHistoryData
                }
                val out = Arguments.createArray()
                val rows = ratioMap["data"] as? List<*>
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
            val listener = BleDataResponse { ok, _, _ ->
                Log.d(TAG, "setWeather day=$day type=$type ok=$ok")
                promise.resolve(ok)
            }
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

    companion object {
        private const val TAG = "S26Watch"

        private const val SPORT_DATA_TYPE = 1325

        private const val OTA_DOWNLOADING = 0
        private const val OTA_TRANSFERRING = 1

        /** True between a successful startOta and the terminal SDK callback (or abort). */
        @Volatile
        private var otaInProgress = false

        @Volatile
        private var otaPhase = OTA_DOWNLOADING

        @Volatile
        private var otaCancelled = false

        @Volatile
        private var otaFileName: String? = null

        @Volatile
        private var otaFilePath: String? = null

        @Volatile
        private var otaDownloadThread: Thread? = null
    }
}
