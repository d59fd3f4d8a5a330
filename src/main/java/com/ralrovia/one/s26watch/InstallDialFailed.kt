/*
 * Logs the failure and ends the dial install, then emits an "error" event at 0 with the message,
 * or "download failed" when the message is null.
 */
package com.ralrovia.one.s26watch

import android.util.Log

/** 表盘下载失败。 */
internal class InstallDialFailed(
    private val module: S26WatchModule,
) : (String?) -> Unit {
    override fun invoke(message: String?) {
        Log.w("S26Watch", "dial download failed: $message")
        module.finishDialInstall()
        module.emitDialProgress("error", 0, message ?: "download failed")
    }
}
