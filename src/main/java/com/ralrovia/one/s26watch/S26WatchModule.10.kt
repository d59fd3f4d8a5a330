package com.ralrovia.one.s26watch

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.yucheng.ycbtsdk.YCBTClient
import com.yucheng.ycbtsdk.jl.WatchManager
import com.yucheng.ycbtsdk.response.BleDataResponse
import java.io.File
import java.util.Locale

/**
 * React Native module for the S26 smartwatch, built on the YCBT SDK.
 */
class S26WatchModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * These fields live in the companion, so they are shared by all module instances and persist
     * when the module is recreated.
     */
    companion object {
        /** The MAC we last connected to. */
        @Volatile var lastConnectedMac: String? = null

        @Volatile private var sdkInitialized = false

        @Volatile private var autoReconnect = true

        val isSdkReady: Boolean get() = sdkInitialized

        // ── OTA (firmware upgrade) state ──
        @Volatile var otaInProgress = false
        @Volatile var otaPhase = 0
        @Volatile var otaCancelled = false
        @Volatile var otaFilePath: String? = null
        @Volatile var otaFileName: String? = null
        @Volatile var otaDownloadThread: Thread? = null
    }

    // ── Dedicated watchface (dial) installation state ──────────────────
    // Serialized (one at a time): downloads the .bin from a URL into the app
    // cache, then hands it to the SDK which transfers it to the watch.
    // Separate from ota* so a dial install and a firmware OTA never collide.
    @Volatile private var dialInstallInProgress = false
    @Volatile private var dialInstallCancelled = false
    @Volatile private var dialInstallFile: File? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    // No-op listener passed to SDK reconnect calls.
    private val connectNoOpListener =
        com.yucheng.ycbtsdk.response.BleConnectResponse { _, _ -> }

    /**
     * Grace period (ms) after the phone's Bluetooth adapter turns back ON
     * before we kick a reconnect.
     */
    private val btOnReconnectDelayMs = 2000L

    /**
     * Watches the phone's Bluetooth radio state. When it comes back ON,
     * we kick a reconnect ourselves.
     */
    private val btStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts other than adapter state changes are ignored.
            if (intent?.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
            val state = intent.getIntExtra(
                BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            if (state == BluetoothAdapter.STATE_ON) {
                scheduleAdapterOnReconnect()
            }
        }
    }
    @Volatile private var btStateReceiverRegistered = false

    /**
     * Downloads a watch face into the cache, then transfers it to the watch.
     * Resolves as soon as the download starts; progress is reported through
     * the dial progress events.
     */
    @ReactMethod
    fun installDialFromUrl(url: String, fileName: String, dialId: Int, dialVersion: Int, promise: Promise) {
        // A dial install and a firmware OTA are mutually exclusive.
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
            Log.e("S26Watch", "installDialFromUrl init failed", t)
            promise.reject("DIAL_INSTALL_ERROR", t.message, t)
            return
        }
        // The busy flags are set only after every check has passed, so a rejected call leaves the
        // state untouched.
        dialInstallInProgress = true
        dialInstallCancelled = false
        val dir = File(reactContext.applicationContext.cacheDir, "dials")
        dir.mkdirs()
        // Any character outside letters, digits, '.', '_' and '-' becomes '_'. For example, "a/b
        // c.bin" becomes "a_b_c.bin", which keeps the file inside the dials folder. An empty name
        // falls back to "dial.bin".
        val safeName = Regex("[^A-Za-z0-9._-]").replace(fileName, "_").ifEmpty { "dial.bin" }
        val dest = File(dir, safeName)
        dialInstallFile = dest
        Log.d("S26Watch", "installDialFromUrl start file=$safeName jieli=${isJieli()} url=$url")
        emitDialProgress("downloading", 0)
        // The promise resolves as soon as the download starts, so every later failure, abort or
        // success reaches JS only through dial progress events.
        promise.resolve(true)
        Thread {
            val ok = downloadToFile(
                url,
                dest,
                { dialInstallCancelled },
                { progress -> emitDialProgress("downloading", progress) },
                { message ->
                    finishDialInstall()
                    emitDialProgress("error", 0, message)
                },
                {
                    finishDialInstall()
                    emitDialProgress("aborted", 0)
                }
            )
            // On error or abort, downloadToFile has already run the matching callback, which
            // cleared the install state and emitted the event, so nothing is left to do here.
            if (!ok) return@Thread
            Log.d("S26Watch", "dial downloaded bytes=${dest.length()} -> ${dest.absolutePath}")
            val installFile = if (isJieli()) {
                val packed = jlRenameToPackResource(dest)
                // Keeps dialInstallFile pointing at the file actually handed to the SDK, not the
                // downloaded original.
                dialInstallFile = packed
                Log.d("S26Watch", "dial version_id=${jlPackVersionId(packed)} watch accepts=${jlMatchVersions()}")
                packed
            } else {
                dest
            }
            // Cancellation is checked again here because an abort can arrive during the download
            // tail or the Jieli packing step. The SDK transfer is started on the main thread.
            mainHandler.post {
                if (dialInstallCancelled) {
                    finishDialInstall()
                    emitDialProgress("aborted", 0)
                    return@post
                }
                emitDialProgress("transferring", 0)
                dialWatchdogPing()
                try {
                    val response = BleDataResponse { code, _, resultMap ->
                        handleDialInstallResponse(code, resultMap)
                    }
                    if (isJieli()) {
                        Log.d("S26Watch", "jlWatchDialDownload -> ${installFile.absolutePath}")
                        YCBTClient.jlWatchDialDownload(installFile.absolutePath, false, response)
                    } else {
                        Log.d("S26Watch", "watchDialDownload id=$dialId version=$dialVersion")
                        // Reads the whole dial into memory. Only the non-Jieli path uses dialId
                        // and dialVersion.
                        YCBTClient.watchDialDownload(1, installFile.readBytes(), dialId, 0, dialVersion, response)
                    }
                } catch (t: Throwable) {
                    Log.e("S26Watch", "installDialFromUrl transfer failed", t)
                    finishDialInstall()
                    emitDialProgress("error", 0, t.message ?: "transfer failed")
                }
            }
        }.start()
    }

    @ReactMethod
    fun abortDialInstall(promise: Promise) {
        dialInstallCancelled = true
        // Resolves with whether an install was running. The flag is read during the download and
        // again just before the transfer starts.
        promise.resolve(dialInstallInProgress)
    }

    private fun scheduleAdapterOnReconnect() {
        // With no previous connection there is nothing to reconnect to.
        val mac = lastConnectedMac ?: return
        if (!autoReconnect) return
        // After the delay, autoReconnect and the adapter are checked again, since either may have
        // changed during the grace period.
        mainHandler.postDelayed({
            if (autoReconnect && isBluetoothActuallyOn()) {
                val state = try {
                    YCBTClient.connectState()
                } catch (t: Throwable) {
                    // If the state query throws, the watch is treated as disconnected so a
                    // reconnect is still attempted.
                    3
                }
                // 1..3 = timeout / bluetoothOff / disconnected (see mapState).
                if (state == 1 || state == 2 || state == 3) {
                    Log.d("S26Watch", "adapter on \u2014 re-kicking BLE reconnect to $mac")
                    try {
                        YCBTClient.reconnectDevice(mac, connectNoOpListener)
                    } catch (t: Throwable) {
                        Log.w("S26Watch", "adapter-on reconnect failed: $t")
                    }
                }
            }
        }, btOnReconnectDelayMs)
    }

    private fun registerBtStateReceiver(appCtx: Context) {
        if (btStateReceiverRegistered) return
        // The flag is set before registering so a second call cannot register twice. It is cleared
        // on failure so a later call can retry.
        btStateReceiverRegistered = true
        try {
            ContextCompat.registerReceiver(
                appCtx,
                btStateReceiver,
                IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                ContextCompat.RECEIVER_EXPORTED
            )
        } catch (t: Throwable) {
            btStateReceiverRegistered = false
            Log.w("S26Watch", "registerBtStateReceiver failed: $t")
        }
    }

    /** Classic (EDR) Bluetooth address reported by the watch, or null if unknown. */
    private fun edrAddress(): String? {
        var result: String? = null
        try {
            val addr = WatchManager.getInstance()?.deviceInfo?.edrAddr?.trim()?.uppercase(Locale.ROOT)
            // A valid address is exactly 17 characters, as in "AA:BB:CC:DD:EE:FF". An all-zero
            // address is treated as unknown.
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
            Log.w("S26Watch", "findBondedWatch: BLUETOOTH_CONNECT not granted: $e")
            null
        } ?: return null
        val edr = edrAddress()
        // Once the EDR address is known, only an EDR match counts, with no fallback to the BLE
        // address or the name.
        if (edr != null) {
            return bonded.firstOrNull { it.address.equals(edr, ignoreCase = true) }
        }
        return bonded.firstOrNull { it.address.equals(address, ignoreCase = true) }
            ?: bonded.firstOrNull { device ->
                val deviceName = try {
                    device.name
                } catch (e: SecurityException) {
                    null
                }
                // A device whose name is null or unreadable never matches, even when the watch
                // name is also null.
                deviceName != null && deviceName == name
            }
    }

    @ReactMethod
    fun isCallBluetoothBonded(promise: Promise) {
        try {
            ensureInitialized()
            // The SDK bond flag is consulted only when no EDR address is known.
            promise.resolve(findBondedWatch() != null || (edrAddress() == null && YCBTClient.isBond()))
        } catch (t: Throwable) {
            Log.e("S26Watch", "isCallBluetoothBonded failed", t)
            promise.reject("CALL_BT_QUERY_ERROR", t.message, t)
        }
    }

    @ReactMethod
    fun bondCallBluetooth(promise: Promise) {
        try {
            ensureInitialized()
            val edr = edrAddress()
            val adapter = BluetoothAdapter.getDefaultAdapter()
            if (edr != null && adapter != null) {
                val alreadyBonded = try {
                    adapter.bondedDevices?.any { it.address.equals(edr, ignoreCase = true) } ?: false
                } catch (e: SecurityException) {
                    false
                }
                // Bonding completes asynchronously. The call resolves true whether or not
                // createBond started, and the result is only logged.
                if (!alreadyBonded) {
                    val started = try {
                        adapter.getRemoteDevice(edr).createBond()
                    } catch (t: Throwable) {
                        Log.w("S26Watch", "bondCallBluetooth: createBond($edr) threw: $t")
                        false
                    }
                    Log.d("S26Watch", "bondCallBluetooth: createBond(edr=$edr) -> $started")
                    promise.resolve(true)
                    return
                }
            }
            // This runs when there is no EDR address, no adapter, or the EDR device is already
            // bonded.
            YCBTClient.createBond()
            promise.resolve(true)
        } catch (t: Throwable) {
            Log.e("S26Watch", "bondCallBluetooth failed", t)
            promise.reject("CALL_BT_BOND_ERROR", t.message, t)
        }
    }

    @ReactMethod
    fun unbondCallBluetooth(promise: Promise) {
        try {
            ensureInitialized()
            YCBTClient.resetBond()
            promise.resolve(true)
        } catch (t: Throwable) {
            Log.e("S26Watch", "unbondCallBluetooth failed", t)
            promise.reject("CALL_BT_UNBOND_ERROR", t.message, t)
        }
    }

    /** Maps an SDK connection state code to the state name sent to JS. */
    private fun mapState(code: Int): String = when (code) {
        1 -> "timeout"
        2 -> "bluetoothOff"
        3 -> "disconnected"
        4 -> "disconnecting"
        // Several SDK codes all map to "connecting".
        5, 6, 7, 8, 9 -> "connecting"
        10 -> "connected"
        else -> "unknown"
    }

    // Required by React Native's NativeEventEmitter.
    @ReactMethod
    fun addListener(eventName: String) {
    }

    override fun getName(): String = "S26Watch"

    @ReactMethod
    fun removeListeners(count: Int) {
    }

    private data class DialEntry(
        val id: Int,
        val version: Int,
        val blockNumber: Int,
        val canDelete: Boolean,
        val fileName: String?
    )

    private data class JlPackEntry(val name: String, val offset: Int, val size: Int)
}
