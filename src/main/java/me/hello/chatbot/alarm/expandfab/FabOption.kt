package me.hello.chatbot.alarm.expandfab

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** One labelled option of an ExpandableFabLayout. */
class FabOption @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs)
