/*
 * Binding shared by the three widget providers: update reads the stored payload, takes the
 * caller's part of it, and then either binds that part or falls back to the empty layout; lines
 * joins a list into one text with a color for each line.
 */
package com.ralrovia.one.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.RemoteViews
import com.ralrovia.one.R

/** 三个 Provider 共用：读取载荷中自己的一段并绑定到每个小组件；无数据 → 空状态布局。 */
internal object WidgetViews {

    fun <T> update(
        context: Context,
        manager: AppWidgetManager,
        ids: IntArray,
        part: (WidgetStore.Payload) -> T?,
        bind: (T) -> RemoteViews,
    ) {
        // A missing payload and a missing part both become null here, so both lead to the empty
        // layout.
        val data = WidgetStore.read(context)?.let(part)
        val views = if (data == null) RemoteViews(context.packageName, R.layout.widget_empty) else bind(data)
        manager.updateAppWidget(ids, views)
    }

    /** 列表绑定为同一 TextView 的多行，每行一种颜色。 */
    fun <T> lines(items: List<T>, line: (T) -> Pair<String, Int>): CharSequence =
        SpannableStringBuilder().apply {
            items.forEachIndexed { i, item ->
                if (i > 0) append('\n')
                val (text, color) = line(item)
                // The span covers just this item's text and is exclusive at both ends, so its
                // color does not spread to the newline or to the next line.
                append(text, ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
}
