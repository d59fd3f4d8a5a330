/*
 * Runs on the module's main handler and reschedules itself until findPhoneRingtone is null.
 */
package com.ralrovia.one.s26watch

// 找手机铃声保活：铃声停了就重新播放，每 2s 检查一次，铃声被清空后停止。
internal class FindPhoneKeepalive(private val module: S26WatchModule) : Runnable {
    override fun run() {
        val ringtone = module.findPhoneRingtone ?: return
        try {
            if (!ringtone.isPlaying) ringtone.play()
        } catch (_: Throwable) {}
        module.mainHandler.postDelayed(this, 2000L)
    }
}
