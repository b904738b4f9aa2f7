// Stand-in for AAChartCore-Kotlin's AAChartType (vendored library, absent): the kind of chart drawn.
package com.analyzer.talkd.AAInfographicsLib.AAChartCreator

enum class AAChartType { Pie, Line }
