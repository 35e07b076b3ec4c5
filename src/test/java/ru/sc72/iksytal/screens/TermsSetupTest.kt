/*
 * Tests the relay terms screen, which has one spinner per relay. The request SMS "N37?" gets a
 * reply such as "rele=102". Each digit is taken as the spinner position of relays 1 to 3, and the
 * terms are saved to the database at once. Send builds "N37(...)" from the current positions, and
 * a matching echo marks success and saves again. Finishing returns the device with those terms
 * under Keys.DEVICE. Below firmware 315 the spinners offer fewer items, relays 1 and 3 are covered
 * by a tappable overlay that reports them unavailable, and only relay 2's digit is sent.
 */
package ru.sc72.iksytal.screens

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.lastSentSms
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.receiveSms
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.terms_setup.TermsSetupActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.text
import ru.sc72.iksytal.dialogMessage

/** Rows: reference, request, header, relays 1 to 3 (rows 3 to 5), send. */
@RunWith(RobolectricTestRunner::class)
class TermsSetupTest {

    /**
     * Relay n is at row n + 2, so relays 1 to 3 are rows 3 to 5.
     */
    private fun RecyclerView.spinner(relay: Int) = row(relay + 2).findViewById<Spinner>(R.id.spinner)
    private fun RecyclerView.selected() = (1..3).map { spinner(it).selectedItemPosition }
    /**
     * Reads the stored copy of the device from the database. blockingFirst() takes the first list
     * emitted, and single() fails unless exactly one device has this id. The terms are converted
     * to a list so they compare equal to listOf.
     */
    private fun storedTerms(id: Int) = db { allDevices().blockingFirst() }.single { it.id == id }.terms.toList()

    @Test
    fun requestFillsAndSavesTheTermsAndSendReturnsTheDevice() {
        val device = savedDevice(version = 315.2)
        val activity = start(TermsSetupActivity::class.java, device)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(10, list.spinner(1).adapter.count)

        list.row(1).findViewById<View>(R.id.button).performClick()
        confirmSend()
        assertEquals(PHONE1 to "N37? 00000", lastSentSms())
        receiveSms(PHONE1, "systema KSYTAL-T-datchik rele=102")
        // "rele=102" maps relay 1 to position 1, relay 2 to 0 and relay 3 to 2.
        waitFor { list.selected() == listOf(1, 0, 2) }
        // The request reply alone already updates the stored terms, before any send.
        waitFor { storedTerms(device.id) == listOf(1, 0, 2) }

        list.spinner(2).setSelection(3)
        idle()
        list.row(6).findViewById<View>(R.id.button).performClick()
        confirmSend()
        // Moving relay 2 to position 3 turns 1,0,2 into the digits "132".
        assertEquals(PHONE1 to "N37(132)00000", lastSentSms())
        receiveSms(PHONE1, "systema KSYTAL-T-datchik rele=132")
        waitFor { list.row(6).text(R.id.button) == string(R.string.button_send_success) }
        waitFor { storedTerms(device.id) == listOf(1, 3, 2) }

        activity.finish()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getSerializableExtra(Keys.DEVICE) as Device
        // terms is an array, so it needs assertArrayEquals rather than assertEquals.
        assertArrayEquals(arrayOf(1, 3, 2), result.terms)
    }

    @Test
    fun firmwareBelow315LocksRelays1And3AndSendsRelay2Only() {
        val list = start(TermsSetupActivity::class.java, savedDevice(version = 314.0))
                .findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(7, list.spinner(1).adapter.count)
        // The overlay over relay 1's row takes the tap and explains that the relay is unavailable.
        list.row(3).findViewById<View>(R.id.overlayView).performClick()
        assertEquals(string(R.string.terms_setup_error_relay_unavailable), dialogMessage())
        // Relay 2 has no overlay, so its spinner can be changed.
        assertEquals(View.GONE, list.row(4).findViewById<View>(R.id.overlayView).visibility)

        list.spinner(2).setSelection(4)
        idle()
        list.row(6).findViewById<View>(R.id.button).performClick()
        confirmSend()
        // Only relay 2's position 4 is sent, as a single digit.
        assertEquals(PHONE1 to "N37(4)00000", lastSentSms())
        receiveSms(PHONE1, "systema KSYTAL-T-datchik rele=4")
        waitFor { list.row(6).text(R.id.button) == string(R.string.button_send_success) }
    }
}
