/*
 * Reports through done whether the watch's current dial matches the target name. Each callback
 * calls done exactly once. A null file or name becomes an empty string before jlDialName converts
 * it, and any failure reports false.
 */
package com.ralrovia.one.s26watch

import android.util.Log
import com.jieli.jl_fatfs.model.FatFile
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback
import com.jieli.jl_rcsp.model.base.BaseError

/**
 * setCurrentDial 后核验当前表盘是否为目标表盘，失败按未生效处理。
 */
internal class VerifyCurrentDialCallback(
    private val target: String,
    private val done: (Boolean) -> Unit,
    private val module: S26WatchModule,
) : OnWatchOpCallback<FatFile> {
    override fun onSuccess(current: FatFile?) {
        val active = current?.name ?: ""
        Log.d("S26Watch", "verifyCurrentDial target=$target active=$active")
        // 经 jlDialName 换算后与目标名比较（忽略大小写）。
        done(module.jlDialName(active).equals(target, ignoreCase = true))
    }

    override fun onFailed(error: BaseError?) {
        Log.w("S26Watch", "verifyCurrentDial failed: ${error?.message}")
        // The error only goes to the log, and the caller sees a plain false.
        done(false)
    }
}
