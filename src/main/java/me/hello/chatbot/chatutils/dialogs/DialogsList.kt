/*
 * A RecyclerView that sets up its own vertical LinearLayoutManager, so layouts need not declare
 * one.
 */
package me.hello.chatbot.chatutils.dialogs

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical list of chat rooms.
 */
class DialogsList(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    init {
        layoutManager = LinearLayoutManager(context)
    }
}
