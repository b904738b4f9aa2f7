// Stand-in for AAChartCore-Kotlin's AAChartModel (vendored library, absent): what a chart shows.
package com.analyzer.talkd.AAInfographicsLib.AAChartCreator

class AAChartModel {
    var chartType = AAChartType.Line
        private set
    var backgroundColor = "#ffffff"
        private set
    var series: Array<out AASeriesElement?> = emptyArray()
        private set

    fun chartType(type: AAChartType) = apply { chartType = type }
    fun backgroundColor(color: String) = apply { backgroundColor = color }
    fun series(series: Array<out AASeriesElement?>) = apply { this.series = series }
    /**
     * Unlike the library, these setters ignore their argument and just return the model.
     */
    fun categories(categories: Array<String>) = this
    fun dataLabelsEnabled(enabled: Boolean) = this
    fun yAxisGridLineWidth(width: Float) = this
    fun touchEventEnabled(enabled: Boolean) = this
    fun markerSymbolStyle(style: AAChartSymbolStyleType) = this
    fun markerRadius(radius: Float) = this
}
