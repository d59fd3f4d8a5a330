/*
 * Robolectric tests of the watch module's live features: realtime heart-rate sessions, sport,
 * camera and dial messages, live and stored ECG with its diagnosis, and the find-phone ring. Each
 * test builds the watch memory as JSON with watchJson. In that memory, timed entries made by event
 * and events play the watch's own messages, and ecg builds spike waveforms. The test then
 * connects, steps the clock with run, and compares the emitted events, read through seen or named,
 * with an exact ordered list. Diagnoses are checked by asking AITools for its own answer on the
 * samples it holds and comparing that with what the module resolves.
 */
package com.ralrovia.one.s26watch

import android.content.Context
import android.media.AudioManager
import android.os.Vibrator
import android.provider.Settings
import com.yucheng.ycbtsdk.AITools
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource

/**
 * Fixed epoch-millisecond time that the dated records in this file start from.
 */
private const val T = 1717200000000L

/** What the watch sends by itself, [delay] ms after it connects (the connect takes 500 ms, the test starts at 1000). */
private fun event(delay: Int, kind: String, body: String) = """{"delay":$delay,"$kind":$body}"""

/**
 * The leading quote opens the "events" key, so the result is a member rather than a whole object
 * and goes inside watchJson alongside other members.
 */
private fun events(vararg e: String) = """"events":[${e.joinToString(",")}]"""

/** An ECG at 100 Hz: a spike for each R peak, the RR intervals in samples. */
private fun ecg(vararg rr: Int): String {
    // Ten zero samples pad each end around the beats. For ecg(78, 82, 78, 82, 78) the array is 10
    // + 398 + 10 = 418 samples long, with spikes at 10, 88, 170, 248, 330 and 408, so the last
    // spike still falls before the trailing padding ends.
    val x = IntArray(10 + rr.sum() + 10)
    var at = 10
    x[at] = 900
    for (r in rr) { at += r; x[at] = 900 }
    return x.joinToString(",", "[", "]")
}

@RunWith(RobolectricTestRunner::class)
class LiveAndEcgTest : WatchTest() {

    /** The events of these names, in order, as "name json" without the name's prefix. */
    private fun seen(vararg names: String) =
        events.filter { it.first.removePrefix("S26Watch_on") in names }.map { "${it.first.removePrefix("S26Watch_on")} ${json(it.second)}" }

    /**
     * The current heart-rate session state as JSON text, used to check active and source between
     * steps of the clock.
     */
    private fun session() = json(value { watch.getHeartRateSessionState(it) })

    /** The AITools stand-in's answer for the samples it holds now, under the keys the module resolves. */
    private fun standInDiagnosis(): JSONObject {
        // The result arrives through a callback, so run(0) lets it be delivered before the bean is
        // read. The keys built here mirror the JSON that getEcgDiagnosis and a fetched recording
        // are compared with as text, so key order counts too.
        var bean: AITools.DiagnosisBean? = null
        AITools.getInstance().getAIDiagnosisResult { bean = it }
        run(0)
        return JSONObject().put("heart", bean!!.heart.toInt()).put("qrsType", bean!!.qrstype)
            .put("isAfib", bean!!.is_atrial_fibrillation).put("hrv", AITools.getInstance().hrv)
            .put("heartRri", AITools.getInstance().heart)
    }

    @Test
    fun liveHeartRateRunsASessionThatEndsWhenQuietOrOnAResult() {
        // The watch's own heart readings: 72 opens a session, and 20 is reported as no signal
        // rather than as a bpm. After a quiet gap, 210 opens a new session that a measurement
        // result of 1 closes.
        connected(watchJson(events(
            event(1000, "realData", """{"dataType":1537,"heartValue":72}"""),
            event(2000, "realData", """{"dataType":1537,"heartValue":20}"""),
            event(10000, "realData", """{"dataType":1537,"heartValue":210}"""),
            event(11000, "deviceToApp", """{"dataType":1038,"measureType":0,"result":1}"""),
        )))
        run(1000)
        assertEquals("""{"active":true,"source":"watch"}""", session())
        // The second session only begins with the reading at 10000, so nothing in between keeps
        // the first one active.
        run(6500)
        assertEquals("""{"active":false}""", session())
        run(4000)
        val mac = """"mac":"$MAC""""
        // Each session reports active true and then false. Only the result message produces
        // HeartRateMeasurementResult, and the reading of 20 yields no HeartRateRealtime. The mac
        // is appended to every one of these payloads.
        assertEquals(listOf(
            """HeartRateSessionChanged {"active":true,"source":"watch",$mac}""",
            """HeartRateRealtime {"bpm":72,"source":"watch",$mac}""",
            """HeartRateNoSignal {"source":"watch",$mac}""",
            """HeartRateSessionChanged {"active":false,$mac}""",
            """HeartRateSessionChanged {"active":true,"source":"watch",$mac}""",
            """HeartRateRealtime {"bpm":210,"source":"watch",$mac}""",
            """HeartRateMeasurementResult {"result":"success",$mac}""",
            """HeartRateSessionChanged {"active":false,$mac}""",
        ), seen("HeartRateSessionChanged", "HeartRateRealtime", "HeartRateNoSignal", "HeartRateMeasurementResult"))
    }

    @Test
    fun sportCameraDialAndTheWatchsOwnMeasurementsBecomeEvents() {
        // Five messages land at the same delay and are expected in the order listed. The last two
        // carry no fields, so their events have null payloads.
        connected(watchJson(events(
            event(1000, "realData", """{"dataType":1549,"heartRate":120,"sportsRealSteps":300,"sportsRealCalories":20,
                |"sportsRealDistance":250,"recordTime":600}""".trimMargin()),
            event(1000, "deviceToApp", """{"dataType":1027,"data":1}"""),
            event(1000, "deviceToApp", """{"dataType":1037,"datas":[1,2,0,0]}"""),
            event(1000, "deviceToApp", """{"dataType":1035}"""),
            event(1000, "deviceToApp", """{"dataType":1040}"""),
        )))
        run(1000)
        // The dial id is the first two bytes of datas read low byte first: 1 + 2 × 256 = 513.
        assertEquals(listOf(
            """SportData {"heartRate":120,"steps":300,"calories":20,"distance":250,"recordTime":600}""",
            """CameraControl {"action":1}""",
            """DialChanged {"dialId":513}""",
            "WatchEcgEnded null",
            "WatchBpMeasured null",
        ), seen("SportData", "CameraControl", "DialChanged", "WatchEcgEnded", "WatchBpMeasured"))
    }

    @Test
    fun liveEcgStreamsWaveformMetricsAndContactAndIsDiagnosedFromItsSamples() {
        // At 100 Hz, intervals of 78 and 82 samples are 780 ms and 820 ms, close to the expected
        // rr of 800 ms. 60000 / 800 = 75 gives the expected heart of 75. sbp and dbp are copied
        // from the memory into the combined metrics.
        connected(watchJson(""""ecg":{"sampleRate":100,"sbp":118,"dbp":76,"contact":{"EcgStatus":1,"PPGStatus":0},
            |"samples":${ecg(78, 82, 78, 82, 78)}}""".trimMargin()))
        assertEquals(true, value { watch.startEcgMeasurement(it) })
        // While a live ECG runs, fetching a stored recording is refused with ECG_BUSY.
        assertEquals("ECG_BUSY", call { watch.fetchEcgHistoryRecording(1, it) }.code)
        run(2200)
        // The first waveform event carries samples 0 to 19, which include the first spike that ecg
        // placed at index 10.
        val waves = named("S26Watch_onEcgWaveform")
        assertEquals(10, waves.size)
        assertEquals("""{"samples":[0,0,0,0,0,0,0,0,0,0,900,0,0,0,0,0,0,0,0,0]}""", waves[0])
        // Contact status turns the memory's EcgStatus and PPGStatus into lower-camel keys. Metrics
        // arrive as separate partial updates before the combined heart, pressure and hrv one.
        assertEquals(listOf(
            """EcgContactStatus {"ecgStatus":1,"ppgStatus":0}""",
            """EcgMetrics {"hrv":40}""",
            """EcgMetrics {"rr":800}""",
            """EcgMetrics {"heart":75,"sbp":118,"dbp":76,"hrv":40}""",
        ), seen("EcgContactStatus", "EcgMetrics"))
        // The module's diagnosis must equal AITools' answer on the samples it now holds, so the
        // live samples have to have been handed to AITools during the stream.
        assertEquals(standInDiagnosis().toString(), json(value { watch.getEcgDiagnosis(it) }))
        assertEquals(true, value { watch.stopEcgMeasurement(it) })
    }

    @Test
    fun ecgHistoryListsDatedRecordingsAndFetchesOneDecodedWithItsDiagnosis() {
        connected(watchJson(""""ecg":{"records":[
            |{"collectSN":1,"collectStartTime":$T,"samplingRate":100,"collectDigits":16,"samples":${ecg(60, 100, 70, 110, 65)}},
            |{"collectSN":2,"samplingRate":100,"samples":${ecg(80, 80, 80, 80)}},{"collectStartTime":$T,"samples":[0]}]}""".trimMargin()))
        // Only the first record has both collectSN and collectStartTime, and it alone is listed.
        // Its totalBytes of 850 is two bytes for each of its 10 + 405 + 10 = 425 samples.
        assertEquals("""[{"index":1,"startTime":$T,"sampleRate":100,"totalBytes":850,"digits":16}]""",
            json(value { watch.listEcgHistory(it) }))
        // Waits at most 100 rounds, each of 200 ms of watch time plus 20 ms of real time, then
        // parses whatever value the promise resolved with.
        fun fetch(index: Int): JSONObject {
            val fetched = call { watch.fetchEcgHistoryRecording(index, it) }
            // The watch sends the bytes in 200 ms; they are decoded on the module's worker thread.
            for (i in 0 until 100) if (fetched.value == null) { run(200); Thread.sleep(20) }
            return JSONObject(json(fetched.value))
        }
        val recording = fetch(1)
        // The decoded recording keeps all 425 samples, but the spike at index 10 comes back as 300
        // rather than the 900 stored.
        assertEquals(425, recording.getJSONArray("samples").length())
        assertEquals(300, recording.getJSONArray("samples").getInt(10))
        // With its samples removed, the recording is just the diagnosis, so it must equal AITools'
        // answer on those samples.
        recording.remove("samples")
        assertEquals(standInDiagnosis().toString(), recording.toString())
        // A regular rhythm: the stand-in's HRV is 0, and the module leaves it out.
        val regular = fetch(2).apply { remove("samples") }
        val expected = standInDiagnosis()
        assertEquals(0, expected.remove("hrv"))
        assertEquals(expected.toString(), regular.toString())
        // Index 9 matches no stored record, so the fetch rejects.
        assertEquals("ECG_HISTORY_FETCH_FAILED", call { watch.fetchEcgHistoryRecording(9, it) }.code)
    }

    @Test
    fun findPhoneRingsAndVibratesUntilStoppedByTheWatchTheAppOrItsTimer() {
        // The watch asks to ring at 1000, 3000 and 5000 and to stop at 2000, and each check below
        // comes one clock step after one of these.
        connected(watchJson(events(
            event(1000, "deviceToApp", """{"dataType":1024,"data":1}"""),
            event(2000, "deviceToApp", """{"dataType":1024,"data":0}"""),
            event(3000, "deviceToApp", """{"dataType":1024,"data":1}"""),
            event(5000, "deviceToApp", """{"dataType":1024,"data":1}"""),
        )))
        val app = RuntimeEnvironment.getApplication()
        // The phone's default ringtone, 30 s long, and its alarm volume up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), MediaInfo(30_000, 0))
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0)
        // Vibration is read from Robolectric's Vibrator shadow, and sound from the module's
        // findPhoneRingtone player.
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // Reports player and vibrator together, so each check asserts that both start or both
        // stop.
        fun ringing() = "${watch.findPhoneRingtone?.isPlaying == true} ${vibrator.isVibrating}"
        run(1000)
        assertEquals("true true", ringing())
        run(1000)
        assertEquals("false false", ringing())
        run(1000)
        assertEquals("true true", ringing())
        // The app's stop ends sound and vibration at once.
        assertEquals(true, value { watch.stopFindPhoneRing(it) })
        assertEquals("false false", ringing())
        // The watch rings again at 5.5 s, and nothing stops it for 30 s.
        run(31_000)
        assertEquals("true true", ringing())
        run(1000)
        assertEquals("false false", ringing())
        // Four watch messages give exactly four FindPhone events, so neither the app's stop nor
        // the timer's stop emits one.
        assertEquals(listOf("ring", "stop", "ring", "ring"), named("S26Watch_onFindPhone").map { JSONObject(it).getString("action") })
    }
}
