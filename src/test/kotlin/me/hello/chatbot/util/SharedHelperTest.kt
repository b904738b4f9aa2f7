/*
 * Checks SharedHelper's stored settings under a plain Application. Commands and quizzes survive a
 * write and a read, setting the first-screen URL leaves the play count alone, the reply-count
 * LiveData follows every change to the count, and the app type matches the build flavour. Each
 * test that uses the helper calls init with the application first.
 */
package me.hello.chatbot.util

import android.app.Application
import me.hello.chatbot.persistence.Command
import me.hello.chatbot.persistence.Quiz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedHelperTest {
    @Test
    fun savedCommandsAndQuizzesSurviveAWriteAndARead() {
        SharedHelper.init(RuntimeEnvironment.getApplication())
        // A fresh run starts with no saved commands.
        assertTrue(SharedHelper.getSavedCommand().isEmpty())
        val command = Command(
            receiveMessageType = 0, replyTargetType = 1, platformType = 3, senderNames = listOf("철수"),
            roomNames = listOf("방"), receiveText = "안녕", replyText = "반가워", isContainSender = false,
            isOn = true, createTime = 1L
        )
        SharedHelper.updateCommand(command)
        SharedHelper.addQuiz(Quiz(quiz = "1+1?", answer = "2"))
        // Saved commands come back as a map keyed by each command's id.
        assertEquals(command, SharedHelper.getSavedCommand()[command.id])
        assertEquals("2", SharedHelper.getSavedQuiz().values.single().answer)
        // Removing by id empties the map again.
        SharedHelper.removeSavedCommand(command.id)
        assertTrue(SharedHelper.getSavedCommand().isEmpty())
    }

    @Test
    fun firstScreenUrlKeepsThePlayCountAndTheReplyLabelCountsRepliesLeft() {
        SharedHelper.init(RuntimeEnvironment.getApplication())
        val plays = SharedHelper.getCanPlayCount()
        SharedHelper.setFirstScree("https://example.com/")
        // setFirstScree must leave the play count unchanged.
        assertEquals(plays, SharedHelper.getCanPlayCount())

        // initReplyLiveData seeds the LiveData with the stored count; each plus or minus after
        // that must update both together.
        SharedHelper.initReplyLiveData()
        assertEquals(SharedHelper.getCanReplyCount(), SharedHelper.canReplyCountLiveData.value)
        SharedHelper.plusReplyCount()
        assertEquals(SharedHelper.getCanReplyCount(), SharedHelper.canReplyCountLiveData.value)
        SharedHelper.minusReplyCount(1)
        assertEquals(SharedHelper.getCanReplyCount(), SharedHelper.canReplyCountLiveData.value)
    }

    @Test
    fun appTypeIsTheBuiltFlavour() {
        val app = RuntimeEnvironment.getApplication()
        // katok is the flavour name this build is expected to report.
        assertEquals("katok", getAppType(app))
    }
}
