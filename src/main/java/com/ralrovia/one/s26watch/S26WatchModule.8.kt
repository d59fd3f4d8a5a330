package com.ralrovia.one.s26watch

import android.bluetooth.BluetoothDevice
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
import com.jieli.jl_fatfs.model.FatFile
import com.jieli.jl_rcsp.impl.RTCOpImpl
import com.jieli.jl_rcsp.interfaces.OnOperationCallback
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback
import com.jieli.jl_rcsp.model.base.BaseError
import com.jieli.jl_rcsp.model.device.AlarmBean
import com.yucheng.ycbtsdk.YCBTClient
import com.yucheng.ycbtsdk.bean.DialsBean
import com.yucheng.ycbtsdk.jl.WatchManager
import java.util.concurrent.atomic.AtomicBoolean

class S26WatchModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "S26Watch"
        private val JL_TYPE_NAMES = arrayOf("起床", "睡眠", "运动", "吃药", "约会", "聚会", "会议", "闹钟")
    }

    /** Tracks the JL alarms list version for AlarmBean.version on writes. */
    @Volatile private var jlAlarmListVersion: Int = 0

    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile private var jlAlarms: List<AlarmBean> = emptyList()
    private val jlAlarmLock = Any()
    private var jlAlarmReadPromise: Promise? = null
    private var jlAlarmReadTimeout: Runnable? = null
    private fun settleJlAlarmRead(success: Boolean) {
        // The pending promise is taken and cleared under the lock, so the timeout, a failure and a
        // success settle it at most once; later calls find nothing and return.
        val pending = synchronized(jlAlarmLock) {
            val p = jlAlarmReadPromise
            jlAlarmReadPromise = null
            jlAlarmReadTimeout?.let { mainHandler.removeCallbacks(it) }
            jlAlarmReadTimeout = null
            p
        } ?: return
        if (!success) { pending.resolve(null); return }
        val result = Arguments.createMap()
        // Fixed at 5 to match the slots addAlarm picks from on JieLi.
        result.putInt("supportedCount", 5)
        val arr = Arguments.createArray()
        for (a in jlAlarms) {
            val m = Arguments.createMap()
            m.putInt("hour", a.hour.toInt())
            m.putInt("minute", a.min.toInt())
            // A name not in JL_TYPE_NAMES reads back as type 7, matching the fallback in
            // writeJlAlarm.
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
        val rtc = ensureJlRtc()
        val device = jlConnectedDevice()
        if (rtc == null || device == null) {
            Log.w(TAG, "getJlAlarms unavailable rtc=$rtc device=$device")
            promise.resolve(null)
            return
        }

        // A new read supersedes any pending one: the older promise is resolved with null and its
        // timeout cancelled, so at most one read is outstanding and only one timeout is ever
        // queued.
        synchronized(jlAlarmLock) {
            jlAlarmReadPromise?.resolve(null)
            jlAlarmReadTimeout?.let { mainHandler.removeCallbacks(it) }
            jlAlarmReadPromise = promise
            jlAlarmReadTimeout = Runnable { settleJlAlarmRead(false) }
                .also { mainHandler.postDelayed(it, 8000) }
        }

        rtc.readAlarmList(device, object : OnOperationCallback<Boolean> {
            override fun onSuccess(result: Boolean?) {}
            override fun onFailed(error: BaseError?) {
                Log.w(TAG, "readAlarmList failed: ${error?.message}")
                // The failure is posted to the main looper, the same thread that runs the timeout.
                mainHandler.post { settleJlAlarmRead(false) }
            }
        })
    }

    private fun booleanOpCallback(label: String, promise: Promise): OnOperationCallback<Boolean> =
        object : OnOperationCallback<Boolean> {
            override fun onSuccess(result: Boolean?) {
                Log.d(TAG, "$label success")
                // A null result counts as success; only an explicit false fails.
                promise.resolve(result != false)
            }
            override fun onFailed(error: BaseError?) {
                Log.w(TAG, "$label failed: ${error?.message}")
                // Failures resolve false instead of rejecting, so callers always get a boolean.
                promise.resolve(false)
            }
        }

    private fun writeJlAlarm(
        template: AlarmBean,
        type: Int, hour: Int, minute: Int, weekRepeat: Int, label: String,
        promise: Promise,
    ) {
        val rtc = ensureJlRtc()
        val device = jlConnectedDevice()
        if (rtc == null || device == null) { promise.resolve(false); return }
        // The bean is changed in place; on the modify path it is the element from jlAlarms, so the
        // cached entry holds the new values before the device answers.
        template.apply {
            // A type outside 0..7 is written as the last name, which reads back as type 7.
            name = JL_TYPE_NAMES.getOrElse(type) { JL_TYPE_NAMES[7] }
            if (bellName == null) bellName = ""
            this.hour = hour.toByte()
            min = minute.toByte()
            // Example: weekRepeat 0x9F gives repeatMode 0x1F and isOpen true; 0x1F gives the same
            // days switched off.
            repeatMode = ((weekRepeat and 0x7F).toByte())
            isOpen = (weekRepeat and 0x80) != 0
            version = jlAlarmListVersion
        }
        rtc.addOrModifyAlarm(device, template, booleanOpCallback(label, promise))
    }

    @ReactMethod
    fun getAlarms(promise: Promise) {
        try {
            ensureInitialized()
            if (isJieli()) { getJlAlarms(promise); return }
            YCBTClient.settingGetAllAlarm { code, ratio, map ->
                Log.d(TAG, "getAlarms code=$code map=$map")
                if (code != 0 || map == null) {
                    promise.resolve(null); return@settingGetAllAlarm
                }
                val result = Arguments.createMap()
                // A missing or non-numeric count becomes 0.
                result.putInt("supportedCount", (map["tSupportAlarmNum"] as? Number)?.toInt() ?: 0)
                val arr = Arguments.createArray()
                (map["data"] as? List<*>)?.forEach { item ->
                    val a = item as? Map<*, *> ?: return@forEach
                    // Entries without a numeric hour or minute are skipped, not defaulted.
                    val hour = (a["alarmHour"] as? Number)?.toInt() ?: return@forEach
                    val min = (a["alarmMin"] as? Number)?.toInt() ?: return@forEach
                    val m = Arguments.createMap()
                    m.putInt("hour", hour)
                    m.putInt("minute", min)
                    // A missing type defaults to 7, matching the JieLi fallback.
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
            // Only exceptions thrown before the SDK callback runs reject; callback-side failures
            // resolve with null.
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
                val slot = (0 until 5).firstOrNull { it !in usedSlots }
                if (slot == null) {
                    Log.w(TAG, "addAlarm: all 5 JieLi slots used")
                    promise.resolve(false); return
                }
                val template = AlarmBean().apply {
                    index = slot.toByte()
                }
                // delayMinutes is not passed on this path; JieLi reads always report 0.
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
                // Matching is by time only, so with duplicates the first match is deleted.
                val existing = jlAlarms.find { it.hour.toInt() == hour && it.min.toInt() == minute }
                if (rtc == null || device == null || existing == null) {
                    Log.w(TAG, "deleteAlarm: no JieLi alarm at $hour:$minute")
                    promise.resolve(false); return
                }
                rtc.deleteAlarm(device, existing, booleanOpCallback("deleteAlarm(jl)", promise))
                return
            }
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
     * Accepts DialsBean, map or bare file-name items; anything else is dropped, and a non-list
     * input gives an empty list.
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
                    // Missing numbers become 0 and a missing isCanDelete becomes true.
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

    private fun dialEntriesToArray(entries: List<DialEntry>): WritableArray {
        val arr = Arguments.createArray()
        for (entry in entries) {
            val m = Arguments.createMap()
            m.putInt("id", entry.id)
            m.putInt("version", entry.version)
            m.putInt("blockNumber", entry.blockNumber)
            m.putBoolean("canDelete", entry.canDelete)
            // fileName is omitted from the map rather than written as null.
            entry.fileName?.let { m.putString("fileName", it) }
            arr.pushMap(m)
        }
        return arr
    }

    private fun buildDialInfoMap(
        maxDials: Int,
        currDials: Int,
        dials: List<DialEntry>,
        customDials: List<DialEntry>,
        currentFileName: String?,
    ): WritableMap = Arguments.createMap().apply {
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
        val fallback = { promise.resolve(buildDialInfoMap(maxDials, currDials, dials, customDials, null)) }
        // Any throw from getInstance is treated as no manager and falls back.
        val manager: WatchManager? = try { WatchManager.getInstance() } catch (e: Throwable) { null }
        if (manager == null) {
            fallback()
            return
        }
        try {
            manager.listWatchList(object : OnWatchOpCallback<ArrayList<FatFile>> {
                override fun onSuccess(result: ArrayList<FatFile>?) {
                    val listed = result?.map { DialEntry(0, 0, 0, true, it.name) }.orEmpty()
                    // Listed file names replace the YCBT dials; an empty or null list keeps the
                    // YCBT dials.
                    val merged = if (listed.isEmpty()) dials else listed
                    manager.getCurrentWatchInfo(object : OnWatchOpCallback<FatFile> {
                        override fun onSuccess(current: FatFile?) {
                            promise.resolve(buildDialInfoMap(maxDials, currDials, merged, customDials, current?.name))
                        }
                        override fun onFailed(error: BaseError?) {
                            // Failing to read the current dial still resolves with the list, just
                            // without currentFileName.
                            promise.resolve(buildDialInfoMap(maxDials, currDials, merged, customDials, null))
                        }
                    })
                }
                override fun onFailed(error: BaseError?) {
                    fallback()
                }
            })
        } catch (e: Throwable) {
            Log.e(TAG, "finishJlDialInfo failed", e)
            fallback()
        }
    }

    @ReactMethod
    fun getDialInfo(promise: Promise) {
        try {
            ensureInitialized()
            val resolved = AtomicBoolean(false)

            // Successful responses other than the dial info packet (dataType 0x0903)
            // are skipped; the promise is settled only once.
            YCBTClient.watchDialInfo { code, _, map ->
                Log.d(TAG, "watchDialInfo code=$code map=$map")
                val responseType = (map?.get("dataType") as? Number)?.toInt()
                val isDialPayload = responseType == 0x0903
                // An error code is not filtered here, so the first error of any type settles the
                // promise with null.
                if (code == 0 && !isDialPayload) return@watchDialInfo
                // Only the first qualifying response gets past this check; later ones are dropped.
                if (!resolved.compareAndSet(false, true)) return@watchDialInfo
                if (code != 0 || map == null) {
                    promise.resolve(null)
                    return@watchDialInfo
                }
                // A missing value becomes 0.
                val maxDials = pickIntDeep(map, "maxDials") ?: 0
                val currDials = pickIntDeep(map, "currDials") ?: 0
                val customDials = parseDialEntries(map["customDials"])
                val dials = parseDialEntries(map["dials"])
                // On JieLi the YCBT lists are kept and refined by the watch's own file list.
                if (isJieli()) { finishJlDialInfo(maxDials, currDials, dials, customDials, promise); return@watchDialInfo }
                promise.resolve(buildDialInfoMap(maxDials, currDials, dials, customDials, null))
            }
        } catch (e: Throwable) {
            Log.e(TAG, "getDialInfo failed", e)
            promise.reject("DIAL_INFO_ERROR", e.message, e)
        }
    }
}
