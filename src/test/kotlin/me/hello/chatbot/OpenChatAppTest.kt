/*
 * Checks under Robolectric that the manifest's application class starts and publishes itself as
 * OpenChatApp.appContext, and that its chatting, command and quiz databases each open a writable
 * connection.
 */
package me.hello.chatbot

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OpenChatAppTest {
    @Test
    fun appStartsFromItsManifestAndOpensItsDatabases() {
        val app = RuntimeEnvironment.getApplication() as OpenChatApp
        assertEquals(app, OpenChatApp.appContext)
        for (db in listOf(app.chattingDatabase, app.commandDatabase, app.quizDatabase)) {
            assertTrue(db.openHelper.writableDatabase.isOpen)
        }
    }
}
