package me.hello.chatbot.chatutils.messages

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * List of messages, laid out from the bottom: position 0, the newest, is the lowest row.
 */
class MessagesList(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
    }
}
