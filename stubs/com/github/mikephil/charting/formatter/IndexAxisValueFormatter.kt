// Stand-in for MPAndroidChart's IndexAxisValueFormatter (not served): a ValueFormatter for x-axis indexes.
package com.github.mikephil.charting.formatter

open class IndexAxisValueFormatter : ValueFormatter()
