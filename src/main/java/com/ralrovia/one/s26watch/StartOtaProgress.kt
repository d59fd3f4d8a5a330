/*
 * Forwards each percent, unchanged, as an OTA "downloading" event through emitOtaEvent.
 */
package com.ralrovia.one.s26watch

/** OTA 下载进度 → downloading 事件。 */
internal class StartOtaProgress(
    private val module: S26WatchModule,
) : (Int) -> Unit {
    override fun invoke(percent: Int) {
        module.emitOtaEvent("downloading", percent)
    }
}
