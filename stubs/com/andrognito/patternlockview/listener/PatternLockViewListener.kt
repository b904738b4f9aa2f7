// Stand-in for andrognito PatternLockView's listener interface (library not served).
package com.andrognito.patternlockview.listener

import com.andrognito.patternlockview.PatternLockView

interface PatternLockViewListener {
    fun onStarted()
    fun onProgress(progressPattern: List<PatternLockView.Dot>)
    fun onComplete(pattern: List<PatternLockView.Dot>)
    fun onCleared()
}
