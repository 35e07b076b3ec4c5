/*
 * A Robolectric test walks the auto-clear settings screen: it opens with the checkbox on and a
 * count of 200, and each checkbox tap saves autoLogClear to the device at once. Finishing
 * validates the count: values that are out of range or not numeric show the error dialog and keep
 * the screen open. A valid count finishes with RESULT_OK, returns the updated device under
 * Keys.DEVICE and deletes the oldest messages beyond it.
 */
package ru.sc72.iksytal.rules

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.util.Date

import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Message
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.autoclear_settings.AutoClearActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.dialogMessage

@RunWith(RobolectricTestRunner::class)
class AutoClearTest {

    @Test
    fun autoClearSavesItsFieldsAndDeletesTheOldestMessagesBeyondTheCount() {
        val device = savedDevice()
        (1..15).forEach { db { saveMessage(Message(body = "m$it", date = Date(it * 1000L), deviceId = device.id)) } }
        val screen = start(AutoClearActivity::class.java, device)
        val checkbox = screen.findViewById<CheckBox>(R.id.checkbox)
        val count = screen.findViewById<EditText>(R.id.countEditText)
        assertTrue(checkbox.isChecked)
        assertEquals("200", count.text.toString())

        checkbox.performClick()
        waitFor { !db { devicesWithPhone(device.sim1) }.single().autoLogClear }
        checkbox.performClick()
        waitFor { db { devicesWithPhone(device.sim1) }.single().autoLogClear }

        // 9 and 1001 are refused while 10 passes below.
        for (bad in listOf("9", "1001", "abc")) {
            count.setText(bad)
            screen.finish()
            assertEquals(screen.getString(R.string.autoclear_error), dialogMessage())
            assertFalse(screen.isFinishing)
        }

        count.setText("10")
        screen.finish()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent.getSerializableExtra(Keys.DEVICE) as Device
        assertTrue(result.autoLogClear)
        assertEquals(10, result.logMaxCount)
        waitFor { db { messagesSync(device.id) }.size == 10 }
        // The five oldest, m1 to m5, are deleted.
        assertEquals((6..15).map { "m$it" }.toSet(), db { messagesSync(device.id) }.map { it.body }.toSet())
        assertEquals(10, db { devicesWithPhone(device.sim1) }.single().logMaxCount)
    }
}
