package me.hello.chatbot.alarm.expandfab

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** The button of an ExpandableFabLayout that shows and hides its options. */
class ExpandableFab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FloatingActionButton(context, attrs)
