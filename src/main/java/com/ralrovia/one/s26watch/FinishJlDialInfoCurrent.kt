/*
 * Last step of the dial-info chain. It builds the dial-info map from the max and current counts,
 * the merged entries and the custom dials, and it resolves the promise. The current dial's JL file
 * name is passed when the watch reports one. A failure also resolves, with null as the current
 * name, so this step never rejects the promise.
 */
package com.ralrovia.one.s26watch

import android.util.Log
import com.facebook.react.bridge.Promise
import com.ralrovia.one.s26watch.S26WatchModule.DialEntry
import com.jieli.jl_fatfs.model.FatFile
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback
import com.jieli.jl_rcsp.model.base.BaseError

/** getCurrentWatchInfo 的回调：current=当前表盘的 JL 文件名。 */
internal class FinishJlDialInfoCurrent(
    private val promise: Promise,
    private val module: S26WatchModule,
    private val maxDials: Int,
    private val currDials: Int,
    private val merged: List<DialEntry>,
    private val customDials: List<DialEntry>,
) : OnWatchOpCallback<FatFile> {
    override fun onSuccess(current: FatFile?) {
        Log.d("S26Watch", "getCurrentWatchInfo -> ${current?.name}")
        promise.resolve(module.buildDialInfoMap(maxDials, currDials, merged, customDials, current?.name))
    }

    override fun onFailed(error: BaseError?) {
        Log.w("S26Watch", "getCurrentWatchInfo failed: ${error?.message}")
        promise.resolve(module.buildDialInfoMap(maxDials, currDials, merged, customDials, null))
    }
}
