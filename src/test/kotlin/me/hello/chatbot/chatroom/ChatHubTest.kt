/*
 * Drives the start screens and the chat hub, ChatActivity, under Robolectric against the
 * application's own chat database and SharedHelper preferences. Before every test the tables, the
 * preferences and the secure setting that lists enabled notification listeners are emptied. Each
 * test therefore starts with no rooms, a first launch and no listener access. Rooms and messages
 * are written through the DAO on an IO thread. openHub then builds the hub and polls until its
 * list holds exactly those rooms, because the list fills asynchronously. Menus are the
 * MaterialDialog shown last, and the screens a click opens are read from the next started intent.
 */
package me.hello.chatbot.chatroom

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import me.hello.chatbot.OnBoardingActivity
import me.hello.chatbot.OpenChatApp
import me.hello.chatbot.R
import me.hello.chatbot.analyze.rowAt
import me.hello.chatbot.analyze.waitUntil
import me.hello.chatbot.SplashActivity
import me.hello.chatbot.billing.BillingActivity
import me.hello.chatbot.chatroom.fragment.ChatInRoomFragment
import me.hello.chatbot.guide.GuideActivity
import me.hello.chatbot.opensource.OpenSourceActivity
import me.hello.chatbot.persistence.ChattingData
import me.hello.chatbot.persistence.chat.DialogData
import me.hello.chatbot.setting.SettingActivity
import me.hello.chatbot.util.SharedHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The start (splash, onboarding) and the hub: rooms the listener stored, one room, the menus. */
@RunWith(RobolectricTestRunner::class)
class ChatHubTest {
    /**
     * The cast to OpenChatApp is what exposes chattingDatabase; dao is taken once and used both to
     * seed data and to check what the screens deleted.
     */
    private val app = RuntimeEnvironment.getApplication() as OpenChatApp
    private val dao = app.chattingDatabase.chattingDao()

    /**
     * Runs the block on Dispatchers.IO and blocks the test thread until it returns, so a DAO call
     * stays off the main thread, which Room refuses by default, while the test still sees its
     * effect on the next line.
     */
    private fun io(block: () -> Unit) = runBlocking(Dispatchers.IO) { block() }

    @Before
    fun startClean() {
        io { app.chattingDatabase.clearAllTables() }
        resetSharedHelper()
        // An empty list of enabled listeners means the app has no notification access;
        // withListenerAccessTheHubOpens writes its own component here to grant it.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", "")
    }

    /**
     * Reads the TextView with the given id from every adapter position in order, so assertions
     * compare the whole list as displayed; the adapter must already be set.
     */
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { rowAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * Every room gets the same last message and an empty second field; only the name and
     * createTime differ, and createTime decides the order the hub shows.
     */
    private fun room(name: String, time: Long) = DialogData(name, "", "마지막 말", createTime = time)

    /**
     * Seeds the rooms, then builds the hub through setup so it is resumed; the wait ends only when
     * the adapter count equals the number of rooms given, which is zero when none are passed.
     */
    private fun openHub(vararg rooms: DialogData): Pair<ChatActivity, RecyclerView> {
        io { rooms.forEach { dao.insertDialog(it) } }
        val hub = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        val list = hub.findViewById<RecyclerView>(R.id.dialogsList)
        waitUntil { list.adapter!!.itemCount == rooms.size }
        return hub to list
    }

    /**
     * Picks the row at index in the list of whichever MaterialDialog was shown last, so a menu
     * must be opened just before; indexes follow the menu's item order.
     */
    private fun chooseInLastMenu(index: Int) =
        (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView().rowAt(index).performClick()

    @Test
    fun firstLaunchShowsTheOnboardingWhoseButtonOpensTheListenerSettings() {
        // With preferences emptied there is no not-first-launch flag, so the splash is expected to
        // start onboarding rather than the hub.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(OnBoardingActivity::class.java.name, next.component!!.className)
        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java, next).setup().get()
        // Runs work posted to the main looper during setup before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        onboarding.findViewById<View>(R.id.notificationButton).performClick()
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(onboarding).nextStartedActivity.action)
    }

    @Test
    fun withListenerAccessTheHubOpens() {
        SharedHelper.setIsNotFirstLaunch()
        // The setting holds flattened component names; the short form with a leading dot resolves
        // against the app's package, so this marks the app's listener service as enabled.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "${app.packageName}/.listener.ChatbotNotificationListenerService")
        val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        assertEquals(ChatActivity::class.java.name, shadowOf(onboarding).nextStartedActivity.component!!.className)
    }

    @Test
    fun roomsAreListedNewestFirstAndSearchNarrowsThem() {
        // createTime 1000, 3000 and 2000 must come out as 회사방, 동창회, 가족방, newest first.
        val (hub, list) = openHub(room("가족방", 1000), room("회사방", 3000), room("동창회", 2000))
        assertEquals(listOf("회사방", "동창회", "가족방"), list.texts(R.id.dialogName))
        hub.findViewById<View>(R.id.searchImageView).performClick()
        hub.findViewById<EditText>(R.id.searchEditText).setText("회")
        // Advances the main looper clock by two seconds so delayed work started by the text change
        // has run; 회 occurs in 회사방 and 동창회 but not in 가족방, and the two keep their newest-first
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("회사방", "동창회"), list.texts(R.id.dialogName))
    }

    @Test
    fun aRoomOpensWithItsMessagesInOrderAndShowsOneStoredLater() {
        // 20 stored messages: the one stored afterwards is the 21st
        io { (1..20).forEach { dao.insertChat(ChattingData(name = "엄마", room = "가족방", text = "$it", createTime = it.toLong())) } }
        val (hub, list) = openHub(room("가족방", 20))
        list.rowAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless the row click added exactly one ChatInRoomFragment.
        val room = hub.supportFragmentManager.fragments.filterIsInstance<ChatInRoomFragment>().single()
        val messages = room.requireView().findViewById<RecyclerView>(R.id.messagesList)
        // A lambda, so each call reads the rows as they are at that moment.
        val newest = { (0..2).map { messages.rowAt(it).findViewById<TextView>(R.id.messageText).text.toString() } }
        // The list shows newest first, so of createTimes 1 to 20 rows 0 to 2 hold texts 20, 19 and
        // 18.
        waitUntil { messages.adapter!!.itemCount == 20 }
        assertEquals(listOf("20", "19", "18"), newest())
        // Written while the room is open; the room is expected to pick it up by itself, raising
        // the count to 21 and setting the preview to name : text.
        io { dao.insertChat(ChattingData(name = "아빠", room = "가족방", text = "21", createTime = 21)) }
        waitUntil { messages.adapter!!.itemCount == 21 }
        val preview = room.requireView().findViewById<TextView>(R.id.lastMessageTextView)
        assertEquals("아빠 : 21", preview.text.toString())
        // Clicking the preview brings the newest row into view, after which the top rows read 21,
        // 20, 19.
        preview.performClick()
        assertEquals(listOf("21", "20", "19"), newest())
        // after a delete, the next stored message still shows
        room.requireView().findViewById<View>(R.id.chatInRoomDeleteButton).performClick()
        // Row 0 is the newest message, 21, so 20 remain; after 22 arrives the top rows are 22, 20,
        // 19 because 21 is gone.
        messages.rowAt(0).findViewById<View>(R.id.messageDelete).performClick()
        waitUntil { messages.adapter!!.itemCount == 20 }
        io { dao.insertChat(ChattingData(name = "아빠", room = "가족방", text = "22", createTime = 22)) }
        waitUntil { messages.adapter!!.itemCount == 21 }
        assertEquals("아빠 : 22", preview.text.toString())
        preview.performClick()
        assertEquals(listOf("22", "20", "19"), newest())
    }

    @Test
    fun aRoomIsDeletedWithItsMessages() {
        io { dao.insertChat(ChattingData(name = "엄마", room = "가족방", text = "안녕", createTime = 1)) }
        // createTime 1 and 2 put 회사방 at row 0 and 가족방 at row 1, so row 1's delete targets the room
        // that has a stored message.
        val (hub, list) = openHub(room("가족방", 1), room("회사방", 2))
        hub.findViewById<View>(R.id.mainFab).performClick()
        // The test relies on the first entry of the main menu showing each row's delete button.
        chooseInLastMenu(0)
        list.rowAt(1).findViewById<View>(R.id.dialogDelete).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("회사방"), list.texts(R.id.dialogName))
        // Deleting the room must also remove its messages from the database, checked on an IO
        // thread.
        runBlocking(Dispatchers.IO) { assertTrue(dao.getChattingsByRoomname("가족방").isEmpty()) }
        hub.findViewById<View>(R.id.mainFab).performClick()
        // The second entry is expected to remove every remaining room.
        chooseInLastMenu(1)
        waitUntil { list.adapter!!.itemCount == 0 }
    }

    @Test
    fun aSecondHubAsksForTheNotificationPermissionThroughItsOwnDialog() {
        // The cast throws when no fragment has the tag permission, so this also asserts that the
        // dialog is shown.
        fun dialogOf(hub: ChatActivity) = (hub.supportFragmentManager.findFragmentByTag("permission") as DialogFragment).requireView()
        val first = Robolectric.buildActivity(ChatActivity::class.java).setup()
        dialogOf(first.get()).findViewById<View>(R.id.cancelTextView).performClick()
        // The first hub is fully torn down before the second is built; the second must still show
        // its own dialog even though the first one was cancelled.
        first.pause().stop().destroy()
        val (hub, _) = openHub()
        dialogOf(hub).findViewById<View>(R.id.permissionTextView).performClick()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(hub).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun theSettingsMenuOpensEachOfItsScreens() {
        val (hub, _) = openHub()
        // Each index opens the settings menu again and reads the one intent that choice started.
        val opened = (0..4).map { index ->
            hub.findViewById<View>(R.id.settingImageView).performClick()
            chooseInLastMenu(index)
            // A screen started by class is identified by its component name; the share chooser has
            // no component, so its action is used instead.
            shadowOf(hub).nextStartedActivity.let { it.component?.className ?: it.action }
        }
        assertEquals(listOf(BillingActivity::class.java.name, GuideActivity::class.java.name, Intent.ACTION_CHOOSER,
            SettingActivity::class.java.name, OpenSourceActivity::class.java.name), opened)
    }
}
