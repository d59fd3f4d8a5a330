package com.ralrovia.one

import android.app.Notification
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Process
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.Settings
import android.service.notification.StatusBarNotification
import com.ralrovia.one.s26watch.S26NotificationListenerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
  * The phone's side of the console (and of the tests): what Android does for the app's notification listener, its
  * permissions and the contacts it reads, under Robolectric.
  */
class PhoneHost {
    private val app = RuntimeEnvironment.getApplication()
    private val contacts by lazy { Robolectric.setupContentProvider(ContactsRows::class.java, ContactsContract.AUTHORITY) }
    private val posted = HashMap<String, StatusBarNotification>()

    /** The listener service, created once by the system as it binds it. */
    private val listener: S26NotificationListenerService by lazy {
        Robolectric.buildService(S26NotificationListenerService::class.java).create().get()
    }

    fun grant(permission: String) = shadowOf(app).grantPermissions(permission)

    fun contact(name: String, number: String) {
        contacts.rows += name to number
    }

    /**
      * [pkg] posting its notification (one id per package, so a re-post updates it), handed to the listener as the
      * system does; a ringing call is an ongoing notification of the call category.
      */
    fun notify(pkg: String, title: String, text: String, call: Boolean = false, more: (Notification.Builder) -> Unit = {}) {
        val builder = Notification.Builder(app, "default").setContentTitle(title).setContentText(text)
        if (call) builder.setCategory(Notification.CATEGORY_CALL).setOngoing(true)
        more(builder)
        val sbn = StatusBarNotification(pkg, pkg, 1, null, 0, 0, builder.build(), Process.myUserHandle(), null,
            System.currentTimeMillis())
        posted[pkg] = sbn
        listener.onNotificationPosted(sbn)
    }

    /** [pkg]'s notification going away (cancelled, or the call ended). */
    fun notifyRemoved(pkg: String) {
        posted.remove(pkg)?.let { listener.onNotificationRemoved(it) }
    }

    /** The user enabling (or disabling) the app's listener in the system's notification access settings. */
    fun notificationAccess(on: Boolean) {
        val flat = if (on) ComponentName(app, S26NotificationListenerService::class.java).flattenToString() else ""
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", flat)
    }
}

/** The phone's contacts, as the system's contacts provider answers a query of their numbers (sorted by name). */
class ContactsRows : ContentProvider() {
    val rows = mutableListOf<Pair<String, String>>()

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER)
        return MatrixCursor(columns).apply {
            for ((name, number) in rows.sortedBy { it.first }) addRow(columns.map { if (it == Phone.NUMBER) number else name })
        }
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
