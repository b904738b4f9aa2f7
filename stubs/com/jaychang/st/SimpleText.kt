// Stand-in for jaychang SimpleText (not served): a SpannableString that styles the chosen ranges of its text.
package com.jaychang.st

import android.app.Application
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import androidx.core.content.ContextCompat

class SimpleText private constructor(text: String) : SpannableString(text) {

    private var ranges = listOf<IntRange>()

    /** Selects every occurrence of target. */
    fun all(target: String): SimpleText = apply {
        ranges = Regex(Regex.escape(target)).findAll(toString()).map { it.range }.toList()
    }

    /** Selects the whole text. */
    fun all(): SimpleText = apply { ranges = listOf(toString().indices) }

    /** Colours the selection with a colour resource of the app. */
    fun textColor(colorRes: Int): SimpleText {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        return span { ForegroundColorSpan(ContextCompat.getColor(app, colorRes)) }
    }

    fun underline(): SimpleText = span { UnderlineSpan() }

    fun strikethrough(): SimpleText = span { StrikethroughSpan() }

    private fun span(style: () -> Any): SimpleText = apply {
        ranges.forEach { setSpan(style(), it.first, it.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    companion object {
        @JvmStatic
        fun from(text: String) = SimpleText(text)
    }
}
