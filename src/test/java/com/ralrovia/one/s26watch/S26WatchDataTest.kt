/*
 * Robolectric tests of data the module reads from and writes to the watch: health history and step
 * totals, alarms, contacts, the business card, dials and the call Bluetooth bond. Each test
 * connects to a watch memory, often built from HISTORY, and calls a module method through value or
 * call. It then compares the JSON the promise resolved with as text, so both the renamed keys and
 * their order are checked. Refusals are set up by adding a refuse object to the memory after
 * connecting.
 */
package com.ralrovia.one.s26watch

import android.bluetooth.BluetoothAdapter
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Fixed epoch-millisecond time that the dated records in this file start from.
 */
private const val T = 1717200000000L

/**
 * Watch memory for the history tests, keyed by dataType. Heart readings of 211 and 34 lie outside
 * what the module keeps, and the combined record splits temperature into an integer part and a
 * fraction digit.
 */
private val HISTORY = """"history":{
    "1286":[{"heartStartTime":$T,"heartValue":72},{"heartStartTime":${T + 60000},"heartValue":211},{"heartStartTime":${T + 120000},"heartValue":34},
        {"heartStartTime":${T + 180000},"heartValue":210}],
    "1288":[{"bloodStartTime":$T,"bloodSBP":118,"bloodDBP":76}],
    "1289":[{"startTime":$T,"OOValue":98,"tempIntValue":36,"tempFloatValue":6,"SBPValue":118,"DBPValue":76,"hrvValue":45}],
    "1284":[{"startTime":$T,"endTime":${T + 7200000},"deepSleepTotal":3600,"lightSleepTotal":3600,"wakeCount":1,
        "sleepData":[{"sleepType":241,"sleepStartTime":$T,"sleepLen":3600},{"sleepType":242,"sleepStartTime":${T + 3600000},"sleepLen":3600}]}],
    "1325":[{"startTime":$T,"endTime":${T + 1800000},"sportSteps":4200,"sportDistances":3100,"sportCalories":210,"sportMode":1,
        "sportHeartRate":128,"sportTime":1800,"minHeartRate":95,"maxHeartRate":156,"sportType":1}]},
    "steps":{"nowStep":4321,"nowCalorie":180,"nowDistance":3050}"""

@RunWith(RobolectricTestRunner::class)
class S26WatchDataTest : WatchTest() {

    @Test
    fun historyAndStepsAreShapedFromWhatTheWatchStored() {
        connected(watchJson(HISTORY))
        // Of the four heart readings only 72 and 210 are kept: 210 is in range, while 211 and 34
        // are dropped.
        assertEquals("""[{"timestamp":$T,"bpm":72},{"timestamp":${T + 180000},"bpm":210}]""", json(value { watch.syncHeartRateHistory(it) }))
        assertEquals("""[{"timestamp":$T,"sbp":118,"dbp":76,"isInflated":0}]""", json(value { watch.syncBloodPressureHistory(it) }))
        // temperatureCelsius joins tempIntValue 36 and tempFloatValue 6 into 36.6.
        assertEquals(
            """[{"timestamp":$T,"spo2":98,"temperatureCelsius":36.6,"sbp":118,"dbp":76,"hrv":45}]""",
            json(value { watch.syncCombinedHealthHistory(it) }),
        )
        // remSeconds and awakeSeconds come out as 0 because the record has no such fields. Each
        // sleepData entry keeps its sleepType, with its other keys renamed.
        assertEquals(
            """[{"startTime":$T,"endTime":${T + 7200000},"deepSeconds":3600,"lightSeconds":3600,"remSeconds":0,"awakeSeconds":0,
            |"wakeCount":1,"details":[{"sleepType":241,"startTime":$T,"lengthSeconds":3600},
            |{"sleepType":242,"startTime":${T + 3600000},"lengthSeconds":3600}]}]""".trimMargin().replace("\n", ""),
            json(value { watch.syncSleepHistory(it) }),
        )
        // startMethod and taskId come out as 0 when the record has none.
        assertEquals(
            """[{"startTime":$T,"endTime":${T + 1800000},"steps":4200,"distance":3100,"calories":210,"sportMode":1,"startMethod":0,
            |"heartRate":128,"durationSec":1800,"minHeartRate":95,"maxHeartRate":156,"sportType":1,"taskId":0}]""".trimMargin().replace("\n", ""),
            json(value { watch.syncSportHistory(it) }),
        )
        // supportOk is expected as 1 next to the step totals.
        assertEquals("""{"steps":4321,"calories":180,"distance":3050,"supportOk":1}""", json(value { watch.getCurrentStepData(it) }))
    }

    @Test
    fun deletedHeartRateHistoryIsEmptyAndARefusalRejects() {
        connected(watchJson(HISTORY))
        assertEquals(true, value { watch.deleteHeartRateHistory(it) })
        assertEquals("[]", json(value { watch.syncHeartRateHistory(it) }))
        // With healthHistoryData and getNowStep refused, each sync rejects with its own error
        // code.
        memory().put("refuse", JSONObject().put("healthHistoryData", 5).put("getNowStep", 5))
        for ((code, method) in listOf<Pair<String, (Promise) -> Unit>>(
            "HR_SYNC_FAILED" to { watch.syncHeartRateHistory(it) },
            "BP_HISTORY_SYNC_FAILED" to { watch.syncBloodPressureHistory(it) },
            "COMBINED_HEALTH_SYNC_FAILED" to { watch.syncCombinedHealthHistory(it) },
            "SLEEP_SYNC_FAILED" to { watch.syncSleepHistory(it) },
            "SPORT_HISTORY_SYNC_FAILED" to { watch.syncSportHistory(it) },
            "STEP_QUERY_FAILED" to { watch.getCurrentStepData(it) },
        )) assertEquals(code, call(method).code)
    }

    @Test
    fun alarmsAreReadAddedChangedAndDeleted() {
        // alarmRepeat 159 and alarmDelayTime 10 pass through unchanged as repeat and delayMinutes.
        connected(watchJson(""""alarmMax":3,"alarms":[{"alarmType":0,"alarmHour":7,"alarmMin":30,"alarmRepeat":159,"alarmDelayTime":10}]"""))
        assertEquals(
            """{"supportedCount":3,"alarms":[{"hour":7,"minute":30,"type":0,"repeat":159,"delayMinutes":10}]}""",
            json(value { watch.getAlarms(it) }),
        )
        assertEquals(true, value { watch.addAlarm(1, 8, 0, 127, 5, it) })
        // The alarm is found by its old time of 8:00 and becomes type 2 at 9:15 with no repeat and
        // no delay. The 7:30 alarm is then deleted by its time, leaving one.
        assertEquals(true, value { watch.modifyAlarm(8, 0, 2, 9, 15, 0, 0, it) })
        assertEquals(true, value { watch.deleteAlarm(7, 30, it) })
        assertEquals(
            """{"supportedCount":3,"alarms":[{"hour":9,"minute":15,"type":2,"repeat":0,"delayMinutes":0}]}""",
            json(value { watch.getAlarms(it) }),
        )
    }

    @Test
    fun contactsPushedAreReadBackAtMostThirty() {
        connected(watchJson())
        val people = listOf(mapOf("name" to " ", "number" to "1"), mapOf("name" to "No number")) +
            (1..31).map { mapOf("name" to "P$it", "number" to "+49 151-$it") }
        // The blank name and the entry without a number are dropped, leaving 31 contacts, of which
        // 30 are read back.
        assertEquals(true, value { watch.pushContactsToWatch(Arguments.fromList(people), it) })
        val back = value { watch.getWatchContacts(it) } as ReadableArray
        assertEquals(30, back.size())
        // Ids count from 0, so id 29 is P30. Its number "+49 151-30" loses its space and hyphen to
        // become "+4915130".
        assertEquals("""{"id":29,"name":"P30","number":"+4915130"}""", json(back.getMap(29)))
    }

    @Test
    fun businessCardIsStoredAndReadBack() {
        connected(watchJson())
        assertEquals("""{"ok":true,"code":0}""", json(value { watch.setBusinessCard(1, "ana@example.org", it) }))
        assertEquals("ana@example.org", value { watch.getBusinessCard(1, it) })
        assertEquals("no card of that type", "", value { watch.getBusinessCard(2, it) })
        // While connected, the probe reports no support.
        assertEquals(false, value { watch.getBusinessCardSupported(it) })
        call { watch.disconnect(it) }
        // Once disconnected, reading the card resolves with null instead of rejecting.
        assertEquals(null, value { watch.getBusinessCard(1, it) })
        assertEquals("a failed probe fails open", true, value { watch.getBusinessCardSupported(it) })
    }

    @Test
    fun dialsAreListedSwitchedAndDeletedById() {
        connected(
            watchJson(
                """"dials":{"max":4,"current":101,"list":[{"dialplateId":101,"dialVersion":1,"blockNumber":0,"isCanDelete":false},
                {"dialplateId":205,"dialVersion":3,"blockNumber":1,"isCanDelete":true}]}""",
            ),
        )
        // currDials counts the list entries, 2 here, rather than echoing current 101. dialplateId
        // and isCanDelete are renamed to id and canDelete.
        assertEquals(
            """{"maxDials":4,"currDials":2,"dials":[{"id":101,"version":1,"blockNumber":0,"canDelete":false},""" +
                """{"id":205,"version":3,"blockNumber":1,"canDelete":true}],"customDials":[]}""",
            json(value { watch.getDialInfo(it) }),
        )
        // An empty string is passed as the second argument both when switching and when deleting
        // by id.
        assertEquals(true, value { watch.setCurrentDial(205, "", it) })
        assertEquals(205, memory().getJSONObject("dials").getInt("current"))
        assertEquals(true, value { watch.deleteDial(205, "", it) })
        assertEquals(1, memory().getJSONObject("dials").getJSONArray("list").length())
    }

    @Test
    fun callBluetoothIsBondedAndUnbonded() {
        connected(watchJson())
        assertEquals(false, value { watch.isCallBluetoothBonded(it) })
        // Bonding and unbonding flip what isCallBluetoothBonded reports.
        assertEquals(true, value { watch.bondCallBluetooth(it) })
        assertEquals(true, value { watch.isCallBluetoothBonded(it) })
        assertEquals(true, value { watch.unbondCallBluetooth(it) })
        assertEquals(false, value { watch.isCallBluetoothBonded(it) })
    }

    @Test
    fun aKnownClassicAddressIsTheOnlyBondThatCounts() {
        val edr = "C4:7C:8D:6A:11:02"
        // The memory flag is set and a classic address is added to the watch's scanned record. A
        // bond to the BLE MAC alone does not count; only a bond to that classic address does.
        connected(watchJson(""""jieli":true""").replace("\"rssi\":-52", "\"rssi\":-52,\"edr\":\"$edr\""))
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice(MAC)))
        assertEquals(false, value { watch.isCallBluetoothBonded(it) })
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice(edr)))
        assertEquals(true, value { watch.isCallBluetoothBonded(it) })
    }
}
