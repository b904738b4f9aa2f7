// Stand-in for MPAndroidChart's Legend (not served): the chart's legend switch.
package com.github.mikephil.charting.components

class Legend {
    var isEnabled = true
}
