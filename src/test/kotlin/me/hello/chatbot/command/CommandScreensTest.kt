/*
 * Covers MainActivity's tab navigation and permission handling, the command editor
 * CommandDetailActivity and the quiz editor QuizDetailActivity under Robolectric, using the
 * application's own command and quiz databases. Both tables are emptied before each test. Screens
 * save and delete in the background, so the tests poll the database with waitUntil and always read
 * it through runBlocking on Dispatchers.IO. An editor opens either empty or from the intent a
 * previous screen started, which carries the id of the record to edit. Popup messages are checked
 * by collecting every text under the dialog's decor view.
 */
package me.hello.chatbot.command

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_main.bottom_nav_view
import kotlinx.android.synthetic.main.activity_main.canReplyCountTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import me.hello.chatbot.MainActivity
import me.hello.chatbot.OpenChatApp
import me.hello.chatbot.R
import me.hello.chatbot.analyze.waitUntil
import me.hello.chatbot.data.ReceiveMessageType
import me.hello.chatbot.data.ReplyTargetType
import me.hello.chatbot.guide.GuideFragment
import me.hello.chatbot.persistence.Command
import me.hello.chatbot.quiz.QuizDetailActivity
import me.hello.chatbot.setting.SettingFragment
import me.hello.chatbot.util.SharedHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CommandScreensTest {
    /**
     * A getter, so the application is looked up on every use rather than when the test instance is
     * made.
     */
    private val app get() = RuntimeEnvironment.getApplication() as OpenChatApp

    // Room refuses the main thread, which is the test's thread.
    private fun commands() = runBlocking(Dispatchers.IO) { app.commandDatabase.commandDao().getCommands() }
    private fun quizzes() = runBlocking(Dispatchers.IO) { app.quizDatabase.quizDao().getQuizs() }

    /**
     * Walks the tree depth first in child order and returns the text of every TextView, which
     * includes EditTexts and buttons; views of other kinds contribute nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Before
    fun clear() = runBlocking(Dispatchers.IO) {
        // Emptied before every test so checks such as size == 1 and single() see only what the
        // test itself saved.
        app.commandDatabase.commandDao().deleteAllCommands()
        app.quizDatabase.quizDao().deleteAllQuizs()
    }

    @Test
    fun mainActivitySwitchesTabsAndGoesBack() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The label joins a fixed prefix with the count SharedHelper reports at the moment of the
        // assertion.
        assertEquals("응답 가능 횟수 : ${SharedHelper.getCanReplyCount()}", main.canReplyCountTextView.text)
        for (tab in listOf(R.id.settingFragment to SettingFragment::class.java, R.id.guideFragment to GuideFragment::class.java)) {
            main.bottom_nav_view.selectedItemId = tab.first
            // Lets the navigation triggered by the selection run before the current fragment is
            // checked.
            ShadowLooper.idleMainLooper()
            assertTrue(tab.second.isInstance(main.getCurrentFragment()))
            // Back from either tab is expected to return to the command tab, not to close the
            // activity.
            main.onBackPressed()
            ShadowLooper.idleMainLooper()
            assertTrue(main.getCurrentFragment() is CommandFragment)
        }
        // Back on the command tab itself finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun deniedStoragePermissionIsNotAskedAgainOnResume() {
        val wear = "com.google.android.wearable.app"
        // With this package installed, setup is expected to request a permission, which the next
        // lines deny.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = wear; applicationInfo = ApplicationInfo().apply { packageName = wear } })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The shadow keeps the last request object, which is compared by identity after the
        // resume.
        val asked = shadowOf(main.get()).lastRequestedPermission
        assertNotNull(asked)
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        main.pause().resume()
        // assertSame passes only if resuming made no new request, since a new one would replace
        // the recorded object.
        assertSame(asked, shadowOf(main.get()).lastRequestedPermission)
    }

    @Test
    fun leavingTheListWhileItLoadsDoesNotCrash() {
        // A coroutine's crash goes to the uncaught-exception handler, not to the test.
        val crashes = mutableListOf<Throwable>()
        // The previous handler is kept so finally can put it back, leaving later tests with normal
        // crash handling.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Collects every uncaught throwable; the lock is needed because background threads may
        // report while the test thread reads the list.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes += e } }
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            ShadowLooper.idleMainLooper()
            // The resume starts a new load; the screen is gone before its result reaches the main thread.
            main.pause().resume()
            main.pause().stop().destroy()
            // Twenty rounds of 50 ms give background work about a second, and each idle runs
            // whatever it posted to the main thread after the activity was destroyed.
            repeat(20) {
                Thread.sleep(50)
                ShadowLooper.idleMainLooper()
            }
            // A last pause for a crash thrown on a background thread after the final idle.
            Thread.sleep(200)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // Compared as a copy taken under the lock; an empty list means no crash was reported.
        assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
    }

    @Test
    fun commandIsCreatedListedToggledEditedAndDeleted() {
        val editor = Robolectric.buildActivity(CommandDetailActivity::class.java).setup().get()
        editor.findViewById<EditText>(R.id.senderNameEditText).setText("철수")
        editor.findViewById<EditText>(R.id.receiveEditText).setText("안녕")
        editor.findViewById<EditText>(R.id.replyEditTExt).setText("반가워")
        // The preview text mirrors the reply field as it is typed, before anything is saved.
        assertEquals("반가워", editor.findViewById<TextView>(R.id.replyTextTextView).text.toString())
        editor.findViewById<View>(R.id.completeButton).performClick()
        waitUntil { commands().size == 1 }
        val saved = commands()[0]
        // One sender name is stored as a one-element list, and platformType is expected to be 3
        // although the test never picks one.
        assertEquals(listOf("철수"), saved.senderNames)
        assertEquals(3, saved.platformType)
        // Saving also records the command in SharedHelper under the command's id.
        assertTrue(SharedHelper.getSavedCommand().containsKey(saved.id))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.commandRecyclerView)
        // Also polls for a bound view holder, because findViewHolderForAdapterPosition returns
        // null until the RecyclerView has laid out that row.
        waitUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("안녕", row.findViewById<TextView>(R.id.receiveTextTextView).text.toString())
        // Toggling the switch must write isOn as false to the database, not just change the row.
        row.findViewById<SwitchCompat>(R.id.botOnOffSwitchButton).performClick()
        waitUntil { !commands()[0].isOn }

        // A row click starts the editor; the intent it started is handed to a new editor so that
        // it opens on this command.
        row.performClick()
        val edit = Robolectric.buildActivity(CommandDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("철수", edit.findViewById<EditText>(R.id.senderNameEditText).text.toString())
        edit.findViewById<EditText>(R.id.replyEditTExt).setText("또 봐")
        edit.findViewById<View>(R.id.completeButton).performClick()
        // single() also shows the edit replaced the command instead of adding a second one.
        waitUntil { commands().single().replyText == "또 봐" }

        edit.findViewById<View>(R.id.deleteImageView).performClick()
        // The row goes first, the saved entry after it.
        waitUntil { commands().isEmpty() && !SharedHelper.getSavedCommand().containsKey(saved.id) }
    }

    @Test
    fun storedCommandOpensWithItsTypeAndNamesAndSavingItUnchangedKeepsThem() {
        // Two senders, a contain-word receive type and a personal target, inserted before the
        // editor opens.
        val stored = Command(
            receiveMessageType = ReceiveMessageType.CONTAIN.typeCode, replyTargetType = ReplyTargetType.PERSONAL.typeCode,
            platformType = 3, senderNames = listOf("철수", "영희"), roomNames = listOf(""), receiveText = "안녕",
            replyText = "반가워", isContainSender = false, isOn = true, createTime = 1L
        )
        runBlocking(Dispatchers.IO) { app.commandDatabase.commandDao().insertCommand(stored) }
        // The editor finds the command from the commandId and createTime extras.
        val edit = Robolectric.buildActivity(CommandDetailActivity::class.java, Intent(app, CommandDetailActivity::class.java)
            .putExtra("commandId", stored.id).putExtra("createTime", stored.createTime)).setup().get()
        // Loading is expected to check the radio button that matches the stored receive type and
        // to fill the reply field.
        assertTrue(edit.findViewById<RadioButton>(R.id.containWordRadioButton).isChecked)
        assertEquals("반가워", edit.findViewById<EditText>(R.id.replyEditTExt).text.toString())
        edit.findViewById<View>(R.id.completeButton).performClick()
        // A saved command closes the screen.
        waitUntil { edit.isFinishing }
        // Saving without changes must leave a command equal to the stored one, so names, types and
        // flags survive the round trip through the form.
        assertEquals(stored, commands().single())
    }

    @Test
    fun emptyReceiveOrReplyShowsPopupAndSavesNothing() {
        val editor = Robolectric.buildActivity(CommandDetailActivity::class.java).setup().get()
        editor.findViewById<EditText>(R.id.senderNameEditText).setText("철수")
        // Only a sender is set, so the empty receive text fails first and its popup text is
        // expected among the dialog's views.
        editor.findViewById<View>(R.id.completeButton).performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("받는 메세지를 작성해주세요"))
        editor.findViewById<EditText>(R.id.receiveEditText).setText("안녕")
        // Now only the reply is empty, so the popup names the reply instead.
        editor.findViewById<View>(R.id.completeButton).performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("응답 메세지를 작성해주세요"))
        // Gives any background save a moment and runs its main-thread work, so an unwanted save
        // would show before the table is checked.
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        assertTrue(commands().isEmpty())
    }

    @Test
    fun quizIsCreatedAndDeleted() {
        val create = Robolectric.buildActivity(QuizDetailActivity::class.java).setup().get()
        create.findViewById<EditText>(R.id.quizEditText).setText("수도는?")
        create.findViewById<EditText>(R.id.answerEditText).setText("서울")
        create.findViewById<View>(R.id.quizCompleteButton).performClick()
        waitUntil { quizzes().size == 1 }
        val quiz = quizzes()[0]
        assertEquals("서울", quiz.answer)

        // Starts the editor for the saved quiz from the create screen; the intent it started is
        // used to build the screen that deletes it.
        QuizDetailActivity.startWithCommandId(create, quiz.id, quiz.createTime)
        val delete = Robolectric.buildActivity(QuizDetailActivity::class.java, shadowOf(create).nextStartedActivity).setup().get()
        delete.findViewById<View>(R.id.quizDeleteButton).performClick()
        waitUntil { quizzes().isEmpty() }
    }
}
