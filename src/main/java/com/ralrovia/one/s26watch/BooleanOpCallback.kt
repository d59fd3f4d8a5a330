/*
 * Adapts an SDK operation callback to a JS Promise that never rejects. Success resolves true;
 * failure logs the error message and resolves false.
 */
package com.ralrovia.one.s26watch

import android.util.Log
import com.facebook.react.bridge.Promise
import com.jieli.jl_rcsp.interfaces.OnOperationCallback
import com.jieli.jl_rcsp.model.base.BaseError

/** 通用 boolean Promise 回调：成功 resolve(true)，失败 resolve(false)。 */
internal class BooleanOpCallback(
    private val label: String,
    private val promise: Promise,
) : OnOperationCallback<Boolean> {
    override fun onSuccess(result: Boolean?) {
        Log.d("S26Watch", "$label ok")
        promise.resolve(true)
    }

    override fun onFailed(error: BaseError?) {
        Log.w("S26Watch", "$label failed: ${error?.message}")
        // Failure resolves instead of rejecting, so the caller must check the boolean rather than
        // catch.
        promise.resolve(false)
    }
}
