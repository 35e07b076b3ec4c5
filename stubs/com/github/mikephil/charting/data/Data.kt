// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve:
// the chart's points, lines and data, with only the members DiagnosticsAdapter and ChartData call.
package com.github.mikephil.charting.data

import android.graphics.Color

class Entry(val x: Float, val y: Float)

class LineDataSet(val entries: List<Entry>, val label: String) {
    var color = Color.BLUE
    val entryCount get() = entries.size

    // Values and circles are not drawn by this stand-in.
    fun setDrawValues(enabled: Boolean) {}
    fun setDrawCircles(enabled: Boolean) {}
}

class LineData(val dataSets: List<LineDataSet>)
