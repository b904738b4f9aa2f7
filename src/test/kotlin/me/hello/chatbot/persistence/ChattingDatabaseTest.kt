/*
 * Tests the Room database behind ChattingDao on its own. One test writes a row to every table and
 * reads each back through the DAO. The other builds a schema-5 file by hand and opens it with the
 * app's builder, so the app's migrations must carry the old rows over. All DAO calls run on a
 * worker thread.
 */
package me.hello.chatbot.persistence

import android.database.sqlite.SQLiteDatabase
import me.hello.chatbot.persistence.chat.DialogData
import me.hello.chatbot.persistence.reply.Reply
import me.hello.chatbot.persistence.rockpaperscissor.RockPaperScissorData
import me.hello.chatbot.realestate.TodayDanjiItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChattingDatabaseTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Room refuses queries on the main thread, so the DAO is called from a worker as the app does. */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun everyTableRoundTripsThroughTheDao() {
        val database = ChattingDatabase.getInstance(app)
        val dao = database.chattingDao()
        val chat = ChattingData(name = "철수", room = "방", text = "안녕", icon = "i.png", createTime = 5)
        val reply = Reply(type = "all", roomname = "방", nickNameContain = "", wordcontain = "안녕",
            wordequals = "", replytext = "반가워", isOn = true, createTime = 6)
        val game = RockPaperScissorData(total = 3, win = 2, loose = 1, user = "철수")
        val danji = TodayDanjiItem(danjiInfo = "1#단지", road_dt = "로", updateDate = "20240101")
        offMain {
            database.clearAllTables() // the instance is a singleton that may outlive earlier tests
            dao.insertChat(chat)
            dao.insertDialog(DialogData("방", "i.png", "안녕", 0, 5, 2))
            dao.insertReply(reply)
            dao.insertRockpaperscisser(game)
            dao.insertAllRealEstate(listOf(danji))
            // setUnreadCount returns the number of rows changed: here, the one dialog named 방.
            assertEquals(1, dao.setUnreadCount("방", 3))
            assertEquals(chat, dao.getChattingById(chat.id))
            // Only the fourth argument differs, 0 before and 3 now, which shows the update changed
            // the unread count and nothing else.
            assertEquals(DialogData("방", "i.png", "안녕", 3, 5, 2), dao.getDialogs().single())
            assertEquals(listOf(reply), dao.getReplysByRoomname("방"))
            assertEquals(listOf(game), dao.getRockpaperscisser())
            assertEquals(listOf(danji), dao.getRealEstates("20240101"))
        }
    }

    @Test
    fun aVersion5FileUpgradesTo8KeepingItsRows() {
        // The name must be the one the app's builder opens. Otherwise Room would create a new
        // empty database and the rows below would be missing.
        val file = app.getDatabasePath("chatting.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `chattings` (`chattingid` TEXT NOT NULL, `name` TEXT NOT NULL, `room` TEXT NOT NULL, `text` TEXT NOT NULL, `icon` TEXT NOT NULL, `image` TEXT NOT NULL, `createtime` INTEGER NOT NULL, PRIMARY KEY(`chattingid`))")
            db.execSQL("CREATE TABLE `dialogs` (`dialogname` TEXT NOT NULL, `images` TEXT NOT NULL, `lastmessage` TEXT NOT NULL, `unreadcount` INTEGER NOT NULL, `createtime` INTEGER NOT NULL, PRIMARY KEY(`dialogname`))")
            db.execSQL("CREATE TABLE `replys` (`replyid` TEXT NOT NULL, `type` TEXT NOT NULL, `roomname` TEXT NOT NULL, `nicknamecontain` TEXT NOT NULL, `wordcontain` TEXT NOT NULL, `replytext` TEXT NOT NULL, `ison` INTEGER NOT NULL, `createtime` INTEGER NOT NULL, PRIMARY KEY(`replyid`))")
            db.execSQL("CREATE TABLE `rockpaperscisser` (`rockpaperscisserid` TEXT NOT NULL, `total` INTEGER NOT NULL, `win` INTEGER NOT NULL, `loose` INTEGER NOT NULL, `user` TEXT NOT NULL, PRIMARY KEY(`rockpaperscisserid`))")
            db.execSQL("INSERT INTO chattings VALUES ('c1', '철수', '방', '안녕', '', '', 1)")
            db.execSQL("INSERT INTO dialogs VALUES ('방', '', '안녕', 1, 1)")
            db.execSQL("INSERT INTO replys VALUES ('r1', 'all', '방', '', '안녕', '반가워', 1, 1)")
            // user_version 5 is what makes Room run its migrations starting from 5.
            db.version = 5
        }
        // The app's own builder (private), so its list of migrations is the one under test.
        val build = ChattingDatabase.Companion::class.java.getDeclaredMethod("buildDatabase", android.content.Context::class.java)
        val dao = (build.apply { isAccessible = true }.invoke(ChattingDatabase.Companion, app) as ChattingDatabase).chattingDao()
        offMain {
            assertEquals("안녕", dao.getChattingById("c1").text)
            // Columns added by the migrations take their defaults on old rows: 0 for the user
            // count and an empty wordequals.
            assertEquals(0L, dao.getDialogs().single().userCount)
            assertEquals("", dao.getAllReplys().single().wordequals)
            // The real-estate table now exists and is empty, so the query returns no rows rather
            // than failing.
            assertEquals(emptyList<TodayDanjiItem>(), dao.getRealEstates("20240101"))
        }
    }
}
