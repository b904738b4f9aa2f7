// Stand-in for MPAndroidChart's MPPointF (not served): a point offset in pixels.
package com.github.mikephil.charting.utils

class MPPointF(val x: Float, val y: Float)
