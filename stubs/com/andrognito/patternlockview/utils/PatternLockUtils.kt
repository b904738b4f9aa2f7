// Stand-in for andrognito PatternLockView's PatternLockUtils (library not served).
package com.andrognito.patternlockview.utils

import com.andrognito.patternlockview.PatternLockView

object PatternLockUtils {
    /** Each dot as its index row * dotCount + column, in drawing order, e.g. "0124". */
    @JvmStatic
    fun patternToString(patternLockView: PatternLockView, pattern: List<PatternLockView.Dot>): String =
        pattern.joinToString("") { (it.row * patternLockView.getDotCount() + it.column).toString() }
}
