/*
 * Reads one JSON string from a shared preferences file and turns it into an immutable Payload of
 * optional activity, analysis and sleep sections for the registered widget providers. read fetches
 * the string and hands it to parse, which rejects other versions and maps each section field by
 * field with lenient defaults. parseColor and orEmpty absorb bad colors and arrays. Nothing is
 * written here and no state is kept between calls, so each read reflects the currently stored
 * value.
 */
package com.ralrovia.one.widgets

import android.appwidget.AppWidgetProvider
import android.content.Context
import android.graphics.Color
import org.json.JSONArray
import org.json.JSONObject

/**
 * Android 小组件共享数据层（轻量，自持）。
 *
 * 直接读取共享 SharedPreferences 中的 WidgetPayload 并解析为
 * activity / analysis / sleep 三段，仅接受 v2 版载荷。
 */
object WidgetStore {

    const val PREFS = "group.com.haio.one.widgets"
    const val KEY = "haio.widget.payload"
    /**
     * Payloads whose "v" field differs from this are treated as absent, and so are payloads with
     * no "v" field.
     */
    const val VERSION = 2

    /** 已注册的小组件 Provider。 */
    val PROVIDERS: List<Class<out AppWidgetProvider>> = listOf(
        ActivityWidgetProvider::class.java,
        AnalysisWidgetProvider::class.java,
        SleepWidgetProvider::class.java,
    )

    /**
     * updatedAt defaults to 0 when missing. A section is null only when its object is absent from
     * the root, not when its inner fields are missing.
     */
    data class Payload(
        val updatedAt: Long,
        val activity: Activity?,
        val analysis: Analysis?,
        val sleep: Sleep?,
    )

    data class Goal(
        val label: String,
        val value: String,
        val goal: String,
        val progress: Float,  // 0…1
        val color: Int,       // ARGB
    )

    data class Shortfall(
        val text: String,
        val color: Int,
        val met: Boolean,
    )

    data class Activity(
        val goals: List<Goal>,
        val closedLabel: String,
        val shortfalls: List<Shortfall>,
        val asOf: String,
    )

    data class Analysis(
        val score: Int?,
        val headline: String,
        val color: Int,
        val bandLabel: String,
        val gradientFrom: Int,
        val gradientTo: Int,
        val generatedAt: String,
        val advice: String,
    )

    data class Stage(
        val label: String,
        val minutes: Int,
        val color: Int,
        val share: Float, // 0…1
        val valueLabel: String,
    )

    data class Sleep(
        val totalLabel: String,
        val stages: List<Stage>,
        val wokeAt: String,
    )

    /**
     * 读取共享载荷。无数据/版本不匹配/解析失败 → null，不抛异常。
     */
    fun read(context: Context): Payload? = try {
        // The key is read with no default, so a payload that was never written reaches the
        // null-or-empty check below.
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, null)
        if (raw.isNullOrEmpty()) null else parse(JSONObject(raw))
    } catch (_: Exception) {
        null
    }

    private fun parse(root: JSONObject): Payload? {
        if (root.optInt("v", -1) != VERSION) return null // 版本不匹配 → 当作无数据
        val updatedAt = root.optLong("updatedAt", 0L)

        // Progress is clamped, so 1.3 is stored as 1.0 and -0.2 as 0.0. Goals that are not JSON
        // objects are skipped by orEmpty.
        val activity = root.optJSONObject("activity")?.let { a ->
            val goals = a.optJSONArray("goals").orEmpty().map { g ->
                Goal(
                    label = g.optString("label"),
                    value = g.optString("value"),
                    goal = g.optString("goal"),
                    progress = g.optDouble("progress", 0.0).toFloat().coerceIn(0f, 1f),
                    color = parseColor(g.optString("color")),
                )
            }
            val shortfalls = a.optJSONArray("shortfalls").orEmpty().map { s ->
                Shortfall(
                    text = s.optString("text"),
                    color = parseColor(s.optString("color")),
                    met = s.optBoolean("met"),
                )
            }
            Activity(
                goals = goals,
                closedLabel = a.optString("closedLabel"),
                shortfalls = shortfalls,
                asOf = a.optString("asOf"),
            )
        }

        // score is null both when the key is missing and when it holds JSON null. Both gradient
        // ends fall back to the color field when their own keys are absent.
        val analysis = root.optJSONObject("analysis")?.let { n ->
            Analysis(
                score = if (n.isNull("score")) null else n.optInt("score"),
                headline = n.optString("headline"),
                color = parseColor(n.optString("color")),
                bandLabel = n.optString("bandLabel"),
                gradientFrom = parseColor(n.optString("gradientFrom", n.optString("color"))),
                gradientTo = parseColor(n.optString("gradientTo", n.optString("color"))),
                generatedAt = n.optString("generatedAt"),
                advice = n.optString("advice"),
            )
        }

        val sleep = root.optJSONObject("sleep")?.let { s ->
            val stages = s.optJSONArray("stages").orEmpty().map { st ->
                val minutes = st.optInt("minutes")
                // Without valueLabel, a stage of 45 minutes is labelled "45 分". share is clamped
                // to 0…1 like goal progress.
                Stage(
                    label = st.optString("label"),
                    minutes = minutes,
                    color = parseColor(st.optString("color")),
                    share = st.optDouble("share", 0.0).toFloat().coerceIn(0f, 1f),
                    valueLabel = st.optString("valueLabel", "${minutes} 分"),
                )
            }
            Sleep(
                totalLabel = s.optString("totalLabel"),
                stages = stages,
                wokeAt = s.optString("wokeAt"),
            )
        }

        return Payload(updatedAt, activity, analysis, sleep)
    }

    private fun parseColor(hex: String): Int = try {
        // A leading "#" is added when missing, so "FF8800" and "#FF8800" parse alike. Any string
        // that Color.parseColor rejects yields gray.
        Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
    } catch (_: Exception) {
        Color.GRAY
    }

    private fun JSONArray?.orEmpty(): List<JSONObject> {
        if (this == null) return emptyList()
        // Elements that are not objects are dropped, so [{…}, 3, {…}] yields two entries.
        return (0 until length()).mapNotNull { optJSONObject(it) }
    }
}
