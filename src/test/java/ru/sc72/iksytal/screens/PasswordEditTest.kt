/*
 * Robolectric tests of the password screen. Row 0's Send button asks for confirmation and then
 * sends the entered password to the saved device by SMS. A reply that repeats the password turns
 * the button to its success text. The value in row 1 is checked only when the activity is asked to
 * finish: a refused value shows an error dialog and keeps the screen open, while an accepted one
 * ends the screen with RESULT_OK and the updated Device.
 */
package ru.sc72.iksytal.screens

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.R
import ru.sc72.iksytal.lastSentSms
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.receiveSms
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.password_edit.PasswordEditActivity
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.text
import ru.sc72.iksytal.dialogMessage

/** Rows: the password in the device (sent by SMS), the password the app keeps. */
@RunWith(RobolectricTestRunner::class)
class PasswordEditTest {

    private fun start() = start(PasswordEditActivity::class.java, savedDevice(), PasswordEditActivity.DEVICE_EXTRA)

    @Test
    fun sendsTheNewPasswordAndTheReplyMarksSuccess() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val input = list.row(0).findViewById<EditText>(R.id.inputEditText)
        // Nothing holds the focus when Send is pressed.
        input.setText("1234")
        list.row(0).findViewById<View>(R.id.sendPasswordButton).performClick()
        // The SMS goes out only after the confirmation dialog's positive button is tapped. Without
        // this step lastSentSms() would still be null.
        confirmSend()
        // The typed "1234" appears inside the brackets of the sent text.
        assertEquals(PHONE1 to "N32(1234)00000", lastSentSms())

        // The reply carries Parol=1234, the same value that was sent, so the button should switch
        // to success.
        receiveSms(PHONE1, "systema KSYTAL-Parol=1234")
        waitFor { list.row(0).text(R.id.sendPasswordButton) == string(R.string.button_send_success) }
    }

    @Test
    fun invalidPasswordsAreRefused() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // This six-character value is refused before any confirmation. The dialog shows the error
        // and no SMS is recorded.
        list.row(0).findViewById<EditText>(R.id.inputEditText).setText("123456")
        list.row(0).findViewById<View>(R.id.sendPasswordButton).performClick()
        assertEquals(string(R.string.password_setup_invalid_error), dialogMessage())
        assertNull(lastSentSms())

        val inApp = list.row(1).findViewById<EditText>(R.id.inputEditText)
        inApp.setText("")
        // With row 1 empty, finish() is blocked: isFinishing stays false and the same error dialog
        // appears.
        activity.finish()
        assertFalse(activity.isFinishing)
        assertEquals(string(R.string.password_setup_invalid_error), dialogMessage())

        inApp.setText("4321")
        // Once row 1 holds "4321", finishing goes through and hands back the Device with that
        // password.
        activity.finish()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getSerializableExtra(PasswordEditActivity.DEVICE_EXTRA) as Device
        assertEquals("4321", result.password)
    }
}
