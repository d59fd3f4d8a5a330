/*
 * Exercises S26WatchModule against a simulated JieLi watch whose state is the JSON given to
 * watchJson. The tests cover alarms, watch faces, face installs served over a local HTTP server,
 * and firmware upgrades. Each test reads results from the Promise passed to a watch method, and
 * reads download progress from events polled with until, which advances the main looper in 50 ms
 * steps. Timeouts are checked by running the looper to just before a deadline and then to the
 * deadline itself. Servers and the OTA flag are reset after each test.
 */
package com.ralrovia.one.s26watch

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.ralrovia.one.MainActivity
import com.sun.net.httpserver.HttpServer
import com.yucheng.ycbtsdk.WatchMemory
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JieLiAndTransfersTest : WatchTest() {
    /**
     * Alarm indexes 0, 1, 2 and 4 are taken, leaving 3 free. Two faces fill two of three slots,
     * and only packs whose version is W7 match.
     */
    private val jieLi = watchJson(
        """"jieli":true,"jlAlarms":[{"index":0,"hour":7,"min":30,"repeatMode":31,"open":true},{"index":1,"hour":8,"min":0},
        {"index":2,"hour":9,"min":0},{"index":4,"hour":10,"min":0}],"dials":{"max":3,"list":[{"dialplateId":11,"dialVersion":1},
        {"dialplateId":12,"dialVersion":2}],"files":["/watch1","/watch2"],"currentFile":"/watch1","matchVersions":["W7"]}""",
    )
    private val servers = mutableListOf<HttpServer>()

    @After
    fun stop() {
        servers.forEach { it.stop(0) }
        // otaInProgress is reached through the class, not an instance, so a value left set would
        // carry into the next test.
        S26WatchModule.otaInProgress = false
    }

    /** Serves these files on 127.0.0.1 (404 for any other path); returns the base URL. */
    private fun serve(files: Map<String, ByteArray>): String {
        // Port 0 lets the system pick a free port, read back from server.address for the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = files[ex.requestURI.path.drop(1)]
            // For HttpServer a length of -1 means no body, which covers 404s and empty files.
            ex.sendResponseHeaders(if (body == null) 404 else 200, if (body == null || body.isEmpty()) -1 else body.size.toLong())
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        servers += server.apply { start() }
        return "http://127.0.0.1:${server.address.port}/"
    }

    /** A JieLi face pack: a 32-byte header, one directory item (data offset, size, name) and that item, a json. */
    private fun pack(resource: String, version: String): ByteArray {
        val json = """{"version_id":"$version"}""".toByteArray()
        // The item's data offset 64 goes at byte 36 and its size at byte 40, the name at 48 and
        // the json at 64. pack("watch5", "W7") gives watch5.json and 19 json bytes, 83 bytes in
        // all.
        val buf = ByteBuffer.allocate(64 + json.size).order(ByteOrder.LITTLE_ENDIAN).putInt(36, 64).putInt(40, json.size)
        buf.position(48)
        buf.put("$resource.json".toByteArray()).position(64)
        return buf.put(json).array()
    }

    private fun files() = WatchMemory.list(memory().getJSONObject("dials").getJSONArray("files"))

    private fun same(expected: String, actual: Any?) =
        assertEquals(WatchMemory.map(JSONObject(expected)), WatchMemory.map(JSONObject(json(actual))))

    /** The event's steps so far, "phase progress [message]" each (copied: downloads report from their own thread). */
    private fun steps(event: String) = ArrayList(events).filter { it.first == event }.map {
        val m = (it.second as ReadableMap).toHashMap()
        listOfNotNull(m["phase"], m["progress"], m["message"]).joinToString(" ")
    }

    /** Runs the main looper until the event's last phase is one of [ends]. */
    private fun until(event: String, vararg ends: String): List<String> {
        val deadline = System.currentTimeMillis() + 10_000
        // With no event yet the last step is null, which is not in ends, so waiting continues.
        while (steps(event).lastOrNull()?.substringBefore(' ') !in ends) {
            // Fails after 10 s of wall time and shows the steps seen so far.
            check(System.currentTimeMillis() < deadline) { "no end: ${steps(event)}" }
            Thread.sleep(5)
            // Looper time advances between sleeps so progress posted from the download thread is
            // delivered.
            run(50)
        }
        return steps(event)
    }

    /**
     * id and version default to 0 for JieLi packs, which are installed under their resource name
     * instead.
     */
    private fun install(url: String, fileName: String, id: Int = 0, version: Int = 0, p: Promise = Result()) =
        watch.installDialFromUrl(url, fileName, id, version, p)

    @Test
    fun jieLiAlarmsAreReadByEventTakeAFreeSlotAndAreFoundByTime() {
        connected(jieLi)
        // An open alarm reports repeat with bit 7 set, so repeatMode 31 becomes 0x9F = 159. Alarms
        // without open report 0.
        same(
            """{"supportedCount":5,"alarms":[{"hour":7,"minute":30,"type":7,"repeat":159,"delayMinutes":0},
            {"hour":8,"minute":0,"type":7,"repeat":0,"delayMinutes":0},{"hour":9,"minute":0,"type":7,"repeat":0,"delayMinutes":0},
            {"hour":10,"minute":0,"type":7,"repeat":0,"delayMinutes":0}]}""",
            value { watch.getAlarms(it) },
        )
        // Repeat 0x81 is split into repeatMode 1 and open true. The alarm takes the free index 3
        // and is appended at list position 4.
        assertEquals(true, value { watch.addAlarm(2, 6, 45, 0x81, 10, it) })
        assertEquals("""{"index":3,"hour":6,"min":45,"name":"运动","bellName":"","repeatMode":1,"open":true}""",
            memory().getJSONArray("jlAlarms").getJSONObject(4).toString())
        // All five supported indexes are now in use, so another add fails.
        assertEquals(false, value { watch.addAlarm(0, 5, 0, 0, 0, it) })
        // 0x1F lacks bit 7, so the moved alarm is stored with repeatMode 31 and open false.
        assertEquals(true, value { watch.modifyAlarm(7, 30, 0, 7, 45, 0x1F, 0, it) })
        assertEquals("""{"index":0,"hour":7,"min":45,"name":"起床","bellName":"","repeatMode":31,"open":false}""",
            memory().getJSONArray("jlAlarms").getJSONObject(0).toString())
        assertEquals(true, value { watch.deleteAlarm(7, 45, it) })
        assertEquals(false, value { watch.deleteAlarm(7, 45, it) })
        // Deleting the 7:45 alarm removed list position 0 and left the other entries in order.
        assertEquals(listOf(1, 2, 4, 3), (0 until 4).map { memory().getJSONArray("jlAlarms").getJSONObject(it).getInt("index") })
        // With readAlarmList unanswered, the promise stays pending until 8000 ms and then resolves
        // with null.
        memory().put("noAnswer", JSONArray().put("readAlarmList"))
        val read = Result().apply { value = "pending" }
        watch.getAlarms(read)
        run(7_999)
        assertEquals("pending", read.value)
        run(1)
        assertNull(read.value)
    }

    @Test
    fun jieLiDialsMergeTheWatchFilesAndSwitchAndDeleteByName() {
        connected(jieLi)
        same(
            """{"maxDials":3,"currDials":2,"currentFileName":"/watch1","customDials":[],"dials":[
            {"id":11,"version":1,"blockNumber":0,"canDelete":true,"fileName":"/watch1"},
            {"id":12,"version":2,"blockNumber":0,"canDelete":true,"fileName":"/watch2"}]}""",
            value { watch.getDialInfo(it) },
        )
        // The name matches the stored /watch2 without its leading slash.
        assertEquals(true, value { watch.setCurrentDial(12, "watch2", it) })
        assertEquals("/watch2", memory().getJSONObject("dials").getString("currentFile"))
        // No ACK: the face is read back after the switch timeout.
        memory().put("noAnswer", JSONArray().put("jlWatchDialSetCurrent"))
        // An upper-case name under another directory is still accepted once the face is read back
        // at 3000 ms.
        val switched = call { watch.setCurrentDial(11, "/dials/WATCH1", it) }
        run(2_999)
        assertNull(switched.value)
        run(1)
        assertEquals(true, switched.value)
        // A name with no matching file resolves false at the same 3000 ms timeout.
        val missing = call { watch.setCurrentDial(13, "watch9", it) }
        run(3_000)
        assertEquals(false, missing.value)
        assertEquals(true, value { watch.deleteDial(12, "watch2", it) })
        assertEquals(listOf("/watch1"), files())
    }

    @Test
    fun jieLiDialPackInstallsUnderItsResourceNameUntilTheWatchIsFull() {
        connected(jieLi)
        val base = serve(mapOf("face.bin" to pack("watch5", "W7"), "new.bin" to pack("watch8", "W7"), "old.bin" to pack("watch6", "W1")))
        // W1 is not in matchVersions, so the install fails before any transfer.
        install(base + "old.bin", "old.bin")
        assertEquals("error 0 ERR_VERSION_NOT_MATCH", until("S26Watch_onDialProgress", "error").last())
        events.clear()
        assertEquals(true, value { install(base + "face.bin", "face.bin", p = it) })
        // The transfer reports 0 first and then every 25%, so "transferring 0" appears twice.
        assertEquals(
            listOf("downloading 0", "downloading 100", "transferring 0") + (0..100 step 25).map { "transferring $it" } +
                "completed 100",
            until("S26Watch_onDialProgress", "completed"),
        )
        // The pack is stored as /watch5, its resource name, not as face.bin.
        assertEquals(listOf("/watch1", "/watch2", "/watch5"), files())
        events.clear()
        install(base + "new.bin", "new.bin")
        // Three files now fill the three slots.
        assertEquals("slotsFull 0 ERR_SPACE_TO_UPDATE", until("S26Watch_onDialProgress", "slotsFull").last())
    }

    @Test
    fun dialInstallsByIdAndVersionOnOtherWatches() {
        // A non-JieLi watch with one slot takes the raw file and records it by the id and version
        // given.
        connected(watchJson(""""dials":{"max":1,"list":[]}"""))
        val base = serve(mapOf("d.bin" to ByteArray(40) { it.toByte() }))
        install(base + "d.bin", "d.bin", 77, 3)
        assertEquals("completed 100", until("S26Watch_onDialProgress", "completed").last())
        same("""{"l":[{"dialplateId":77,"dialVersion":3,"blockNumber":0,"isCanDelete":true}]}""",
            JSONObject().put("l", memory().getJSONObject("dials").getJSONArray("list")))
        events.clear()
        install(base + "d.bin", "d.bin", 78, 1)
        // The single slot is taken, so the second install reports slotsFull with code 2.
        assertEquals("slotsFull 0 code 2", until("S26Watch_onDialProgress", "slotsFull").last())
    }

    @Test
    fun dialInstallEndsOnAbortOnAStallAndOnAnHttpError() {
        connected(jieLi)
        val base = serve(mapOf("face.bin" to pack("watch5", "W7")))
        install(base + "face.bin", "face.bin")
        assertEquals(true, value { watch.abortDialInstall(it) })
        // Aborted right after starting; no face is added.
        assertEquals("aborted 0", until("S26Watch_onDialProgress", "aborted").last())
        assertEquals(2, files().size)
        events.clear()
        memory().put("noAnswer", JSONArray().put("jlWatchDialDownload"))
        install(base + "face.bin", "face.bin")
        until("S26Watch_onDialProgress", "transferring")
        // With the download step unanswered, five minutes of looper time end the install with a
        // timeout.
        run(5 * 60_000L)
        assertEquals("error 0 timeout", steps("S26Watch_onDialProgress").last())
        events.clear()
        install(base + "gone.bin", "gone.bin")
        // A path the server lacks ends with its 404.
        assertEquals("error 0 download failed: HTTP 404", until("S26Watch_onDialProgress", "error").last())
    }

    @Test
    fun firmwareUpgradeFollowsTheWatchStepsAndKeepsOthersOut() {
        connected(jieLi)
        // An upgrade needs a started activity; the next test shows NO_ACTIVITY without one.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val base = serve(mapOf("s26_dfu_2.0.bin" to ByteArray(64) { it.toByte() }))
        val start = { p: Promise -> watch.startOta(base + "s26_dfu_2.0.bin", "s26_dfu_2.0.bin", p) }
        assertEquals(true, value(start))
        assertEquals(true, value { watch.isOtaInProgress(it) })
        // While an upgrade runs, a second start and a face install are both refused.
        assertEquals("OTA_BUSY", call(start).code)
        assertEquals("DIAL_BUSY", call { install(base + "face.bin", "face.bin", p = it) }.code)
        // Three reconnecting steps follow the transfer, before finalizing.
        assertEquals(
            listOf("downloading 0", "downloading 100", "transferring 0") + (0..100 step 25).map { "transferring $it" } +
                List(3) { "reconnecting 0" } + "finalizing 100" + "completed 100",
            until("S26Watch_onOtaProgress", "completed"),
        )
        // The watch now records the new firmware, so starting again ends as upToDate.
        assertEquals("s26_fw_2.0.bin", memory().getString("firmwareFile"))
        assertEquals(false, value { watch.isOtaInProgress(it) })
        events.clear()
        value(start)
        assertEquals("upToDate 0", until("S26Watch_onOtaProgress", "upToDate").last())
    }

    @Test
    fun firmwareUpgradeNeedsAWatchAndAnActivityAndCanBeAborted() {
        start(jieLi)
        // Refused before anything is fetched, since no watch is connected.
        assertEquals("NOT_CONNECTED", call { watch.startOta("http://127.0.0.1:9/fw.bin", "fw.bin", it) }.code)
        call { watch.connect(MAC, it) }
        run(1000)
        val base = serve(mapOf("fw.bin" to ByteArray(64), "empty.bin" to ByteArray(0)))
        watch.startOta(base + "fw.bin", "fw.bin", Result())
        assertEquals("error 0 NO_ACTIVITY", until("S26Watch_onOtaProgress", "error").last())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        events.clear()
        watch.startOta(base + "empty.bin", "empty.bin", Result())
        // A zero-length firmware body ends the upgrade with an error.
        assertEquals("error 0 firmware file missing or empty", until("S26Watch_onOtaProgress", "error").last())
        events.clear()
        watch.startOta(base + "fw.bin", "fw.bin", Result())
        assertEquals(true, value { watch.abortOta(it) })
        // Waits up to 5 s for the download thread, then lets the looper deliver the abort.
        S26WatchModule.otaDownloadThread?.join(5_000)
        run(3_000)
        assertEquals("aborted 0", steps("S26Watch_onOtaProgress").last())
        assertEquals(false, value { watch.isOtaInProgress(it) })
        // An aborted upgrade records no firmware file.
        assertEquals(false, memory().has("firmwareFile"))
    }
}
