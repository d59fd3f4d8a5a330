/*
 * Resolves the promise with one new map that holds the raw samples under "samples" plus every key
 * of the decoded result.
 */
package com.ralrovia.one.s26watch

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

/** 解码回调：把 samples 与解码结果合并后 resolve。 */
internal class DecodeEcgRecording(
    private val promise: Promise,
    private val samples: WritableArray,
) : (WritableMap?) -> Unit {
    override fun invoke(decoded: WritableMap?) {
        val out = Arguments.createMap()
        out.putArray("samples", samples)
        // A null decode still resolves, with only the samples.
        decoded?.let { out.merge(it) }
        promise.resolve(out)
    }
}
