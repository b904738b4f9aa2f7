// Stand-in for MPAndroidChart's AxisBase (not served): the chart axis a label is made for.
package com.github.mikephil.charting.components

abstract class AxisBase
