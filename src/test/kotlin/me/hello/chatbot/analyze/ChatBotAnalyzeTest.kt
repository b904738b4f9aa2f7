/*
 * Fills ChattingDatabase with seven messages in two rooms and checks ChatBotAnalyzeActivity's
 * rankings of users and of message texts. The rankings are checked first across all rooms and then
 * after a room is picked from the filter dialog.
 */
package me.hello.chatbot.analyze

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.R
import me.hello.chatbot.persistence.ChattingData
import me.hello.chatbot.persistence.ChattingDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

/** Rankings of the stored messages, over every room and over one picked room. */
@RunWith(RobolectricTestRunner::class)
class ChatBotAnalyzeTest {

    @Test
    fun ranksUsersAndMessagesOfAllRoomsAndOfAPickedRoom() {
        val db = ChattingDatabase.getInstance(RuntimeEnvironment.getApplication())
        val dao = db.chattingDao()
        // Clearing and inserting run on a worker thread that is joined, so all seven rows are
        // stored before the activity starts loading.
        thread {
            db.clearAllTables() // the database instance outlives each test
            // The index becomes createTime, 0 to 6, which keeps the insertion order.
            listOf(Triple("철수", "가족방", "안녕"), Triple("철수", "가족방", "밥 먹자"), Triple("철수", "가족방", "안녕"),
                Triple("영희", "가족방", "안녕"), Triple("민수", "회사방", "회의"), Triple("민수", "회사방", "회의"),
                Triple("영희", "회사방", "네")).forEachIndexed { time, (name, room, text) ->
                dao.insertChat(ChattingData(name = name, room = room, text = text, createTime = time.toLong()))
            }
        }.join()

        val activity = Robolectric.buildActivity(ChatBotAnalyzeActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.totalLayout).visibility == View.VISIBLE }
        // Across all rooms, 철수 has 3 messages in 가족방, 영희 has 1 in each room for 2, and 민수 has 2 in
        // 회사방; the tie keeps 영희 ahead of 민수.
        assertEquals(listOf("철수" to 3, "영희" to 2, "민수" to 2), activity.userList.map { it.text to it.count })
        assertEquals(listOf("안녕" to 3, "회의" to 2), activity.messageList.take(2).map { it.text to it.count })
        // There are four distinct texts: 안녕, 밥 먹자, 회의 and 네.
        assertEquals(4, activity.messageList.size)

        activity.findViewById<View>(R.id.filterTextView).performClick()
        val rooms = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.findRoomRecyclerView)
        waitUntil { rooms.adapter!!.itemCount == 2 }
        // Row 1 of the room dialog is 회사방; after the pick, only that room's messages count.
        rooms.rowAt(1).performClick()
        waitUntil { activity.userList.all { it.roomName == "회사방" } }
        assertEquals(listOf("민수" to 2, "영희" to 1), activity.userList.map { it.text to it.count })
        assertEquals(listOf("회의" to 2, "네" to 1), activity.messageList.map { it.text to it.count })
    }
}
