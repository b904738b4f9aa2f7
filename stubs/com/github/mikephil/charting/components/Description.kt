// Stand-in for MPAndroidChart's Description (not served): the chart's description label switch.
package com.github.mikephil.charting.components

class Description {
    private var enabled = true

    fun setEnabled(enabled: Boolean) { this.enabled = enabled }
}
