/*
 * Resolves the promise with the diagnosis, which may be null, and only then releases live ECG on
 * the module with 0L.
 */
package com.ralrovia.one.s26watch

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

/** 诊断回调：resolve 诊断结果后释放实时心电。 */
internal class EcgDiagnosisCallback(
    private val promise: Promise,
    private val module: S26WatchModule,
) : (WritableMap?) -> Unit {
    override fun invoke(diagnosis: WritableMap?) {
        promise.resolve(diagnosis)
        module.releaseLiveEcg(0L)
    }
}
