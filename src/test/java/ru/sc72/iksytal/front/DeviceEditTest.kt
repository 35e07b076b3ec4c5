/*
 * Tests the device edit screen, both for a new device and for a saved one. Text is typed into rows
 * and checked against the validation message the done button shows. The firmware, password and
 * active-SIM rows open other screens, and the helper answers those with a result as they would. A
 * new device is saved with the default commands and some rules. A saved device is saved when the
 * screen finishes, and invalid data keeps the screen open.
 */
package ru.sc72.iksytal.front

import android.app.Activity
import android.content.Intent
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import kotlinx.android.synthetic.main.activity_list.*

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.PHONE2
import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.DeviceModel
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.active_sim.ActiveSimEditActivity
import ru.sc72.iksytal.screen.device_edit.DeviceEditActivity
import ru.sc72.iksytal.screen.password_edit.PasswordEditActivity
import ru.sc72.iksytal.screen.version.FirmwareVersionActivity
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.text

@RunWith(RobolectricTestRunner::class)
class DeviceEditTest {

    @Before
    fun setUp() = grantAll()

    /**
     * Types into the text field of the row at this position.
     */
    private fun DeviceEditActivity.type(position: Int, text: String) =
            recyclerView.row(position).findViewById<EditText>(R.id.inputEditText).setText(text)

    /**
     * Presses the button in row 7 and returns the dialog's message.
     */
    private fun DeviceEditActivity.done(): String {
        recyclerView.row(7).findViewById<android.view.View>(R.id.button).performClick()
        frames()
        return latestDialog().message()
    }

    /** Opens a row's screen and brings back [result] as that screen does. */
    private fun DeviceEditActivity.answer(position: Int, screen: Class<*>, result: Intent) {
        recyclerView.row(position).performClick()
        val request = shadowOf(this).nextStartedActivityForResult
        // The click must start the expected screen before its result is returned.
        assertEquals(screen.name, request.intent.component!!.className)
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, result)
        frames()
    }

    @Test
    fun newDeviceIsCheckedThenSavedWithDefaultCommandsAndRules() {
        val activity = start(DeviceEditActivity::class.java)
        // Checks come in order: name, then the SIM1 number, then model.
        assertEquals(activity.getString(R.string.device_edit_error_name), activity.done())
        activity.type(0, "Дача")
        // "123" is not accepted as a SIM1 number; PHONE1 below passes.
        activity.type(2, "123")
        assertEquals(activity.getString(R.string.device_edit_error_sim1), activity.done())
        activity.type(2, PHONE1)
        assertEquals(activity.getString(R.string.device_edit_error_model), activity.done())

        // The firmware screen returns the model and version, after which the button saves and
        // closes without a dialog.
        activity.answer(6, FirmwareVersionActivity::class.java, Intent()
                .putExtra(FirmwareVersionActivity.RESULT_EXTRA_MODEL, DeviceModel.GSM_4)
                .putExtra(FirmwareVersionActivity.RESULT_EXTRA_VERSION, 315.0))
        activity.recyclerView.row(7).findViewById<android.view.View>(R.id.button).performClick()
        waitFor { activity.isFinishing }

        val device = db { allDevices().blockingFirst() }.single()
        assertEquals("Дача" to PHONE1, device.name to device.sim1)
        db {
            // The stored commands carry the default names in the same order, and at least one rule
            // is added.
            assertEquals(device.defaultCommands().map { it.name }, commands(device.id).blockingFirst().map { it.name })
            assertTrue(replacesSync(device.id).isNotEmpty())
        }
    }

    @Test
    fun editRowsTakeTheirResultsAndInvalidDataKeepsTheScreenOpen() {
        val saved = savedDevice("Дача", sim2 = PHONE2)
        val activity = start(DeviceEditActivity::class.java, saved)
        // A saved device is edited in 7 rows.
        assertEquals(7, activity.recyclerView.adapter!!.itemCount)

        activity.answer(4, PasswordEditActivity::class.java,
                Intent().putExtra(PasswordEditActivity.DEVICE_EXTRA, saved.copy(password = "4321")))
        // The password returned by its screen is shown in its row.
        assertEquals("4321", activity.recyclerView.row(4).text(R.id.deviceEditValueTextView))
        activity.answer(5, ActiveSimEditActivity::class.java,
                Intent().putExtra(ActiveSimEditActivity.DEVICE_EXTRA, saved.copy(activeSim = 1, simIndex = 1)))
        // Active SIM 1 is shown as "SIM2".
        assertEquals("SIM2", activity.recyclerView.row(5).text(R.id.deviceEditValueTextView))
        activity.answer(6, FirmwareVersionActivity::class.java, Intent()
                .putExtra(FirmwareVersionActivity.RESULT_EXTRA_MODEL, DeviceModel.GSM_8)
                .putExtra(FirmwareVersionActivity.RESULT_EXTRA_VERSION, 316.0))
        // Model and version are shown together, with the version to three decimals.
        assertEquals("GSM-8    316.000", activity.recyclerView.row(6).text(R.id.deviceEditValueTextView))

        // Finishing with an empty name shows the name error and keeps the screen open.
        activity.type(0, "")
        activity.finish()
        frames()
        assertEquals(activity.getString(R.string.device_edit_error_name), latestDialog().message())
        assertFalse(activity.isFinishing)

        activity.type(0, "Баня")
        // With a name given, finishing saves every edited field and closes the screen.
        activity.finish()
        waitFor { activity.isFinishing }
        val device = db { allDevices().blockingFirst() }.single()
        assertEquals(listOf<Any?>("Баня", "4321", 1, 1, DeviceModel.GSM_8, 316.0),
                listOf(device.name, device.password, device.activeSim, device.simIndex, device.model, device.version))
    }
}
