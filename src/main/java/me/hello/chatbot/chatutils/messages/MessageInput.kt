package me.hello.chatbot.chatutils.messages

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import me.hello.chatbot.R

/**
 * A text field with a send button. The button hands the text to the input listener and clears the
 * field when the listener returns true.
 */
class MessageInput(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val inputEditText: EditText
    private var inputListener: ((CharSequence?) -> Boolean)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_message_input, this, true)
        inputEditText = findViewById(R.id.messageInput)
        findViewById<android.view.View>(R.id.messageSendButton).setOnClickListener {
            if (inputListener?.invoke(inputEditText.text) == true) {
                inputEditText.setText("")
            }
        }
    }

    fun setInputListener(listener: (CharSequence?) -> Boolean) {
        inputListener = listener
    }
}
