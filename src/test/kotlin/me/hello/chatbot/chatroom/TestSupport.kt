package me.hello.chatbot.chatroom

import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.util.SharedHelper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets the clock run (the hub's lists refresh every second) until [done] holds. */
fun waitFor(done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/** Lays the list out and gives the row shown at [position]. */
fun RecyclerView.rowAt(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * SharedHelper opens its preferences once per JVM, so what one test wrote stays for the next: this
 * empties them (then writes [settings]) through the very instance SharedHelper reads.
 */
fun resetSharedHelper(vararg settings: Pair<String, String>) {
    val field = SharedHelper::class.java.getDeclaredField("prefsDelegate").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    val prefs = (field.get(null) as Lazy<SharedPreferences>).value
    prefs.edit().clear().apply { settings.forEach { (key, value) -> putString(key, value) } }.commit()
}
