/*
 * Forwards a verification result to setCurrentDialSettle with the shared settled flag, the dial
 * id, the file name and the promise, and tags it "verified".
 */
package com.ralrovia.one.s26watch

import com.facebook.react.bridge.Promise
import java.util.concurrent.atomic.AtomicBoolean

internal class SetCurrentDialVerified(
    private val settled: AtomicBoolean,
    private val dialId: Int,
    private val fileName: String,
    private val promise: Promise,
) : (Boolean) -> Unit {
    override fun invoke(verified: Boolean) {
        S26WatchModule.setCurrentDialSettle(settled, dialId, fileName, promise, verified, "verified")
    }
}
