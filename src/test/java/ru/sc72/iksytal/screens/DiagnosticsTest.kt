/*
 * Drives the diagnostics screen row by row. The rows are a chart built from signal levels stored
 * before the screen opens, a voltage request, an event log request and an LED code spinner. Each
 * request confirms a send, checks the outgoing SMS, then feeds a reply and waits for the row to
 * show it. The second test opens a device with version 314.0 and expects only the chart row's
 * overlay to show, with a click on it giving the version error.
 */
package ru.sc72.iksytal.screens

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.Spinner

import com.github.mikephil.charting.charts.LineChart

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.PHONE2
import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.lastSentSms
import ru.sc72.iksytal.model.SimSignalLevel
import ru.sc72.iksytal.receiveSms
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.diagnostics.DiagnosticsActivity
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.text
import ru.sc72.iksytal.dialogMessage

/** Rows: signal chart, voltage, event log, LED codes. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {

    @Test
    fun chartFromStoredLevelsVoltageLogAndCodes() {
        val device = savedDevice(sim2 = PHONE2, version = 315.2)
        // Levels 40 and 60 on SIM index 0 and 70 on index 1 give two data sets. As the expected
        // lists show, the lone level of the second set is drawn twice.
        db { listOf(40 to 0, 60 to 0, 70 to 1).forEach { save(SimSignalLevel(deviceId = device.id, value = it.first, simIndex = it.second)) } }
        val list = start(DiagnosticsActivity::class.java, device).findViewById<RecyclerView>(R.id.recyclerView)

        val chart = list.row(0).findViewById<LineChart>(R.id.lineChartView)
        waitFor { chart.data != null }
        assertEquals(listOf(listOf(40f, 60f), listOf(70f, 70f)), chart.data!!.dataSets.map { set -> set.entries.map { it.y } })

        // Long press on the chart, then "clear": the stored levels go and the chart empties.
        list.row(0).findViewById<View>(R.id.chartLayout).performLongClick()
        (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView)
                .performItemClick(null, 0, 0)
        // After clear, both the chart data and the stored levels must be empty.
        waitFor { list.row(0).findViewById<LineChart>(R.id.lineChartView).data == null }
        assertEquals(0, db { simValues(device).blockingFirst() }.size)

        list.row(1).findViewById<View>(R.id.diagnosticsVoltageRequestButton).performClick()
        confirmSend()
        assertEquals(PHONE1 to "U? 00000", lastSentSms())
        receiveSms(PHONE1, "U01=7,0V;0\nU02=14,0V;0")
        // The voltage row must show the reply body exactly as received, line break included.
        waitFor { list.row(1).text(R.id.diagnosticsVoltageValueTextView) == "U01=7,0V;0\nU02=14,0V;0" }

        list.row(2).findViewById<View>(R.id.logsRequestButton).performClick()
        confirmSend()
        assertEquals(PHONE1 to "E100? 00000", lastSentSms())
        receiveSms(PHONE1, "E100=09 07 08 09 0A 0B 0C 0D 0E 00 01 02 03 04 05 06 FF FF")
        val logs = list.row(2).findViewById<RecyclerView>(R.id.logsRecyclerView)
        // The log list must reach 16 rows from this reply.
        waitFor { logs.adapter!!.itemCount == 16 }

        val codes = list.row(3).findViewById<Spinner>(R.id.showCodesSpinner)
        // Selecting item 6 must leave the spinner disabled once the looper has run the selection
        // callback.
        codes.setSelection(6)
        idle()
        assertFalse(codes.isEnabled)
    }

    @Test
    fun rowsAboveTheFirmwareShowTheVersionError() {
        val list = start(DiagnosticsActivity::class.java, savedDevice(version = 314.0))
                .findViewById<RecyclerView>(R.id.recyclerView)
        // With version 314.0, only row 0's overlay is visible, and rows 1 to 3 stay usable.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE),
                (0..3).map { list.row(it).findViewById<View>(R.id.overlayView).visibility })
        list.row(0).findViewById<View>(R.id.overlayView).performClick()
        assertEquals(string(R.string.version_error), dialogMessage())
    }
}
