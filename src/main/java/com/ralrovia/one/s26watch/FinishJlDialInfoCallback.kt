/*
 * Takes the watch's JL dial file listing and merges its file names into the dial entries. It then
 * asks the watch manager for the current dial and hands the merged list to
 * FinishJlDialInfoCurrent, which resolves the promise. If the listing fails, the fallback runs
 * instead, so a later step settles the promise on either path.
 */
package com.ralrovia.one.s26watch

import android.util.Log
import com.jieli.jl_fatfs.model.FatFile
import com.jieli.jl_rcsp.interfaces.watch.OnWatchOpCallback
import com.jieli.jl_rcsp.model.base.BaseError
import com.facebook.react.bridge.Promise
import com.ralrovia.one.s26watch.S26WatchModule.DialEntry
import com.yucheng.ycbtsdk.jl.WatchManager

/** listWatchList 回调 → merged JL 名（与 SDK index 顺序并行）→ getCurrentWatchInfo。 */
internal class FinishJlDialInfoCallback(
    private val dials: List<DialEntry>,
    private val wm: WatchManager,
    private val promise: Promise,
    private val module: S26WatchModule,
    private val maxDials: Int,
    private val currDials: Int,
    private val customDials: List<DialEntry>,
    private val fallback: () -> Unit,
) : OnWatchOpCallback<ArrayList<FatFile>> {
    override fun onSuccess(files: ArrayList<FatFile>?) {
        // Null files and null or empty names are dropped, so jlNames can be shorter than the raw
        // listing.
        val jlNames = files?.mapNotNull { it.name }?.filter { it.isNotEmpty() }.orEmpty()
        Log.d("S26Watch", "listWatchList -> $jlNames")
        // 数量一致时按 index 顺序合并名称；数量不符时降级为裸 JL 名列表；取不到名字时保留原表盘目录。
        val merged = when {
            jlNames.size == dials.size ->
                dials.mapIndexed { i, d -> d.copy(fileName = jlNames[i]) }
            jlNames.isNotEmpty() -> {
                Log.w("S26Watch", "dial count mismatch yc=${dials.size} fat=${jlNames.size}")
                // For example, 3 dials and 5 names give 5 entries with zeroed fields that carry
                // only the JL names, and the SDK data is lost.
                jlNames.map { DialEntry(0, 0, 0, false, fileName = it) }
            }
            else -> dials
        }

        // Uses merged, not dials, so the final map reflects whichever branch above was taken.
        wm.getCurrentWatchInfo(
            FinishJlDialInfoCurrent(promise, module, maxDials, currDials, merged, customDials),
        )
    }

    override fun onFailed(error: BaseError?) {
        Log.w("S26Watch", "listWatchList failed: ${error?.message}")
        fallback()
    }
}
