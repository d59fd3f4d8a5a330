/*
 * Emits an "aborted" OTA event at 0 and does nothing else.
 */
package com.ralrovia.one.s26watch

internal class StartOtaAborted(
    private val module: S26WatchModule,
) : () -> Unit {
    override operator fun invoke() {
        module.emitOtaEvent("aborted", 0)
    }
}
