package com.ralrovia.one.s26watch

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.jieli.jl_rcsp.impl.RTCOpImpl
import com.jieli.jl_rcsp.impl.RcspOpImpl
import com.jieli.jl_rcsp.interfaces.rcsp.OnRcspEventListener
import com.yucheng.ycbtsdk.YCBTClient
import com.yucheng.ycbtsdk.bean.ContactsBean
import com.yucheng.ycbtsdk.jl.WatchManager
import org.json.JSONObject

class S26WatchModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "S26Watch"
        /**
         * Upper bound on contacts sent in one pushContactsToWatch call.
         */
        private const val CONTACT_LIMIT = 30
    }

    // region Jieli RTC

    /** 杰理 RTC 操作入口，首次使用时懒加载。 */
    @Volatile private var jlRtcOp: RTCOpImpl? = null
    /**
     * Guards the one-time creation of jlRtcOp and the listener registration.
     */
    private val jlAlarmLock = Any()

    /** RCSP 事件监听，随 RTC 单例一并注册到 WatchManager。 */
    private val jlRcspListener = object : OnRcspEventListener() {}

    /** 是否为杰理方案设备；查询失败视为否。 */
    private fun isJieli(): Boolean = try { YCBTClient.isJieLi() } catch (e: Throwable) { false }

    /**
     * 取杰理 RTC 单例，首次调用时注册 RCSP 事件监听。
     * 创建失败时返回 null。
     */
    private fun ensureJlRtc(): RTCOpImpl? {
        // Fast path without the lock. The field is @Volatile so a value set by another thread is
        // seen here. The second check under the lock makes sure only one thread registers the
        // listener and builds the RTC object.
        jlRtcOp?.let { return it }
        synchronized(jlAlarmLock) {
            jlRtcOp?.let { return it }
            try {
                val manager = WatchManager.getInstance()
                // 注册 RCSP 事件监听
                manager.registerOnRcspEventListener(jlRcspListener)
                // If the manager is not an RcspOpImpl, the cast throws and is caught below. The
                // method then returns null and jlRtcOp stays null, so the next call tries again.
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
        // Permission is checked before the worker starts, so a missing grant rejects at once
        // without a query.
        val granted = reactContext.checkSelfPermission(Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED
        if (!granted) {
            promise.reject("CONTACTS_PERMISSION", "READ_CONTACTS permission not granted")
            return
        }

        // The provider query runs on its own thread instead of the bridge thread. The promise is
        // settled from that thread.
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

                // A null cursor leaves the result empty, and the promise resolves with an empty
                // array.
                cursor?.use { c ->
                    val nameIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                    val numberIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    while (c.moveToNext()) {
                        val name = c.getString(nameIdx)?.trim().orEmpty()
                        val number = c.getString(numberIdx)?.trim().orEmpty()
                        if (name.isEmpty() || number.isEmpty()) continue
                        // 去重键只用数字和 '+'，忽略空格、横线等格式差异
                        val digits = number.filter { it.isDigit() || it == '+' }
                        // Two rows with the same name whose numbers differ only in formatting
                        // count as one. For example, "138 0013-8000" and "13800138000" both give
                        // the key "name|13800138000". Rows come in SORT_KEY_PRIMARY order and the
                        // first one wins. A number with no digit or '+' is dropped. The kept entry
                        // keeps its original formatting.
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
            for (i in 0 until contacts.size()) {
                // The cap is checked before the skips below, so invalid entries don't use a slot.
                // At most 30 valid contacts are sent.
                if (list.size >= CONTACT_LIMIT) break
                val map = contacts.getMap(i) ?: continue
                val name = map.getString("name")?.trim().orEmpty()
                val number = map.getString("number")?.trim().orEmpty()
                if (name.isEmpty() || number.isEmpty()) continue
                // The id is the position in the outgoing list, 0 to 29. It stays consecutive even
                // when input entries are skipped.
                val id = list.size.toShort()
                list.add(
                    ContactsBean(
                        id,
                        name.take(30),
                        number.filter { it.isDigit() || it == '+' }.take(20)
                    )
                )
            }
            // An empty list is still pushed. The promise resolves only in the callback, with false
            // for any non-zero code.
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
                Log.d(TAG, "getWatchContacts code=$code map=${map.toString()}")
                if (code != 0 || map == null) {
                    // The same empty result is used when "data" is missing or not a list. Items
                    // that are neither ContactsBean nor Map are skipped.
                    promise.resolve(Arguments.createArray())  // 手表不支持/失败 → 空列表
                    return@getDeviceContacts
                }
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
                                // With no numeric id, the position in the raw "data" list is used.
                                // Skipped items still use up their index.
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
            val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).apply {
                // Starting an activity from a context that is not an activity requires this flag,
                // or startActivity throws.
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
            val json = JSONObject(configJson)
            val editor = reactContext.applicationContext
                .getSharedPreferences(
                    "s26_notification_forwarding",
                    android.content.Context.MODE_PRIVATE
                )
                .edit()
            // Only keys listed in CONFIG_KEYS are written. Other keys are ignored, and keys that
            // are absent keep their stored value. A non-boolean value throws before apply(), so
            // nothing from this call is saved.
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
            YCBTClient.appSendCardNumber(cardType, content) { code, _, _ ->
                Log.d(TAG, "setBusinessCard type=$cardType len=${content.length} code=$code")
                // The raw code is returned next to ok so the caller can see why a send failed.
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
                // On success with no card field, this resolves "" rather than null. That lets the
                // caller tell an empty card apart from a watch failure, which resolves null.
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
            YCBTClient.getDeviceSupportFunction { code, _, _ ->
                if (code != 0) {
                    Log.d(TAG, "getBusinessCardSupported probe failed code=$code, failing open")
                    promise.resolve(true)
                } else {
                    // The support flag is read only after getDeviceSupportFunction has answered
                    // with code 0.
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
            // 1 enters camera mode and 0 leaves it.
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
}
