// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve:
// the chart's description and axes, holding only the settings DiagnosticsAdapter makes.
package com.github.mikephil.charting.components

import android.graphics.Color

class Description {
    var text: String = ""
}

open class AxisBase {
    var isEnabled = true
    var axisMinimum = 0f
    var axisMaximum = 0f
    var textColor = Color.BLACK

    // Grid lines, labels and the axis line are not drawn by this stand-in.
    fun setDrawGridLines(enabled: Boolean) {}
    fun setDrawLabels(enabled: Boolean) {}
    fun setDrawAxisLine(enabled: Boolean) {}
    fun setLabelCount(count: Int, force: Boolean) {}
}

class XAxis : AxisBase()

class YAxis : AxisBase()
