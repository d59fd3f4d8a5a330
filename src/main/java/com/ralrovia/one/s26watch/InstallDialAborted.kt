/*
 * On abort, ends the dial install first, then emits "aborted" progress at 0.
 */
package com.ralrovia.one.s26watch

internal class InstallDialAborted(
    private val module: S26WatchModule,
) : () -> Unit {
    override operator fun invoke() {
        module.finishDialInstall()
        module.emitDialProgress("aborted", 0)
    }
}
