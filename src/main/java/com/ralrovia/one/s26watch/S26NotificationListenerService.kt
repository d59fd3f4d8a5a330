/*
 * Forwards phone notifications to a watch through YCBTClient, mapping each source package to a
 * numeric message type. The system calls onNotificationPosted, which drops the app's own
 * notifications and ongoing or group-summary ones and sends call-category ones through
 * handleCallPosted. For everything else, resolveType, extractText and markSent decide whether
 * forward sends anything. Every switch is read from the PREFS_NAME shared preferences each time a
 * notification is handled. activeCallKeys links a posted call to its later removal, which
 * onNotificationRemoved turns into a TYPE_REJECT_CALL message, and recentlySent holds send
 * timestamps for deduplication.
 */
package com.ralrovia.one.s26watch

import android.app.Notification
import android.content.Context
import android.provider.Telephony
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log
import com.yucheng.ycbtsdk.YCBTClient

/**
 * Forwards phone notifications / incoming calls to the connected S26 watch.
 *
 * Every forwarded item is paired with its YC message type. Per-category
 * switches (calls / sms / WeChat / QQ / email / social / others) are read from
 * shared preferences; social apps share the Social switch.
 */
class S26NotificationListenerService : NotificationListenerService() {

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        sbn ?: return
        val notification = sbn.notification ?: return
        try {
            if (sbn.packageName == packageName) return
            // The master switch defaults to false, so nothing is forwarded until KEY_ENABLED has
            // been written as true.
            if (!prefBool(KEY_ENABLED, false)) return

            // Ringing call: Android flags the call notification with the CALL
            // category; route it to the Call switch (edge-detected below).
            if (notification.category == Notification.CATEGORY_CALL) {
                // This check comes before the ongoing filter below, so a call notification that
                // carries FLAG_ONGOING_EVENT still reaches the call path.
                handleCallPosted(sbn, notification)
                return
            }

            // Ongoing / group-summary noise is never user-facing.
            if (notification.flags and Notification.FLAG_ONGOING_EVENT != 0) return
            if (notification.flags and Notification.FLAG_GROUP_SUMMARY != 0) return

            // A null type means either that the matched category's switch is off or, for unlisted
            // packages, that the Others switch is off.
            val type = resolveType(sbn.packageName) ?: return

            val (title, content) = extractText(notification)
            if (title.isEmpty() && content.isEmpty()) return

            // Same notification re-posts on update/badge; avoid spamming the watch.
            val dedupKey = "${sbn.packageName}|$title|$content"
            if (!markSent(dedupKey)) return

            forward(type, title, content)
        } catch (t: Throwable) {
            Log.w(TAG, "onNotificationPosted failed", t)
        }
    }

    /**
     * Tear-down of a notification. When it belongs to an active call, send
     * TYPE_REJECT_CALL so the watch dismisses its ringing screen.
     */
    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        sbn ?: return
        try {
            // remove returns false for any key that handleCallPosted did not record, so only the
            // removal of a forwarded call produces a reject message; the removed notification's
            // text is sent along with it.
            if (!activeCallKeys.remove(sbn.key)) return
            val (title, content) = extractText(sbn.notification)
            forward(TYPE_REJECT_CALL, title, content)
        } catch (t: Throwable) {
            Log.w(TAG, "onNotificationRemoved failed", t)
        }
    }

    private fun handleCallPosted(
        sbn: StatusBarNotification,
        notification: Notification,
    ) {
        if (!prefBool(KEY_CALLS, true)) return
        val (title, content) = extractText(notification)
        if (title.isEmpty() && content.isEmpty()) return
        // Edge-detect: forward the incoming-call push only once per active call.
        // The key is removed in onNotificationRemoved to drive the
        // call-rejected (hang-up) event.
        if (!activeCallKeys.add(sbn.key)) return
        forward(TYPE_INCOMING_CALL, title, content)
    }

    /**
     * Branches are tried in order and the first matching category wins. When that category's
     * switch is off the result is null rather than falling through to a later category. Others
     * defaults to off, while every other category defaults to on.
     */
    private fun resolveType(pkg: String): Int? = when {
        pkg in WECHAT_PACKAGES -> {
            if (!prefBool(KEY_WECHAT, true)) null else TYPE_WECHAT
        }
        pkg in QQ_PACKAGES -> {
            if (!prefBool(KEY_QQ, true)) null else TYPE_QQ
        }
        isSmsPackage(pkg) -> {
            if (!prefBool(KEY_SMS, true)) null else TYPE_SMS
        }
        pkg in EMAIL_PACKAGES -> {
            if (!prefBool(KEY_EMAIL, true)) null else TYPE_EMAIL
        }
        pkg in SOCIAL_PACKAGES -> {
            // getValue cannot throw here because this branch is only taken for keys in the map;
            // both Skype packages map to 0x0D.
            if (!prefBool(KEY_SOCIAL, true)) null else SOCIAL_PACKAGES.getValue(pkg)
        }
        else -> {
            if (!prefBool(KEY_OTHERS, false)) null else TYPE_OTHERS
        }
    }

    /**
     * Besides the fixed list, the device's current default SMS app also counts as SMS; an
     * exception from that lookup is treated as not SMS.
     */
    private fun isSmsPackage(pkg: String): Boolean {
        if (pkg in SMS_PACKAGES) return true
        return try {
            pkg == Telephony.Sms.getDefaultSmsPackage(this)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * The body prefers EXTRA_TEXT and uses EXTRA_BIG_TEXT only when EXTRA_TEXT is absent. Both
     * parts are trimmed and then cut to MAX_CONTENT_LENGTH, so a 300-character text becomes its
     * first 120 characters.
     */
    private fun extractText(notification: Notification): Pair<String, String> {
        val extras = notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()?.trim().orEmpty()
        val body = extras.getCharSequence(Notification.EXTRA_TEXT)
            ?: extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
        val content = body?.toString()?.trim().orEmpty()
        return title.take(MAX_CONTENT_LENGTH) to content.take(MAX_CONTENT_LENGTH)
    }

    /**
     * Returns true and records the time when the key is new or its last send is at least
     * DEDUP_TTL_MS old. For example, the same text posted 3000 ms after a send gives 3000 < 5000
     * and is dropped, while at 6000 ms it is sent again. The method is synchronized because the
     * map is read and written in one step.
     */
    @Synchronized
    private fun markSent(key: String): Boolean {
        val now = System.currentTimeMillis()
        val last = recentlySent[key]
        if (last != null && now - last < DEDUP_TTL_MS) return false
        // Overwriting an existing key keeps its original insertion position, so a key that is
        // resent often can still be the first one evicted.
        recentlySent[key] = now
        // Bounded map: LinkedHashMap is insertion-ordered, so drop oldest first.
        if (recentlySent.size > DEDUP_MAX_ENTRIES) {
            val iterator = recentlySent.entries.iterator()
            // With one put per call, this loop removes at most one entry, the oldest, when the
            // 65th key arrives.
            while (iterator.hasNext() && recentlySent.size > DEDUP_MAX_ENTRIES) {
                iterator.next()
                iterator.remove()
            }
        }
        return true
    }

    private val recentlySent = LinkedHashMap<String, Long>()
    private val activeCallKeys = HashSet<String>()

    /**
     * Drops the message without notice when isSdkReady reports false or connectState is not 10. A
     * nonzero result code from the send callback is only logged, with no retry.
     */
    private fun forward(type: Int, title: String, content: String) {
        if (!S26WatchModule.isSdkReady()) return
        try {
            if (YCBTClient.connectState() != 10) return
            YCBTClient.appSengMessageToDevice(type, title, content) { code, _, _ ->
                if (code != 0) {
                    Log.w(TAG, "forward type=$type failed code=$code")
                }
            }
        } catch (t: Throwable) {
            Log.w(TAG, "forward type=$type threw", t)
        }
    }

    /**
     * The preferences are looked up on every call, so a changed switch applies to the next
     * notification without restarting the service.
     */
    private fun prefBool(key: String, default: Boolean): Boolean =
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(key, default)

    companion object {
        private const val TAG = "S26NotifyListener"
        // Cap on remembered dedup keys.
        private const val DEDUP_MAX_ENTRIES = 64
        const val PREFS_NAME = "s26_notification_forwarding"
        const val KEY_ENABLED = "enabled"
        const val KEY_CALLS = "calls"
        const val KEY_SMS = "sms"
        const val KEY_WECHAT = "wechat"
        const val KEY_QQ = "qq"
        const val KEY_EMAIL = "email"
        const val KEY_SOCIAL = "social"
        const val KEY_OTHERS = "others"
        // Preference keys of the forwarding switches.
        val CONFIG_KEYS = listOf(
            KEY_ENABLED,
            KEY_CALLS,
            KEY_SMS,
            KEY_WECHAT,
            KEY_QQ,
            KEY_EMAIL,
            KEY_SOCIAL,
            KEY_OTHERS,
        )

        // Message types sent to the watch.
        private const val TYPE_INCOMING_CALL = 0x00
        private const val TYPE_SMS = 0x01
        private const val TYPE_EMAIL = 0x02
        private const val TYPE_OTHERS = 0x03
        private const val TYPE_QQ = 0x04
        private const val TYPE_WECHAT = 0x05
        private const val TYPE_REJECT_CALL = 0x10

        private val WECHAT_PACKAGES = setOf("com.tencent.mm")
        private val QQ_PACKAGES = setOf("com.tencent.mobileqq", "com.tencent.tim")
        private val SMS_PACKAGES = setOf(
            "com.google.android.apps.messaging",
            "com.android.mms",
            "com.samsung.android.messaging",
        )
        private val EMAIL_PACKAGES = setOf(
            "com.google.android.gm",
            "com.microsoft.office.outlook",
            "com.android.email",
            "com.netease.mobimail",
            "com.tencent.androidqqmail",
        )

        /** Social apps, gated by the Social switch, with their message types. */
        private val SOCIAL_PACKAGES = mapOf(
            "com.sina.weibo" to 0x06,
            "com.twitter.android" to 0x07,
            "com.facebook.katana" to 0x08,
            "com.facebook.orca" to 0x09,
            "com.whatsapp" to 0x0A,
            "com.linkedin.android" to 0x0B,
            "com.instagram.android" to 0x0C,
            "com.skype.raider" to 0x0D,
            "com.skype.m2" to 0x0D,
            "jp.naver.line.android" to 0x0E,
            "com.snapchat.android" to 0x0F,
        )

        private const val MAX_CONTENT_LENGTH = 120
        // Window during which an identical package, title and content combination is not sent
        // again.
        private const val DEDUP_TTL_MS = 5_000L
    }
}
