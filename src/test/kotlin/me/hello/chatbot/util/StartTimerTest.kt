/*
 * Checks that startTimer, launched in a child coroutine, runs its block more than once and never
 * again once that coroutine is cancelled and joined.
 */
package me.hello.chatbot.util

import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTimerTest {
    @Test
    fun repeatsUntilItsCoroutineIsCancelled() = runBlocking {
        var runs = 0
        val job = launch { startTimer(0L, 10L) { runs++ } }
        delay(100L)
        job.cancelAndJoin()
        val seen = runs
        assertTrue(seen > 1)
        // The extra wait gives any stray run time to show up.
        delay(50L)
        assertEquals(seen, runs)
    }
}
