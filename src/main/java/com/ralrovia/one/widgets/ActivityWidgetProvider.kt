/*
 * Fills every activity widget from the activity part of the stored payload through
 * WidgetViews.update, which shows the empty layout instead when that part is missing.
 */
package com.ralrovia.one.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.ralrovia.one.R
import kotlin.math.roundToInt

/** 活动小组件：各目标的数值 / 目标与进度、闭环标签、差距、截至时间。 */
class ActivityWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        WidgetViews.update(context, appWidgetManager, appWidgetIds, { it.activity }) { a ->
            RemoteViews(context.packageName, R.layout.widget_activity).apply {
                setTextViewText(R.id.widget_activity_goals, WidgetViews.lines(a.goals) {
                    // The goal line's format takes label, value, goal and a percent, in that
                    // order; progress is scaled by 100 and rounded, so a progress of 0.726 shows
                    // as 73.
                    context.getString(R.string.widget_goal_line, it.label, it.value, it.goal,
                        (it.progress * 100).roundToInt()) to it.color
                })
                setTextViewText(R.id.widget_activity_closed, a.closedLabel)
                // Each shortfall becomes one line of the same TextView, drawn in that shortfall's
                // own color.
                setTextViewText(R.id.widget_activity_shortfalls, WidgetViews.lines(a.shortfalls) { it.text to it.color })
                setTextViewText(R.id.widget_activity_as_of, context.getString(R.string.widget_as_of, a.asOf))
            }
        }
    }
}
