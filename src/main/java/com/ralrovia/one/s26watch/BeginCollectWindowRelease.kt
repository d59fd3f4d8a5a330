/*
 * Undoes one hold on the module's collectWindows counter, and does it at most once.
 */
package com.ralrovia.one.s26watch

import java.util.concurrent.atomic.AtomicBoolean

/** beginCollectWindow 返回的 release 闭包（幂等，防重复调用过减 collectWindows）。 */
internal class BeginCollectWindowRelease(
    private val released: AtomicBoolean,
    private val module: S26WatchModule,
) : () -> Unit {
    override fun invoke() {
        // Only the first call wins the compareAndSet, so repeated calls cannot push the counter
        // too low.
        if (released.compareAndSet(false, true)) {
            module.collectWindows.decrementAndGet()
        }
    }
}
