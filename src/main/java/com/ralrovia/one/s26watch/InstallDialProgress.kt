/*
 * Forwards each percent, unchanged, as a "downloading" dial progress event.
 */
package com.ralrovia.one.s26watch

/** 表盘下载进度，上报 downloading%。 */
internal class InstallDialProgress(
    private val module: S26WatchModule,
) : (Int) -> Unit {
    override fun invoke(percent: Int) {
        module.emitDialProgress("downloading", percent)
    }
}
