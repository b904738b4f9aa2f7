package me.hello.chatbot.allmsg.data

import android.app.Notification
import me.hello.chatbot.OpenChatApp
import me.hello.chatbot.R
import me.hello.chatbot.alarm.util.SharedPref
import me.hello.chatbot.allmsg.IgnoreReason
import java.util.Calendar

/**
 * One posted notification on its way to the log and to speech. calendar is the moment it arrived.
 */
class NotificationInfo(val app: AppInformationData?, notification: Notification) {
    val calendar: Calendar = Calendar.getInstance()
    val ticker: String? = notification.tickerText?.toString()
    val subtext: String? = notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)?.toString()
    val contentTitle: String? = notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    val contentText: String? = notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    val contentInfoText: String? = notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT)?.toString()

    /**
     * Title and text, else the ticker, cut to the max length of the TTS settings (blank: no
     * limit); null when the notification has none of them.
     */
    val ttsMessage: String? = run {
        val message = listOfNotNull(contentTitle, contentText).filter { it.isNotBlank() }
            .joinToString(". ").ifEmpty { ticker.orEmpty() }
        val maxLength = SharedPref.getPrefs().getString(
            OpenChatApp.appContext.getString(R.string.key_max_length), "100"
        )?.toIntOrNull()
        (if (maxLength != null && maxLength >= 0) message.take(maxLength) else message).ifEmpty { null }
    }

    val ignoreReasons: MutableSet<IgnoreReason> = LinkedHashSet()
    private var identicalSeconds = 0
    private var silenced = false

    fun addIgnoreReason(reason: IgnoreReason) {
        ignoreReasons.add(reason)
    }

    fun addIgnoreReasons(reasons: Set<IgnoreReason>) {
        ignoreReasons.addAll(reasons)
    }

    /**
     * The same text came from the same app within the given seconds (-1: at any time before).
     */
    fun addIgnoreReasonIdentical(seconds: Int) {
        identicalSeconds = seconds
        addIgnoreReason(IgnoreReason.IDENTICAL)
    }

    /**
     * Speech of this notification was cut off or never started.
     */
    fun setSilenced() {
        silenced = true
    }

    override fun toString(): String =
        "NotificationInfo(app=${app?.packageName}, ttsMessage=$ttsMessage, ignoreReasons=$ignoreReasons" +
            (if (IgnoreReason.IDENTICAL in ignoreReasons) ", identicalSeconds=$identicalSeconds" else "") +
            ", silenced=$silenced)"
}
