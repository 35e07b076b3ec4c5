/*
 * Tests the sensor list screen. Row 0 requests the current choice, row 1 sends a new one, and the
 * rows after them hold one checkbox per sensor. A request reply such as "SMS=13" ticks sensors 1
 * and 3. Sending lists the ticked sensor numbers in order, and an echo of the same digits marks
 * success. On firmware before 315 only one sensor can be ticked and a warning shows once; sending
 * with nothing ticked sends 0.
 */
package ru.sc72.iksytal.screens

import android.support.v7.widget.RecyclerView
import android.widget.CheckBox

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.R
import ru.sc72.iksytal.lastSentSms
import ru.sc72.iksytal.receiveSms
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.sensors.SensorListActivity
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.text
import ru.sc72.iksytal.dialogMessage

@RunWith(RobolectricTestRunner::class)
class SensorsTest {

    /**
     * Sensor n sits at row n + 1, since rows 0 and 1 hold the request and send buttons.
     */
    private fun RecyclerView.box(sensor: Int) = row(sensor + 1).findViewById<CheckBox>(R.id.sensorCheckbox)
    /**
     * With 8 rows this checks sensors 1 to 6, at rows 2 to 7.
     */
    private fun RecyclerView.ticked() = (1 until adapter!!.itemCount - 1).filter { box(it).isChecked }

    @Test
    fun requestFillsTheBoxesAndTheEchoConfirmsTheSend() {
        val list = start(SensorListActivity::class.java, savedDevice(version = 315.1))
                .findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(8, list.adapter!!.itemCount)

        list.row(0).findViewById<android.view.View>(R.id.stateButton).performClick()
        confirmSend()
        assertEquals(PHONE1 to "N38? 00000", lastSentSms())
        receiveSms(PHONE1, "systema KSYTAL-T-datchik SMS=13")
        // The reply digits "13" map one digit per sensor, ticking sensors 1 and 3.
        waitFor { list.ticked() == listOf(1, 3) }

        list.box(2).performClick()
        list.row(1).findViewById<android.view.View>(R.id.stateButton).performClick()
        confirmSend()
        // Adding sensor 2 gives the digits "123", in sensor order.
        assertEquals(PHONE1 to "N38(123)00000", lastSentSms())
        receiveSms(PHONE1, "systema KSYTAL-T-datchik SMS=123")
        waitFor { list.row(1).text(R.id.stateButton) == string(R.string.button_send_success) }
    }

    @Test
    fun oldFirmwareTakesOneSensorAndWarnsOnce() {
        val list = start(SensorListActivity::class.java, savedDevice(version = 314.9))
                .findViewById<RecyclerView>(R.id.recyclerView)
        list.box(1).performClick()
        assertEquals(string(R.string.sensors_warning_one), dialogMessage())
        ShadowDialog.reset()

        list.box(3).performClick()
        // Only sensor 3 ends up ticked, and no second warning appears.
        assertEquals(listOf(3), list.ticked())
        assertNull(ShadowDialog.getLatestDialog())

        list.box(3).performClick()
        list.row(1).findViewById<android.view.View>(R.id.stateButton).performClick()
        confirmSend()
        // Unticking the last sensor leaves none ticked, and that choice is sent as "0".
        assertEquals(PHONE1 to "N38(0)00000", lastSentSms())
    }
}
