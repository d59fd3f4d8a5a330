/*
 * Emits an "error" OTA event at 0 and passes the message through, even when it is null.
 */
package com.ralrovia.one.s26watch

internal class StartOtaFailed(
    private val module: S26WatchModule,
) : (String?) -> Unit {
    override fun invoke(message: String?) {
        module.emitOtaEvent("error", 0, message)
    }
}
