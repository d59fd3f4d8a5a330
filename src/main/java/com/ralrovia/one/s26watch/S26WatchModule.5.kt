package com.ralrovia.one.s26watch

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.yucheng.ycbtsdk.YCBTClient

/**
 * Each bridge method settles its promise exactly once. History and step queries reject on a
 * non-zero device code. Setting and delete calls instead resolve a boolean and reject only on an
 * exception.
 */
class S26WatchModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * These flags live in the companion, so every module instance shares them. Volatile makes each
     * write visible across threads, but it does not make the two fields change together.
     */
    companion object {
        // Set while a firmware upgrade is running.
        @Volatile
        private var otaInProgress = false

        // Current OTA phase, reset to 0 when the upgrade finishes.
        @Volatile
        private var otaPhase = 0
    }

    // Health monitor session flag, reported by getHeartRateSessionState.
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
        // The catch covers failures from ensureInitialized and from issuing the request.
        try {
            ensureInitialized()
            YCBTClient.healthHistoryData(1288) { code, _, resultMap ->
                if (code != 0) {
                    Log.d("S26Watch", "syncBloodPressureHistory failed: code=$code")
                    promise.reject("BP_HISTORY_SYNC_FAILED", "healthHistoryData code=$code")
                    // Returning here keeps the promise from also being resolved further down.
                    return@healthHistoryData
                }
                // A null result counts as "no history" and resolves an empty array instead of
                // rejecting.
                if (resultMap == null) {
                    promise.resolve(Arguments.createArray())
                    return@healthHistoryData
                }
                val out = Arguments.createArray()
                // If "data" is absent or not a list, the result is an empty array.
                val list = resultMap["data"] as? List<*>
                Log.d(
                    "S26Watch",
                    "syncBloodPressureHistory code=" + code + " entries=" + (list?.size ?: 0) +
                        " resultMap=" + resultMap.toString()
                )
                if (list != null) {
                    for (item in list) {
                        val map = item as? Map<*, *> ?: continue
                        Log.d("S26Watch", "syncBloodPressure raw entry: " + map)
                        // An entry missing its time or either pressure is dropped, while a missing
                        // isInflated defaults to 0.
                        val ts = (map["bloodStartTime"] as? Number)?.toLong() ?: continue
                        val sbp = (map["bloodSBP"] as? Number)?.toInt() ?: continue
                        val dbp = (map["bloodDBP"] as? Number)?.toInt() ?: continue
                        val isInflated = (map["isInflated"] as? Number)?.toInt() ?: 0
                        Log.d("S26Watch", "syncBloodPressure ts=" + ts + " sbp=" + sbp + " dbp=" + dbp + " isInflated=" + isInflated)
                        // This check comes after the logging, so rejected raw values still show in
                        // the log.
                        if (sbp <= 0 || dbp <= 0) continue
                        val entry = Arguments.createMap()
                        // WritableMap has no long setter, so epoch values travel as doubles. These
                        // are exact up to 2^53.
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
            Log.e("S26Watch", "syncBloodPressureHistory failed", e)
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
            YCBTClient.healthHistoryData(1289) { code, _, resultMap ->
                if (code != 0) {
                    Log.d("S26Watch", "syncCombinedHealthHistory failed: code=$code")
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
                        if (ts <= 0) continue
                        val oovalue = (map["OOValue"] as? Number)?.toInt() ?: 0
                        val tempInt = (map["tempIntValue"] as? Number)?.toInt() ?: 0
                        val tempFlt = (map["tempFloatValue"] as? Number)?.toDouble() ?: 0.0
                        val sbp = (map["SBPValue"] as? Number)?.toInt() ?: 0
                        val dbp = (map["DBPValue"] as? Number)?.toInt() ?: 0
                        val hrv = (map["hrvValue"] as? Number)?.toInt() ?: 0
                        // The tenths part is divided by 10 and added to the integer part, so 36
                        // and 7 give 36.7.
                        val celsius = tempInt.toDouble() + tempFlt / 10.0
                        Log.d("S26Watch", "syncCombinedHealth raw entry: " + map)
                        Log.d("S26Watch", "syncCombinedHealth ts=" + ts + " spo2=" + oovalue + " tempInt=" + tempInt + " tempFlt=" + tempFlt + " celsius=" + celsius + " sbp=" + sbp + " dbp=" + dbp + " hrv=" + hrv)
                        // Skip the row only when none of the metrics carries data; each
                        // metric is then added on its own.
                        if (oovalue == 0 && tempInt == 0 && sbp == 0 && hrv == 0) continue

                        // Keys for metrics with no data are left out rather than sent as 0, so JS
                        // sees them as missing.
                        val entry = Arguments.createMap()
                        entry.putDouble("timestamp", ts.toDouble())
                        if (oovalue > 0) entry.putInt("spo2", oovalue)
                        // Temperature is gated on the integer part alone, so a row whose only
                        // temperature data is tenths gives no temperatureCelsius.
                        if (tempInt > 0) entry.putDouble("temperatureCelsius", celsius)
                        // Both pressures must be positive. An SBP without a DBP still lets the row
                        // pass the skip test, but neither value is written to it.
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
            Log.e("S26Watch", "syncCombinedHealthHistory failed", e)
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
            YCBTClient.healthHistoryData(1284) { code, _, resultMap ->
                if (code != 0) {
                    Log.d("S26Watch", "syncSleepHistory failed: code=$code")
                    promise.reject("SLEEP_SYNC_FAILED", "healthHistoryData code=$code")
                    return@healthHistoryData
                }
                if (resultMap == null) {
                    promise.resolve(Arguments.createArray())
                    return@healthHistoryData
                }
                val out = Arguments.createArray()
                val sessions = resultMap["data"] as? List<*>
                Log.d("S26Watch", "syncSleepHistory code=" + code + " entries=" + (sessions?.size ?: 0))
                if (sessions != null) {
                    for (item in sessions) {
                        val session = item as? Map<*, *> ?: continue
                        // A session needs both a positive start and a positive end to be emitted.
                        val startTime = (session["startTime"] as? Number)?.toLong() ?: continue
                        val endTime = (session["endTime"] as? Number)?.toLong() ?: continue
                        if (startTime <= 0 || endTime <= 0) continue

                        // Missing totals are reported as 0 rather than dropping the session.
                        val deepSec = (session["deepSleepTotal"] as? Number)?.toInt() ?: 0
                        val lightSec = (session["lightSleepTotal"] as? Number)?.toInt() ?: 0
                        val remSec = (session["rapidEyeMovementTotal"] as? Number)?.toInt() ?: 0
                        val awakeSec = (session["wakeDuration"] as? Number)?.toInt() ?: 0
                        val wakeCount = (session["wakeCount"] as? Number)?.toInt() ?: 0
                        Log.d("S26Watch", "syncSleepHistory raw entry: " + session)
                        Log.d("S26Watch", "syncSleepHistory start=" + startTime + " end=" + endTime + " deepSec=" + deepSec + " lightSec=" + lightSec + " remSec=" + remSec + " wakeSec=" + awakeSec + " wakeCount=" + wakeCount)

                        val details = Arguments.createArray()
                        val sleepData = session["sleepData"] as? List<*>
                        if (sleepData != null) {
                            for (segItem in sleepData) {
                                val seg = segItem as? Map<*, *> ?: continue
                                val type = (seg["sleepType"] as? Number)?.toInt() ?: continue
                                val segStart = (seg["sleepStartTime"] as? Number)?.toLong() ?: continue
                                // A missing length defaults to 0 and so drops the segment at the
                                // next check, as a missing type or start also does.
                                val segLen = (seg["sleepLen"] as? Number)?.toInt() ?: 0
                                if (segLen <= 0) continue
                                val segMap = Arguments.createMap()
                                segMap.putInt("sleepType", type)
                                segMap.putDouble("startTime", segStart.toDouble())
                                segMap.putInt("lengthSeconds", segLen)
                                details.pushMap(segMap)
                            }
                        }

                        val per = Arguments.createMap()
                        per.putDouble("startTime", startTime.toDouble())
                        per.putDouble("endTime", endTime.toDouble())
                        per.putInt("deepSeconds", deepSec)
                        per.putInt("lightSeconds", lightSec)
                        per.putInt("remSeconds", remSec)
                        per.putInt("awakeSeconds", awakeSec)
                        per.putInt("wakeCount", wakeCount)
                        // The session is emitted even when no segment survives, with an empty
                        // details array.
                        per.putArray("details", details)
                        out.pushMap(per)
                    }
                }
                promise.resolve(out)
            }
        } catch (e: Exception) {
            Log.e("S26Watch", "syncSleepHistory failed", e)
            promise.reject("SLEEP_SYNC_ERROR", e.message, e)
        }
    }

    // ---------- Current step data (today so far) ----------
    @ReactMethod
    fun getCurrentStepData(promise: Promise) {
        try {
            ensureInitialized()
            YCBTClient.getNowStep { code, _, resultMap ->
                if (code != 0) {
                    Log.d("S26Watch", "getCurrentStepData failed: code=$code")
                    promise.reject("STEP_QUERY_FAILED", "getNowStep code=$code")
                    return@getNowStep
                }
                if (resultMap == null) {
                    // A null result resolves to null, not to an empty object.
                    promise.resolve(null)
                    return@getNowStep
                }
                Log.d("S26Watch", "getCurrentStepData raw: " + resultMap.toString())
                val steps = (resultMap["nowStep"] as? Number)?.toInt() ?: 0
                val calories = (resultMap["nowCalorie"] as? Number)?.toInt() ?: 0
                val distance = (resultMap["nowDistance"] as? Number)?.toInt() ?: 0
                // Unlike the other fields, supportOk defaults to 1 when absent.
                val supportOk = (resultMap["supportOk"] as? Number)?.toInt() ?: 1
                Log.d("S26Watch", "getCurrentStepData steps=" + steps + " calories=" + calories + " distance=" + distance + " supportOk=" + supportOk)

                val payload = Arguments.createMap()
                payload.putInt("steps", steps)
                payload.putInt("calories", calories)
                payload.putInt("distance", distance)
                payload.putInt("supportOk", supportOk)
                promise.resolve(payload)
            }
        } catch (e: Exception) {
            Log.e("S26Watch", "getCurrentStepData failed", e)
            promise.reject("STEP_QUERY_ERROR", e.message, e)
        }
    }

    // ---------- Step counting interval ----------
    // The requested interval is rounded up to 1, 5 or 10 minutes.
    @ReactMethod
    fun setStepCountingInterval(intervalMinutes: Int, promise: Promise) {
        try {
            ensureInitialized()
            // Zero or negative input gives 1, 3 gives 5, 7 gives 10, and 60 is clamped to 10.
            val valid = when {
                intervalMinutes <= 1 -> 1
                intervalMinutes <= 5 -> 5
                else -> 10
            }
            YCBTClient.settingStepCountingStateTime(valid) { code, _, _ ->
                Log.d("S26Watch", "setStepCountingInterval code=" + code + " interval=" + valid)
                // A device error resolves false rather than rejecting.
                promise.resolve(code == 0)
            }
        } catch (e: Exception) {
            Log.e("S26Watch", "setStepCountingInterval failed", e)
            promise.reject("STEP_INTERVAL_ERROR", e.message, e)
        }
    }

    // ---------- History cleanup ----------
    @ReactMethod
    fun deleteHeartRateHistory(promise: Promise) {
        try {
            ensureInitialized()
            YCBTClient.deleteHealthHistoryData(1346) { code, _, _ ->
                Log.d("S26Watch", "deleteHeartRateHistory code=" + code)
                // A non-zero code resolves false; only a thrown exception rejects.
                promise.resolve(code == 0)
            }
        } catch (e: Exception) {
            Log.e("S26Watch", "deleteHeartRateHistory failed", e)
            promise.reject("HR_DELETE_ERROR", e.message, e)
        }
    }

    /**
     * This reads module fields only, with no ensureInitialized and no device call. The "source"
     * key is omitted when no source is set.
     */
    @ReactMethod
    fun getHeartRateSessionState(promise: Promise) {
        val out = Arguments.createMap()
        out.putBoolean("active", hrSessionActive)
        if (hrSessionSource != null) {
            out.putString("source", hrSessionSource)
        }
        promise.resolve(out)
    }

    // ---------- Helpers ----------
    private fun pickIntDeep(map: Map<*, *>, vararg keys: String): Int? {
        // Returns null when pickStringDeep yields nothing or the text is not a plain integer. For
        // example, "72" gives 72, while "72.5" gives null.
        val v = pickStringDeep(map, *keys) ?: return null
        return v.toIntOrNull()
    }

    /**
     * Emit an OTA progress event with the phase, the progress and an
     * optional message.
     */
    fun emitOtaEvent(phase: String, progress: Int, message: String? = null) {
        // The "message" key is present only when a message is passed.
        val map = Arguments.createMap()
        map.putString("phase", phase)
        map.putInt("progress", progress)
        if (message != null) {
            map.putString("message", message)
        }
        sendEvent("S26Watch_onOtaProgress", map)
    }

    /**
     * The flags are cleared before leaving OTA mode, so they return to idle even though the exit
     * call may fail silently.
     */
    private fun finishOta() {
        otaInProgress = false
        otaPhase = 0
        // Any failure while leaving OTA mode is ignored.
        runCatching { YCBTClient.setOta(false) }
    }
}
