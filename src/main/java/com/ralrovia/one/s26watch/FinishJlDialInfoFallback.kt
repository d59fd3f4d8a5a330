/*
 * Resolves dial info from the unmerged dials, with null for the current dial. Its () -> Unit shape
 * matches the fallback that FinishJlDialInfoCallback calls when the listing fails.
 */
package com.ralrovia.one.s26watch

import com.facebook.react.bridge.Promise
import com.ralrovia.one.s26watch.S26WatchModule.DialEntry

/** 降级收尾：按现有 dials（current=null）resolve dialInfo。 */
internal class FinishJlDialInfoFallback(
    private val promise: Promise,
    private val module: S26WatchModule,
    private val maxDials: Int,
    private val currDials: Int,
    private val dials: List<DialEntry>,
    private val customDials: List<DialEntry>,
) : () -> Unit {
    override fun invoke() {
        promise.resolve(module.buildDialInfoMap(maxDials, currDials, dials, customDials, null))
    }
}
