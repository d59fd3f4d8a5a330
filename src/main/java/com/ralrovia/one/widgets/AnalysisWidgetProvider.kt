/*
 * Fills every analysis widget from the analysis part of the stored payload through
 * WidgetViews.update; when that part is missing, the empty layout is shown instead.
 */
package com.ralrovia.one.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.ralrovia.one.R

/** 分析小组件：评分（无评分为短横）、标题与分档标签（其颜色）、建议、生成时间。 */
class AnalysisWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        WidgetViews.update(context, appWidgetManager, appWidgetIds, { it.analysis }) { a ->
            RemoteViews(context.packageName, R.layout.widget_analysis).apply {
                // A null score shows the widget_score_none string in place of a number.
                setTextViewText(R.id.widget_analysis_score, a.score?.toString() ?: context.getString(R.string.widget_score_none))
                setTextViewText(R.id.widget_analysis_headline, a.headline)
                // The headline and the band label are drawn in the same color, a.color.
                setTextColor(R.id.widget_analysis_headline, a.color)
                setTextViewText(R.id.widget_analysis_band, a.bandLabel)
                setTextColor(R.id.widget_analysis_band, a.color)
                setTextViewText(R.id.widget_analysis_advice, a.advice)
                setTextViewText(R.id.widget_analysis_generated_at, context.getString(R.string.widget_generated_at, a.generatedAt))
            }
        }
    }
}
