// Stand-in for andrognito PatternLockView's ResourceUtils (library not served).
package com.andrognito.patternlockview.utils

import android.content.Context
import androidx.core.content.ContextCompat

object ResourceUtils {
    @JvmStatic
    fun getDimensionInPx(context: Context, dimenRes: Int): Float = context.resources.getDimension(dimenRes)

    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
