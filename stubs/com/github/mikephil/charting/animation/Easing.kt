// Stand-in for MPAndroidChart's Easing (not served): the easing a chart animation is named with.
package com.github.mikephil.charting.animation

enum class Easing { EaseInOutQuad }
