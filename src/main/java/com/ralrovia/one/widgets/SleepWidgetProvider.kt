/*
 * Fills every sleep widget from the sleep part of the stored payload through WidgetViews.update,
 * or shows the empty layout when that part is missing.
 */
package com.ralrovia.one.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.ralrovia.one.R

/** 睡眠小组件：总时长、各阶段标签与数值（其颜色）、醒来时间。 */
class SleepWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        WidgetViews.update(context, appWidgetManager, appWidgetIds, { it.sleep }) { s ->
            RemoteViews(context.packageName, R.layout.widget_sleep).apply {
                setTextViewText(R.id.widget_sleep_total, s.totalLabel)
                // Each stage becomes one line, label and value joined by the widget_stage_line
                // format and drawn in that stage's color.
                setTextViewText(R.id.widget_sleep_stages, WidgetViews.lines(s.stages) {
                    context.getString(R.string.widget_stage_line, it.label, it.valueLabel) to it.color
                })
                setTextViewText(R.id.widget_sleep_woke_at, context.getString(R.string.widget_woke_at, s.wokeAt))
            }
        }
    }
}
