package com.ralrovia.one.s26watch

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.jieli.jl_fatfs.model.FatFile
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback
import com.jieli.jl_rcsp.model.base.BaseError
import com.jieli.jl_rcsp.tool.DeviceStatusManager
import com.yucheng.ycbtsdk.YCBTClient
import com.yucheng.ycbtsdk.jl.WatchManager
import com.yucheng.ycbtsdk.response.BleDataResponse
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class S26WatchModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "S26Watch"
    }

    // Dial file currently being installed on the watch; deleted once the
    // install finishes (success or failure).
    @Volatile private var dialInstallFile: File? = null
    @Volatile private var dialInstallInProgress: Boolean = false

    @Volatile private var dialWatchdog: Runnable? = null

    private val mainHandler = Handler(Looper.getMainLooper())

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
    private fun jlDialName(fileName: String): String {
        val slash = fileName.lastIndexOf('/')
        // For example, "/dials/611" -> "/611" and "611" -> "/611".
        val base = if (slash >= 0) fileName.substring(slash) else "/$fileName"
        return base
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

            // The name-based JL call is used only when a file name is given; otherwise the dial is
            // switched by numeric id.
            if (isJieli() && fileName.isNotEmpty()) {
                val name = jlDialName(fileName)
                YCBTClient.jlWatchDialSetCurrent(name, cb)
                mainHandler.postDelayed(
                    {
                        // If the SDK callback has already settled the promise, the read-back is
                        // skipped.
                        if (settled.get()) return@postDelayed
                        verifyCurrentDial(expectedName = name) { matches ->
                            if (settled.compareAndSet(false, true)) {
                                val ok = matches
                                Log.d(TAG, "setCurrentDial verified id=$dialId file=$fileName -> $ok")
                                promise.resolve(ok)
                            }
                        }
                    },
                    DIAL_SWITCH_TIMEOUT_MS
                )
            } else {
                YCBTClient.watchDialSetCurrent(dialId, cb)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "setCurrentDial failed", e)
            // Skips the reject if a callback has already resolved the promise.
            if (settled.compareAndSet(false, true)) {
                promise.reject("DIAL_SWITCH_ERROR", e.message, e)
            }
        }
    }

    // Reads the watch's current dial via JL's getCurrentWatchInfo and compares
    // its name to the file we asked to switch to. Reports false on any read
    // error or name mismatch.
    private fun verifyCurrentDial(expectedName: String, done: (Boolean) -> Unit) {
        val manager = try {
            WatchManager.getInstance()
        } catch (_: Throwable) {
            null
        } ?: run {
            // If the manager cannot be obtained, the result is a mismatch rather than an
            // exception.
            done(false); return
        }
        try {
            manager.getCurrentWatchInfo(object : OnWatchOpCallback<FatFile> {
                override fun onSuccess(result: FatFile?) {
                    if (result == null) {
                        done(false); return
                    }
                    val gotName = result.name.orEmpty()
                    // Compare ignoring leading slashes and case.
                    val have = gotName.trimStart('/')
                    val want = expectedName.trimStart('/')
                    // For example, a wanted "/611" matches a reported "611" or "/611".
                    val ok = have.equals(want, ignoreCase = true)
                    Log.d(
                        TAG,
                        "setCurrentDial verify: want=$expectedName got=$gotName -> $ok"
                    )
                    done(ok)
                }

                override fun onFailed(error: BaseError?) {
                    done(false)
                }
            })
        } catch (e: Throwable) {
            Log.e(TAG, "verifyCurrentDial threw", e)
            done(false)
        }
    }

    @ReactMethod
    fun deleteDial(dialId: Int, fileName: String, promise: Promise) {
        try {
            ensureInitialized()
            val cb = BleDataResponse { code, _, _ ->
                Log.d(TAG, "deleteDial id=$dialId file=$fileName code=$code")
                // A nonzero code resolves false; the promise is rejected only when a call throws.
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
    private fun emitDialProgress(phase: String, progress: Int, message: String? = null) {
        val map = Arguments.createMap()
        map.putString("phase", phase)
        map.putInt("progress", progress)
        if (message != null) map.putString("message", message)
        sendEvent("S26Watch_onDialProgress", map)
    }

    // Cancels the watchdog, deletes the staged dial file, and clears the
    // install state.
    private fun finishDialInstall() {
        // The flag is cleared first, so a watchdog that still runs afterwards returns without
        // acting.
        dialInstallInProgress = false
        dialWatchdogCancel()
        val f = dialInstallFile
        if (f != null) runCatching { f.delete() }
        dialInstallFile = null
    }

    private fun handleDialInstallResponse(code: Int, resultMap: java.util.HashMap<*, *>?) {
        if (code == 0) {
            val dataType = (resultMap?.get("dataType") as? Number)?.toInt()
            // A success response with dataType 0x9900 is treated as a progress report. Any other
            // success response is treated as completion.
            if (dataType == 0x9900) {
                val progress = (resultMap?.get("progress") as? Number)?.toInt() ?: 0
                dialWatchdogPing()
                // Progress is clamped to 0..100, and a missing value counts as 0.
                emitDialProgress("transferring", progress.coerceIn(0, 100))
            } else {
                Log.d(TAG, "dial install completed")
                finishDialInstall()
                emitDialProgress("completed", 100)
            }
        } else {
            val reason = jlWatchErrorName(code)
            Log.w(TAG, "dial install failed code=$code ($reason)")
            // Runs before the event is emitted, so the staged file is gone and the watchdog is
            // stopped by the time JS sees the failure.
            finishDialInstall()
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
        // Reads at most the first 4096 bytes; smaller files are read whole.
        val peekBytes = minOf(file.length(), 4096L).toInt()
        val peek = ByteArray(peekBytes)
        file.inputStream().use { it.read(peek) }
        // Under 64 bytes there is no room for the 32-byte header plus one item.
        if (peek.size < 64) return@runCatching emptyList()
        val entries = mutableListOf<JlPackEntry>()
        val itemSize = 32
        // Lowest data offset seen so far; the directory can't extend past it.
        var dataStart = peekBytes
        var itemBase = 32
        // The directory ends at whichever comes first: the end of the peeked bytes or the lowest
        // entry data offset seen so far. For example, if the first item's offset is 96, only the
        // items at 32 and 64 are read.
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
            // Only offsets of at least 32 that are below the current bound lower it, so a zero or
            // tiny offset cannot end the scan early.
            if (offset in itemSize until dataStart) dataStart = offset
            entries.add(JlPackEntry(nameBuf.toString(), offset, size))
            itemBase += itemSize
        }
        entries
    }.getOrElse { e ->
        Log.w(TAG, "dial pack read failed for ${file.name}", e)
        emptyList()
    }

    private fun readLeInt(buf: ByteArray, off: Int): Int {
        // Each byte is masked with 0xFF so its sign does not spread into the higher bits. For
        // example, bytes 20 00 00 00 give 32.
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
        val entry = jlPackJsonEntry(file) ?: return null
        return runCatching {
            // The buffer size and seek position come from the pack itself. If the file is shorter,
            // readFully throws, runCatching catches it, and the result is null.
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
        // Any exception, or a missing flash message, gives an empty list.
        DeviceStatusManager.getInstance().getExtFlashMsg(WatchManager.getInstance().connectedDevice)
            ?.matchVersions?.toList() ?: emptyList()
    }.getOrDefault(emptyList())

    // Renames a staged dial pack to its resource name (json entry name minus
    // ".json"). Returns the renamed file, or the original file when the pack
    // has no json entry, already has that name, or the rename fails.
    private fun jlRenameToPackResource(file: File): File {
        val base = jlPackResourceBase(file) ?: run {
            Log.w(TAG, "dial pack ${file.name} has no json entry — installing as-is")
            return file
        }
        // A name that differs only in case already counts as the resource name, so no rename is
        // done.
        if (file.name.equals(base, ignoreCase = true)) return file
        // Rejects dot names and names with a path part, so the renamed file always stays in the
        // staged file's own directory.
        if (base == "." || base == ".." || File(base).name != base) {
            Log.w(TAG, "dial pack ${file.name} resource name is not a plain file name — installing as-is")
            return file
        }
        // Removes any earlier file with the target name so the rename does not collide with it.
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
        // Done on the main looper so that removing and re-posting the watchdog always happen on
        // one thread, in order.
        mainHandler.post {
            dialWatchdog?.let { mainHandler.removeCallbacks(it) }
            val watchdog = Runnable {
                // Does nothing if the install has already finished before the timer fired.
                if (!dialInstallInProgress) return@Runnable
                Log.w(TAG, "dial install timed out — no SDK callback for ${DIAL_WATCHDOG_MS}ms")
                finishDialInstall()
                emitDialProgress("error", 0, "timeout")
            }
            dialWatchdog = watchdog
            mainHandler.postDelayed(watchdog, DIAL_WATCHDOG_MS)
        }
    }

    private fun dialWatchdogCancel() {
        dialWatchdog?.let { mainHandler.removeCallbacks(it) }
        dialWatchdog = null
    }
}
