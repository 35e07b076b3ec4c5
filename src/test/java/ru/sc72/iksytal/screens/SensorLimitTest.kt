/*
 * Tests the sensor limit screen on firmware 315.1. Two spinners pick the limit type and the
 * sensor, and the edit text gives the temperature. The button checks the value, asks for
 * confirmation and sends "Temp.<type><sensor>=<value>". The reply lists the device's limits: the
 * button shows success when the reply repeats the sent value and error when it does not. Values
 * outside −55 to 125, empty or not numeric, raise an error dialog and send nothing.
 */
package ru.sc72.iksytal.screens

import android.widget.EditText
import android.widget.Spinner

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.R
import ru.sc72.iksytal.lastSentSms
import ru.sc72.iksytal.receiveSms
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.sensor_limit.SensorLimitActivity
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.text
import ru.sc72.iksytal.dialogMessage

@RunWith(RobolectricTestRunner::class)
class SensorLimitTest {

    @Test
    fun sendsTheLimitAndTheReplyDecidesSuccessOrError() {
        val activity = start(SensorLimitActivity::class.java, savedDevice(version = 315.1))
        val input = activity.findViewById<EditText>(R.id.limitTempEditText)
        val button = activity.findViewById<android.view.View>(R.id.limitButton)
        activity.findViewById<Spinner>(R.id.limitTypeSpinner).setSelection(1)
        activity.findViewById<Spinner>(R.id.limitTempSpinner).setSelection(2)
        // Runs the main looper so the spinner selections take effect before the first send.
        idle()

        input.setText("-55")
        button.performClick()
        confirmSend()
        assertEquals(PHONE1 to "Temp.L3=-55 00000", lastSentSms())
        // The reply lists both limits of sensor 3. Its L3 of -55 matches the sent value.
        receiveSms(PHONE1, "systema KSYTAL-\nTemp.H3=+30\nTemp.L3=-55")
        waitFor { activity.window.decorView.text(R.id.limitButton) == string(R.string.button_send_success) }

        input.setText("40")
        button.performClick()
        confirmSend()
        assertEquals(PHONE1 to "Temp.L3=40 00000", lastSentSms())
        // The reply still says -55 after 40 was sent, so the mismatch turns the button to error.
        receiveSms(PHONE1, "systema KSYTAL-\nTemp.H3=+30\nTemp.L3=-55")
        waitFor { activity.window.decorView.text(R.id.limitButton) == string(R.string.button_send_error) }
    }

    @Test
    fun valuesOutsideMinus55To125AreRefused() {
        val activity = start(SensorLimitActivity::class.java, savedDevice(version = 315.1))
        val input = activity.findViewById<EditText>(R.id.limitTempEditText)
        // Below the range, above it, empty, and not a number all give the same message. Each value
        // is passed as the assertion message, so a failure names the input.
        for (value in listOf("-56", "126", "", "abc")) {
            input.setText(value)
            activity.findViewById<android.view.View>(R.id.limitButton).performClick()
            assertEquals(value, string(R.string.sensor_limit_error_temp), dialogMessage())
        }
        assertNull(lastSentSms())

        // The upper bound 125 itself is accepted. The reply writes it as "+125", and that still
        // counts as a match with the unsigned "125" sent.
        input.setText("125")
        activity.findViewById<android.view.View>(R.id.limitButton).performClick()
        confirmSend()
        assertEquals(PHONE1 to "Temp.H1=125 00000", lastSentSms())
        receiveSms(PHONE1, "systema KSYTAL-\nTemp.H1=+125\nTemp.L1=+30")
        waitFor { activity.window.decorView.text(R.id.limitButton) == string(R.string.button_send_success) }
    }
}
