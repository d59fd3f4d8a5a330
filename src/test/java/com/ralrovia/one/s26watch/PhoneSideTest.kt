/*
 * Robolectric tests of the phone side: forwarding posted notifications and ringing calls to the
 * watch, storing the forwarding config, checking notification access and reading phone contacts.
 * PhoneHost plays the phone by posting and removing notifications, granting permissions and adding
 * contacts. The watch memory records what it receives under "messages", and sent drains that list
 * after each step. Forwarding follows the config set through setNotificationForwardingConfig, and
 * phone() starts or connects the module before it builds the host.
 */
package com.ralrovia.one.s26watch

import android.Manifest
import android.content.Context
import android.provider.Settings
import com.facebook.react.bridge.ReadableArray
import com.ralrovia.one.PhoneHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneSideTest : WatchTest() {
    private lateinit var phone: PhoneHost

    /**
     * With connect false the module is only started, leaving initialize and connect for the test
     * to call.
     */
    private fun phone(memory: String = watchJson(), connect: Boolean = true) {
        if (connect) connected(memory) else start(memory)
        phone = PhoneHost()
    }

    private fun config(json: String) = call { watch.setNotificationForwardingConfig(json, it) }

    /** What reached the watch as (type, title, content), and forgets it. */
    private fun sent(): List<String> {
        // run(0) lets queued sends finish first. Each message becomes "type title content", and
        // removing "messages" afterwards means each call returns only what arrived since the
        // previous one.
        run(0)
        val messages = memory().optJSONArray("messages") ?: return emptyList()
        val out = (0 until messages.length()).map { messages.getJSONObject(it) }
            .map { "${it.getInt("type")} ${it.getString("title")} ${it.getString("content")}" }
        memory().remove("messages")
        return out
    }

    @Test
    fun postedNotificationsReachTheWatchWithTheirPackagesTypeAndSwitch() {
        phone()
        // This is posted before forwarding is enabled, so nothing is expected.
        phone.notify("com.tencent.mm", "Ana", "before the master switch")
        assertEquals(emptyList<String>(), sent())
        config("""{"enabled":true}""")
        phone.notify("com.tencent.mm", "Ana", "hi")
        phone.notify("com.tencent.mobileqq", "Bo", "yo")
        phone.notify("com.android.mms", "555", "code 1234")
        phone.notify("com.google.android.gm", "Boss", "report")
        phone.notify("com.whatsapp", "Cy", "lunch")
        phone.notify("org.example.game", "Game", "others off")
        // Each known package maps to its own type number. The unknown package is dropped while
        // "others" is off.
        assertEquals(listOf("5 Ana hi", "4 Bo yo", "1 555 code 1234", "2 Boss report", "10 Cy lunch"), sent())
        // This config leaves out enabled, yet the next post is still sent, so each call updates
        // only the keys it lists and keeps the rest.
        config("""{"others":true,"wechat":false}""")
        phone.notify("org.example.game", "Game", "others on")
        phone.notify("com.tencent.mm", "Ana", "wechat off")
        assertEquals(listOf("3 Game others on"), sent())
    }

    @Test
    fun ongoingSummaryOwnAndRepeatedNotificationsAreSkipped() {
        phone()
        config("""{"enabled":true,"others":true}""")
        phone.notify("org.example.music", "Song", "playing") { it.setOngoing(true) }
        phone.notify("org.example.chat", "3 chats", "summary") { it.setGroup("g").setGroupSummary(true) }
        phone.notify(RuntimeEnvironment.getApplication().packageName, "Watch", "synced")
        phone.notify("org.example.chat", "Ana", "same")
        phone.notify("org.example.chat", "Ana", "same")
        phone.notify("org.example.mail", "Ana", "same")
        // Ongoing, group-summary and the app's own notifications are skipped. A repeat from the
        // same package with the same title and text is dropped, while the same text from another
        // package still goes through.
        assertEquals(listOf("3 Ana same", "3 Ana same"), sent())
    }

    @Test
    fun nothingIsSentUntilTheSdkIsInitializedAndTheWatchConnected() {
        phone(connect = false)
        config("""{"enabled":true}""")
        // Posts made before initialize and before connect are dropped rather than queued, so only
        // the one made after connecting arrives.
        phone.notify("com.tencent.mm", "Ana", "one")
        call { watch.initialize(it) }
        phone.notify("com.tencent.mm", "Ana", "two")
        call { watch.connect(MAC, it) }
        run(1000)
        phone.notify("com.tencent.mm", "Ana", "three")
        assertEquals(listOf("5 Ana three"), sent())
    }

    @Test
    fun aRingingCallIsSentOnceAndItsRemovalAsARejectedCall() {
        phone()
        config("""{"enabled":true}""")
        phone.notify("com.android.dialer", "Mum", "Incoming call", call = true)
        phone.notify("com.android.dialer", "Mum", "Incoming call", call = true)
        phone.notifyRemoved("com.android.dialer")
        phone.notifyRemoved("com.android.dialer")
        // The second ringing post sends nothing more. The first removal sends type 16 once, and
        // the second removal sends nothing.
        assertEquals(listOf("0 Mum Incoming call", "16 Mum Incoming call"), sent())
    }

    @Test
    fun forwardingConfigStoresTheListedBooleansOrNothing() {
        phone()
        val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(S26NotificationListenerService.PREFS_NAME, Context.MODE_PRIVATE)
        // Unknown keys such as volume are ignored, so only enabled and sms are stored.
        assertEquals(true, config("""{"enabled":true,"sms":false,"volume":true}""").value)
        assertEquals(mapOf("enabled" to true, "sms" to false), prefs.all)
        // A non-boolean value rejects the whole config, so the valid qq entry is not stored either
        // and the stored map stays as it was.
        assertEquals("NOTIFY_CONFIG_ERROR", config("""{"qq":false,"enabled":"maybe"}""").code)
        assertEquals(mapOf("enabled" to true, "sms" to false), prefs.all)
    }

    @Test
    fun notificationAccessIsReadFromTheSettingsAndOpensTheirScreen() {
        phone()
        // Access starts off and then follows the host's notificationAccess setting.
        assertEquals(false, value { watch.isNotificationAccessGranted(it) })
        phone.notificationAccess(true)
        assertEquals(true, value { watch.isNotificationAccessGranted(it) })
        assertEquals(true, value { watch.openNotificationAccessSettings(it) })
        assertEquals(
            Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action,
        )
    }

    @Test
    fun phoneContactsNeedThePermissionAndDropRepeats() {
        phone()
        // Without READ_CONTACTS the call rejects with CONTACTS_PERMISSION.
        assertEquals("CONTACTS_PERMISSION", call { watch.getPhoneContacts(it) }.code)
        phone.grant(Manifest.permission.READ_CONTACTS)
        phone.contact("Bo", "555-0101")
        phone.contact("Ana", "+1 555 0100")
        phone.contact("Ana", "+15550100")
        phone.contact("Ana", "555 0199")
        val result = Result()
        watch.getPhoneContacts(result)
        // The contacts resolve from another thread, so this waits up to 100 times 20 ms of real
        // time.
        for (i in 0 until 100) if (result.value == null) Thread.sleep(20)
        val contacts = (result.value as ReadableArray).toArrayList().map { it as Map<*, *> }
        // The result is sorted by name. "+1 555 0100" and "+15550100" count as one number, and the
        // first one added is kept, while "555 0199" is a different number and stays.
        assertEquals(listOf("Ana +1 555 0100", "Ana 555 0199", "Bo 555-0101"), contacts.map { "${it["name"]} ${it["number"]}" })
    }
}
