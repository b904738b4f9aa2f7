// Stand-in for AAChartCore-Kotlin's AASeriesElement (vendored library, absent): one data series.
package com.analyzer.talkd.AAInfographicsLib.AAChartCreator

class AASeriesElement {
    var data: Array<out Any?> = emptyArray()
        private set

    fun name(name: String) = this

    /** Numbers, or [name, number] pairs for a pie. */
    fun data(data: Array<out Any?>) = apply { this.data = data }
}
