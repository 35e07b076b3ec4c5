/*
 * Drives the device settings screen through Robolectric, from opening it with a saved device to
 * sending commands and judging the device's replies. Each test opens the activity, expands a row,
 * fills or picks a value, taps a button and accepts the send question. It then reads back the SMS
 * that went out and feeds in an echo. The private helpers share the single `activity` field, so
 * `open` must run before any of them. Every helper idles the main looper after acting, so views,
 * dialogs and button states are settled before the next check.
 */
package ru.sc72.iksytal.device_settings

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.R
import ru.sc72.iksytal.lastSentSms
import ru.sc72.iksytal.model.DeviceModel
import ru.sc72.iksytal.receiveSms
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.device_settings.DeviceSettingsActivity
import ru.sc72.iksytal.screen.device_settings.commands.SettingsCommandType
import ru.sc72.iksytal.screen.device_settings.commands.SettingsCommandType.*
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.widget.ButtonState
import ru.sc72.iksytal.widget.StateButton

@RunWith(RobolectricTestRunner::class)
class DeviceSettingsTest {

    private lateinit var activity: DeviceSettingsActivity

    @Before
    fun grant() {
        // SEND_SMS and READ_PHONE_STATE are granted before every test, since each test accepts at
        // least one SMS send.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE)
    }

    /** Opens the screen as the device screen's settings menu item does: the Device under Keys.DEVICE. */
    private fun open(version: Double = 315.3) {
        // The default version 315.3 unlocks the rows the tests use; the last test passes 315.0 to
        // lock the hysteresis row.
        val device = savedDevice(version = version, model = DeviceModel.GSM_8)
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity::class.java)
                .putExtra(Keys.DEVICE, device)
        // setup() takes the activity through create, start and resume, so the list is laid out
        // before the first lookup.
        activity = Robolectric.buildActivity(DeviceSettingsActivity::class.java, intent).setup().get()
    }

    /**
     * Runs the queued main-looper tasks, so clicks, rebinding and new dialogs have taken effect
     * before anything is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The row of [type], scrolled into view; fetched anew after each change, as rebinding may swap it. */
    private fun row(type: SettingsCommandType): View {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows sit in enum order, so the ordinal is the adapter position; scrolling binds the
        // holder, or the lookup below returns null and `!!` fails the test.
        list.scrollToPosition(type.ordinal)
        idle()
        return list.findViewHolderForAdapterPosition(type.ordinal)!!.itemView
    }

    private fun expand(type: SettingsCommandType) {
        row(type).findViewById<View>(R.id.headerView).performClick()
        idle()
    }

    private fun click(type: SettingsCommandType, id: Int) {
        row(type).findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Reads the button's WAIT, SUCCESS or ERROR state from a freshly fetched row.
     */
    private fun button(type: SettingsCommandType, id: Int) = row(type).findViewById<StateButton>(id).state

    /**
     * Only the newest dialog is read, so each test dismisses or answers a dialog before causing
     * the next one.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogText(id: Int) = dialog().findViewById<TextView>(id)!!.text.toString()

    /** Accepts the send question, which names the SIM1 number and the device, and returns the SMS text that went there. */
    private fun confirmSend(): String {
        assertTrue(dialogText(android.R.id.message).contains("$PHONE1 (Дача)"))
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // `!!` fails the test if accepting the question sent nothing.
        val (phone, text) = lastSentSms()!!
        assertEquals(PHONE1, phone)
        return text
    }

    @Test
    fun smsListSlotIsCheckedSentAndConfirmedByItsEcho() {
        open()
        expand(SMS_DIST_LIST)
        // Picking slot 0 raises a warning dialog at once, before any number is typed.
        row(SMS_DIST_LIST).findViewById<Spinner>(R.id.spinner).setSelection(0)
        idle()
        // The first slot warns that it gets every SMS.
        assertEquals(activity.getString(R.string.device_settings_sms_dist_alert_title), dialogText(R.id.alertTitle))
        dialog().dismiss()

        // "+7999" is too short and is refused with the phone error; the full number below passes.
        row(SMS_DIST_LIST).findViewById<EditText>(R.id.deviceSettingsEditText).setText("+7999")
        click(SMS_DIST_LIST, R.id.sendButton)
        assertEquals(activity.getString(R.string.error_phone), dialogText(android.R.id.message))
        dialog().dismiss()

        row(SMS_DIST_LIST).findViewById<EditText>(R.id.deviceSettingsEditText).setText("+79990001122")
        click(SMS_DIST_LIST, R.id.sendButton)
        // Slot 0 goes out as cell N10, with the number in brackets and the device's password after
        // it.
        assertEquals("N10(+79990001122)00000", confirmSend())
        // The button waits until the device's echo arrives.
        assertEquals(ButtonState.WAIT, button(SMS_DIST_LIST, R.id.sendButton))

        // The echo carries the same number, so the row's button turns to SUCCESS; waitFor polls it
        // until the reply has been handled.
        receiveSms(PHONE1, "systema KSYTAL-00 SMS=+79990001122")
        waitFor { button(SMS_DIST_LIST, R.id.sendButton) == ButtonState.SUCCESS }
    }

    @Test
    fun radioDelayAndKeyRowsSendTheirValues() {
        open()
        expand(SIREN_TURN_ON)
        // Radio button 1 is sent as the value 1, and the echo "Syrena=1" matches it.
        click(SIREN_TURN_ON, R.id.settingsRadioButton1)
        click(SIREN_TURN_ON, R.id.sendButton)
        assertEquals("N36(1)00000", confirmSend())
        receiveSms(PHONE1, "Syrena=1")
        waitFor { button(SIREN_TURN_ON, R.id.sendButton) == ButtonState.SUCCESS }

        expand(DELAY)
        // 100 is refused with the delay input error, while 15 below is accepted and sent as
        // N31(15).
        row(DELAY).findViewById<EditText>(R.id.deviceSettingsEditText).setText("100")
        click(DELAY, R.id.sendButton)
        assertEquals(activity.getString(R.string.device_settings_delay_input_error), dialogText(android.R.id.message))
        dialog().dismiss()
        row(DELAY).findViewById<EditText>(R.id.deviceSettingsEditText).setText("15")
        click(DELAY, R.id.sendButton)
        assertEquals("N31(15)00000", confirmSend())
        // An echo of another value is an error.
        receiveSms(PHONE1, "Zaderjka=10")
        waitFor { button(DELAY, R.id.sendButton) == ButtonState.ERROR }

        expand(ADD_KEY)
        // Spinner index 2 goes out as cell N42 with (1) for adding, and the echo names the same
        // key as "Kluch3".
        row(ADD_KEY).findViewById<Spinner>(R.id.spinner).setSelection(2)
        idle()
        click(ADD_KEY, R.id.sendButton)
        assertEquals("N42(1)00000", confirmSend())
        receiveSms(PHONE1, "Kluch3=1")
        waitFor { button(ADD_KEY, R.id.sendButton) == ButtonState.SUCCESS }
    }

    @Test
    fun correctionRowsRequestThenSendTheValue() {
        open()
        expand(CORRECTION)
        // A request sends "E075?"; the reply's first byte FD is shown as -1.5, and the overlay
        // over the field is gone once a value is read.
        click(CORRECTION, R.id.requestButton)
        assertEquals("E075? 00000", confirmSend())
        receiveSms(PHONE1, "E075=FD 20 0A FF")
        waitFor { button(CORRECTION, R.id.requestButton) == ButtonState.SUCCESS }
        assertEquals(View.GONE, row(CORRECTION).findViewById<View>(R.id.correctionOverlayLayout).visibility)
        assertEquals("-1.5", row(CORRECTION).findViewById<EditText>(R.id.deviceSettingsEditText).text.toString())

        click(CORRECTION, R.id.deviceSettingsEditText)
        // The picker is offset by 128, so 132 picks the raw value 4, shown as "+2.0" and sent as
        // "04"; with -3 shown as -1.5, each raw step is half a unit.
        dialog().findViewById<NumberPicker>(R.id.numberPicker)!!.value = 128 + 4
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("+2.0", row(CORRECTION).findViewById<EditText>(R.id.deviceSettingsEditText).text.toString())
        click(CORRECTION, R.id.sendButton)
        assertEquals("E075=04 00000", confirmSend())
        // The echo's first byte 04 matches what was sent, so the send turns to SUCCESS.
        receiveSms(PHONE1, "E075=04 20 0A FF")
        waitFor { button(CORRECTION, R.id.sendButton) == ButtonState.SUCCESS }

        // The hysteresis request carries the device's password, like every other command.
        expand(CORRECTION_GIST)
        click(CORRECTION_GIST, R.id.requestButton)
        assertEquals("E03D? 00000", confirmSend())
        receiveSms(PHONE1, "E03D=01 05 03 00 FF")
        waitFor { button(CORRECTION_GIST, R.id.requestButton) == ButtonState.SUCCESS }
        assertEquals("2.5", row(CORRECTION_GIST).findViewById<EditText>(R.id.deviceSettingsEditText).text.toString())
    }

    @Test
    fun rowAboveFirmwareShowsVersionErrorAndPendingRowShowsBusy() {
        // At 315.0 the hysteresis row is locked, and tapping its overlay shows the version error.
        open(version = 315.0)
        // The hysteresis row needs 315.21.
        click(CORRECTION_GIST, R.id.overlayView)
        assertEquals(activity.getString(R.string.version_error_title), dialogText(R.id.alertTitle))
        dialog().dismiss()

        expand(CORRECTION_BORDERS)
        // While this request awaits its reply, the row is pending, and tapping its overlay shows
        // the busy dialog instead.
        click(CORRECTION_BORDERS, R.id.requestButton)
        assertEquals("E123? 00000", confirmSend())
        click(CORRECTION_BORDERS, R.id.overlayView)
        assertEquals(activity.getString(R.string.busy_title), dialogText(R.id.alertTitle))
    }
}
