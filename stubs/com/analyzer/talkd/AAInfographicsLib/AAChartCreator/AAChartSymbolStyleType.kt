// Stand-in for AAChartCore-Kotlin's AAChartSymbolStyleType (vendored library, absent): marker style.
package com.analyzer.talkd.AAInfographicsLib.AAChartCreator

enum class AAChartSymbolStyleType { BorderBlank }
