// Stand-in for MPAndroidChart (com.github.mikephil.charting), which Maven Central does not serve:
// a plain line chart that draws each data set as a line over the x and left-axis ranges, or the
// no-data text when it has no data.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

class LineChart(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val description = Description()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var data: LineData? = null
    private var noData = ""

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f; textSize = 32f }

    fun setNoDataText(text: String) { noData = text }
    // The chart takes no touches in this stand-in.
    fun setTouchEnabled(enabled: Boolean) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val lineData = data
        if (lineData == null) {
            paint.color = Color.GRAY
            canvas.drawText(noData, 0f, height / 2f, paint)
            return
        }
        val xRange = Math.max(xAxis.axisMaximum - xAxis.axisMinimum, 1f)
        val yRange = Math.max(axisLeft.axisMaximum - axisLeft.axisMinimum, 1f)
        for (set in lineData.dataSets) {
            paint.color = set.color
            set.entries.zipWithNext { a, b ->
                canvas.drawLine(
                    (a.x - xAxis.axisMinimum) / xRange * width, height - (a.y - axisLeft.axisMinimum) / yRange * height,
                    (b.x - xAxis.axisMinimum) / xRange * width, height - (b.y - axisLeft.axisMinimum) / yRange * height,
                    paint)
            }
        }
    }
}
