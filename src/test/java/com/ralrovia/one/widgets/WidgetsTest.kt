/*
 * Checks the three home screen widgets against one JSON payload kept in the app's shared
 * preferences. Each test writes the payload, has Robolectric bind a widget to a provider and
 * deliver its update, then reads the texts and colours of the view that provider built.
 * WidgetStore.read is also called directly to check how it cleans fields. No payload, another v,
 * unparsable text or a missing part all fall back to the widget_empty text.
 */
package com.ralrovia.one.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.ralrovia.one.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun store(json: String?) {
        // commit writes before it returns, so the provider's read in the next update sees the new
        // payload. A null json removes the key, as putString with null does in SharedPreferences.
        app.getSharedPreferences(WidgetStore.PREFS, Context.MODE_PRIVATE).edit().putString(WidgetStore.KEY, json).commit()
    }

    /** Binds a widget id to the provider, which then gets the system's update intent; returns the widget's view. */
    private fun update(provider: Class<out AppWidgetProvider>): View {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        // createWidget binds a new widget id, with widget_empty as its first layout, and delivers
        // the update to the provider. getViewFor gives the view with the provider's RemoteViews
        // applied.
        return manager.getViewFor(manager.createWidget(provider, R.layout.widget_empty))
    }

    private fun View.tv(id: Int): TextView = findViewById<TextView>(id)!!

    private fun View.text(id: Int) = tv(id).text

    /**
     * The colours of the ForegroundColorSpans over the whole text; the tests expect one for each
     * coloured line.
     */
    private fun CharSequence.lineColors() =
        (this as Spanned).getSpans(0, length, ForegroundColorSpan::class.java).map { it.foregroundColor }

    @Test
    fun v2PayloadShowsInEachWidget() {
        val declared = app.packageManager.queryBroadcastReceivers(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName), PackageManager.GET_META_DATA)
            .filter { (it.activityInfo.metaData?.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) ?: 0) != 0 }
        // Every manifest receiver with widget provider metadata must be in PROVIDERS, in the same
        // order, so a provider added to only one side fails here.
        assertEquals(WidgetStore.PROVIDERS.map { it.name }, declared.map { it.activityInfo.name })
        store("""{"v":2,"updatedAt":1,
            "activity":{"goals":[{"label":"Move","value":"320","goal":"500","progress":0.64,"color":"#FF0000"},
                {"label":"Steps","value":"8000","goal":"8000","progress":1,"color":"00FF00"}],
                "closedLabel":"1 of 2 closed","shortfalls":[{"text":"180 kcal to go","color":"#0000FF","met":false}],"asOf":"10:30"},
            "analysis":{"score":null,"headline":"Recovering","color":"#FF8800","bandLabel":"Fair","generatedAt":"08:00","advice":"Rest"},
            "sleep":{"totalLabel":"7 h 12 min","stages":[{"label":"Deep","minutes":80,"color":"#3300FF"},
                {"label":"REM","minutes":90,"color":"#AA00FF","valueLabel":"1 h 30"}],"wokeAt":"07:12"}}""")

        val activity = update(ActivityWidgetProvider::class.java)
        val goals = activity.text(R.id.widget_activity_goals)
        // Progress shows as a whole percent: 0.64 gives 64% and 1 gives 100%.
        assertEquals("Move: 320 / 500 (64%)\nSteps: 8000 / 8000 (100%)", goals.toString())
        // Colour strings parse with or without a leading #, so 00FF00 comes back as opaque green.
        assertEquals(listOf(0xFFFF0000.toInt(), 0xFF00FF00.toInt()), goals.lineColors())
        assertEquals("1 of 2 closed", activity.text(R.id.widget_activity_closed).toString())
        val shortfalls = activity.text(R.id.widget_activity_shortfalls)
        assertEquals("180 kcal to go", shortfalls.toString())
        assertEquals(listOf(Color.BLUE), shortfalls.lineColors())
        assertEquals("As of 10:30", activity.text(R.id.widget_activity_as_of).toString())

        val analysis = update(AnalysisWidgetProvider::class.java)
        // A null score shows a dash instead of a number.
        assertEquals("–", analysis.text(R.id.widget_analysis_score).toString())
        val headline = analysis.tv(R.id.widget_analysis_headline)
        assertEquals("Recovering", headline.text.toString())
        assertEquals(0xFFFF8800.toInt(), headline.currentTextColor)
        assertEquals(0xFFFF8800.toInt(), analysis.tv(R.id.widget_analysis_band).currentTextColor)
        assertEquals("Fair", analysis.text(R.id.widget_analysis_band).toString())
        assertEquals("Rest", analysis.text(R.id.widget_analysis_advice).toString())
        assertEquals("Updated 08:00", analysis.text(R.id.widget_analysis_generated_at).toString())

        val sleep = update(SleepWidgetProvider::class.java)
        assertEquals("7 h 12 min", sleep.text(R.id.widget_sleep_total).toString())
        val stages = sleep.text(R.id.widget_sleep_stages)
        // Deep has no valueLabel, so it shows its minutes followed by 分. REM shows its valueLabel
        // instead of 90.
        assertEquals("Deep: 80 分\nREM: 1 h 30", stages.toString())
        assertEquals(listOf(0xFF3300FF.toInt(), 0xFFAA00FF.toInt()), stages.lineColors())
        assertEquals("Woke at 07:12", sleep.text(R.id.widget_sleep_woke_at).toString())
    }

    @Test
    fun anotherVersionNoPayloadOrNoPartShowsTheEmptyState() {
        val empty = app.getString(R.string.widget_empty)
        // No payload, a v 1 payload and unparsable text each leave every provider on the empty
        // text.
        for (json in listOf(null, """{"v":1,"activity":{},"analysis":{},"sleep":{}}""", "{not json")) {
            store(json)
            for (provider in WidgetStore.PROVIDERS) assertEquals(empty, update(provider).text(R.id.widget_empty).toString())
        }
        store("""{"v":2,"analysis":{"score":71}}""")
        // A v 2 payload with only analysis fills that widget, while sleep, whose part is missing,
        // stays empty.
        assertEquals("71", update(AnalysisWidgetProvider::class.java).text(R.id.widget_analysis_score).toString())
        assertEquals(empty, update(SleepWidgetProvider::class.java).text(R.id.widget_empty).toString())
    }

    @Test
    fun storeGraysBadColoursClampsProgressAndSkipsNonObjects() {
        store("""{"v":2,"activity":{"goals":[{"progress":1.7,"color":"nope"},3,"x",{"progress":-0.2,"color":"#00FF00"}],
            "shortfalls":[null,{"text":"t"}]},"sleep":{"stages":[{"share":2}]}}""")
        val payload = WidgetStore.read(app)!!
        val goals = payload.activity!!.goals
        // Progress is clamped to 0..1, and the entries 3 and x are skipped, leaving two goals.
        assertEquals(listOf(1f, 0f), goals.map { it.progress })
        // An unparsable colour becomes gray.
        assertEquals(listOf(Color.GRAY, Color.GREEN), goals.map { it.color })
        // The null shortfall is skipped, and the one without a colour also gets gray.
        assertEquals(listOf(Color.GRAY), payload.activity!!.shortfalls.map { it.color })
        // Unlike progress, share is not clamped: 2 reads back as 2.
        assertEquals(1f, payload.sleep!!.stages[0].share)
        // A payload without an analysis member gives a null part.
        assertNull(payload.analysis)
    }
}
