/*
 * Drives the watch module against a watch memory loaded from JSON. Each test first goes through
 * connected, which starts a fresh module, initializes it and connects to MAC. It then checks each
 * setter's promise result and what the memory holds afterwards. Values are compared as
 * WatchMemory.map maps, so the order of JSON members does not matter.
 */
package com.ralrovia.one.s26watch

import com.facebook.react.bridge.Promise
import com.yucheng.ycbtsdk.WatchMemory
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class S26WatchSettingsTest : WatchTest() {

    /**
     * Reads what the watch stored under key in the same map form that expected gives, so
     * assertEquals compares values rather than JSON text.
     */
    private fun stored(key: String) = WatchMemory.map(memory().getJSONObject(key))

    private fun expected(json: String) = WatchMemory.map(JSONObject(json))

    @Test
    fun heartRateMonitorReadsBackWithTheIntervalClamped() {
        connected(watchJson())
        assertEquals(true, value { watch.setHeartRateAutoMonitor(true, 90, it) })
        // The setter accepted 90, yet the monitor reads back 60, so the module caps the interval
        // before the watch keeps it.
        assertEquals("""{"enabled":true,"intervalMinutes":60}""", json(value { watch.getHeartRateAutoMonitor(it) }))
    }

    @Test
    fun eachSettingReachesTheWatchAsTheModuleComputesIt() {
        connected(watchJson())
        val settings = listOf<(Promise) -> Unit>(
            { watch.setWearingHand(1, it) },
            { watch.setUserInfo(300, 5, 2, 0, it) },
            { watch.setSkinColor(5, it) },
            { watch.setRaiseToWake(true, it) },
            { watch.setTemperatureMonitor(true, 0, it) },
            { watch.setBloodOxygenMonitor(false, 15, it) },
            { watch.setBloodPressureMonitor(true, 120, it) },
            { watch.bloodPressureCalibration(121, 79, it) },
            { watch.setStepCountingInterval(3, it) },
            { watch.enableRealtimeReport(it) },
            { watch.setSportMode(1, 4, it) },
            { watch.setCameraMode(true, it) },
        )
        // Every setter must resolve true before the stored settings are compared as a whole.
        for (setting in settings) assertEquals(true, value(setting))
        // Several arguments change on the way. setUserInfo(300, 5, 2, 0) arrives as 255, 10, 0 and
        // 1. A temperature interval of 0 becomes 1, a blood pressure interval of 120 becomes 60
        // and a step interval of 3 becomes 5. Some booleans are kept as 1.
        assertEquals(
            expected(
                """{"handWear":1,"userHeight":255,"userWeight":10,"userSex":0,"userAge":1,"skinColor":5,"raiseScreen":1,
                "temperatureMonitor":true,"temperatureMonitorInterval":1,"bloodOxygenMonitor":false,"bloodOxygenMonitorInterval":15,
                "bloodPressureMonitor":1,"bloodPressureMonitorInterval":60,"calibrationSBP":121,"calibrationDBP":79,
                "stepCountingInterval":5,"realDataReport":[1,1,2],"sportSwitch":1,"sportType":4,"camera":1}""",
            ),
            stored("settings"),
        )
        // Skin colour 5 was accepted above, while 6 rejects, even though the support flags in
        // watchJson report no skin colour.
        assertEquals("SKIN_COLOR_INVALID", call { watch.setSkinColor(6, it) }.code)
        assertEquals(false, value { watch.getSkinColorSupported(it) })
        assertEquals(true, value { watch.sendMessageToDevice(3, "Ana", "Lunch?", it) })
        // The message reaches the watch's memory unchanged, as a single entry.
        assertEquals("""[{"type":3,"title":"Ana","content":"Lunch?"}]""", memory().getJSONArray("messages").toString())
    }

    @Test
    fun weatherIsKeptByDayAndResolvesWhetherTheWatchTookIt() {
        connected(watchJson())
        assertEquals(true, value { watch.setWeather(1, "12", "20", "15", 2, "NE", "3", "Lisbon", 5, it) })
        assertEquals(
            expected(
                """{"1":{"low":"12","high":"20","current":"15","type":2,"windDirection":"NE","windPower":"3",
                "location":"Lisbon","lunarPhase":5}}""",
            ),
            stored("weather"),
        )
        // Day 1 was kept under the key "1", while day 3 rejects with a code.
        assertEquals("WEATHER_DAY_ERROR", call { watch.setWeather(3, "1", "2", "3", 0, "", "", "", 0, it) }.code)
        memory().put("refuse", JSONObject().put("weather", 7))
        // With the memory set to refuse weather, the promise resolves false instead of rejecting.
        assertEquals(false, value { watch.setWeather(0, "1", "2", "3", 0, "", "", "", 0, it) })
    }
}
