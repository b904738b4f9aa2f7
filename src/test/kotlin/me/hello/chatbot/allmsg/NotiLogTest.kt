/*
 * Exercises the notification log end to end. post installs a labelled package, hands a
 * StatusBarNotification to ChatbotNotificationListenerService and waits until the shared
 * NotiAppDatabase has more rows. NotiMainActivity's NotiListFragment shows the rows through
 * NotiAdapter, a paging adapter whose snapshot the test reads after each label filter, date-range
 * result, clear and delete. waitUntil lets database work and the main looper catch up between
 * steps. The second test inserts rows directly and binds a holder by hand to check the lock over
 * rows beyond the free ones, the lock's link to BillingActivity and its removal under premium.
 */
package me.hello.chatbot.allmsg

import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.R
import me.hello.chatbot.analyze.rowAt
import me.hello.chatbot.analyze.waitUntil
import me.hello.chatbot.alarm.billing.BillingPrefs
import me.hello.chatbot.allmsg.data.NotiAppDatabase
import me.hello.chatbot.allmsg.data.NotificationInfoData
import me.hello.chatbot.billing.BillingActivity
import me.hello.chatbot.listener.ChatbotNotificationListenerService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Posts notifications as the listener receives them and works the log screen of NotiMainActivity. */
@RunWith(RobolectricTestRunner::class)
class NotiLogTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Installs a package with the given label, posts one notification for it straight to the
     * listener and then waits until the database holds more rows than before, since the store is
     * waited for rather than assumed.
     */
    private fun post(service: ChatbotNotificationListenerService, pkg: String, label: String, text: String) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        val notification = Notification.Builder(app, "c").setContentTitle(label).setContentText(text).build()
        val stored = NotiAppDatabase.db.appDao.getAll(100, 0).size
        // The StatusBarNotification is built by hand with id 1 and a zero uid, pid, score and post
        // time; the listener is never bound, and its callback is simply called.
        service.onNotificationPosted(StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0))
        waitUntil { NotiAppDatabase.db.appDao.getAll(100, 0).size > stored }
        Thread.sleep(5)
    }

    @Test
    fun logListsNewestFirstFiltersAndDeletes() {
        NotiAppDatabase.db.appDao.deleteAllNotifications() // the database outlives a test
        val service = Robolectric.buildService(ChatbotNotificationListenerService::class.java).create().get()
        post(service, "com.example.a", "App A", "first")
        post(service, "com.example.b", "App B", "second")
        val activity = Robolectric.buildActivity(NotiMainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NotiListFragment
        val adapter = activity.findViewById<RecyclerView>(com.allabout.katok.R.id.recyclerView).adapter as NotiAdapter
        fun labels() = adapter.snapshot().items.map { it.appLabel }
        // App B was posted last, so the newest-first order puts it on top.
        waitUntil { labels() == listOf("App B", "App A") }

        // A provider on the fragment returns the view model the list is drawn from, so filters set
        // on it change the rows shown.
        val viewModel = ViewModelProvider(fragment)[MyViewModel::class.java]
        viewModel.setAppLabelFilter("App A")
        waitUntil { labels() == listOf("App A") }
        viewModel.setAppLabelFilter(null)
        waitUntil { labels().size == 2 }

        // The date range comes back from DatePickerActivity as the first day's start and the last day's end.
        val firstTime = adapter.snapshot().items.last().time
        activity.findViewById<TextView>(R.id.datePickerTextView).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DatePickerActivity::class.java.name, started.intent.component?.className)
        // The reply is fed to the activity as if DatePickerActivity had returned result1 and
        // result2.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("result1", firstTime - 1000).putExtra("result2", firstTime))
        waitUntil { labels() == listOf("App A") }

        // Clearing the date range brings both rows back.
        activity.findViewById<TextView>(R.id.clearTextView).performClick()
        waitUntil { labels().size == 2 }
        // Deleting the top row removes App B, the newest.
        fragment.deleteNotiById(adapter.snapshot().items.first().id!!)
        waitUntil { labels() == listOf("App A") }
        // The floating button empties the log, after which the empty text is shown.
        activity.findViewById<View>(com.allabout.katok.R.id.mainFab).performClick()
        waitUntil { labels().isEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(com.allabout.katok.R.id.emptyTextView).visibility)
    }

    @Test
    fun sixteenthRowIsLockedUntilPremium() {
        // Sixteen rows are inserted directly with times 0 to 15, bypassing the listener.
        NotiAppDatabase.db.appDao.deleteAllNotifications()
        repeat(16) {
            NotiAppDatabase.db.appDao.insert(NotificationInfoData(null, "com.example.a", "App A", it.toLong(), null, null, "t$it", null, null, null))
        }
        val activity = Robolectric.buildActivity(NotiMainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(com.allabout.katok.R.id.recyclerView)
        val adapter = list.adapter as NotiAdapter
        waitUntil { adapter.itemCount == 16 }
        // A holder created and bound by hand lets the test check one row's lock at a chosen
        // position without scrolling.
        val holder = adapter.onCreateViewHolder(list, 0)
        val locked = holder.itemView.findViewById<View>(com.allabout.katok.R.id.emptyLayout)
        // Position 14, the 15th row, is open and position 15, the 16th, is locked, so without
        // premium the lock starts after 15 rows.
        adapter.onBindViewHolder(holder, 14)
        assertEquals(View.GONE, locked.visibility)
        adapter.onBindViewHolder(holder, 15)
        assertEquals(View.VISIBLE, locked.visibility)
        // Tapping the lock opens BillingActivity.
        locked.performClick()
        assertEquals(BillingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // the lock covers the whole row, edges included: no tap reaches the row's detail dialog
        list.scrollToPosition(15)
        val row = list.rowAt(15)
        val cover = row.findViewById<View>(com.allabout.katok.R.id.emptyLayout)
        // The cover's bounds must equal the laid-out row's full size.
        assertEquals(listOf(0, 0, row.width, row.height), listOf(cover.left, cover.top, cover.right, cover.bottom))

        // With premium set to 1 in BillingPrefs, binding the same position again hides the lock,
        // so the flag is read at bind time.
        BillingPrefs(app).premium = 1
        adapter.onBindViewHolder(holder, 15)
        assertEquals(View.GONE, locked.visibility)
    }
}
