/*
 * Tests the two adding screens, one for a heating mode and one for a command. Each form is filled
 * step by step, and every press of its button is checked against the next validation message. An
 * empty message means the item was saved and the screen finished, after which the test reads it
 * back from the database. Further tests show how firmware version and thermostat relays lock
 * spinner choices or whole cards behind an overlay. The save helpers dismiss each shown dialog, so
 * the next press is judged against a fresh one.
 */
package ru.sc72.iksytal.front

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.add_command.AddCommandActivity
import ru.sc72.iksytal.screen.add_mode.AddModeActivity
import ru.sc72.iksytal.waitFor

@RunWith(RobolectricTestRunner::class)
class AddModeTest {

    @Before
    fun setUp() = grantAll()

    /**
     * Types into one of the form's text fields.
     */
    private fun AddModeActivity.set(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Presses save and returns the shown message, or null when none appeared; the dialog is
     * dismissed, so the next call sees only its own.
     */
    private fun AddModeActivity.save(): String? {
        findViewById<View>(R.id.button).performClick()
        frames()
        return shownMessage()?.also { latestDialog().dismiss() }
    }

    @Test
    fun formChecksItsFieldsAndSavesTheModeFirst() {
        // With terms of three 1s, all three relays are offered plus the combined "1, 2, 3"; the
        // existing mode lets the test find the new one among the device's modes.
        val device = savedDevice(version = 316.0).apply { terms = arrayOf(1, 1, 1) }
        db { saveMode(Mode().apply { name = "Старый"; deviceId = device.id; orderIndex = 4 }) }
        val activity = start(AddModeActivity::class.java, device)
        val spinner = activity.findViewById<Spinner>(R.id.numSpinner)
        assertEquals(listOf("1", "2", "3", "1, 2, 3"), (0 until spinner.count).map { spinner.adapter.getItem(it) })
        // Relay choices exist, so the spinner is not covered.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.overlayView).visibility)

        // The empty name is reported before any temperature check.
        assertEquals(activity.getString(R.string.add_mode_error_name), activity.save())
        activity.set(R.id.nameEditText, "Тепло")
        activity.set(R.id.input1EditText, "тепло")
        assertEquals(activity.getString(R.string.add_mode_error_temp), activity.save())
        activity.set(R.id.input1EditText, "126")
        // 126 is out of range, while -55 here and 125 below are accepted.
        assertEquals(activity.getString(R.string.add_mode_error_temp_range), activity.save())
        activity.set(R.id.input1EditText, "-55")
        // Checking the box reveals the second temperature, which must then be filled before
        // saving.
        activity.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.input2EditText).visibility)
        assertEquals(activity.getString(R.string.add_mode_error_temp), activity.save())
        activity.set(R.id.input2EditText, "125")
        spinner.setSelection(3)
        // No message means the mode was saved, and the screen then finishes.
        assertEquals(null, activity.save())
        waitFor { activity.isFinishing }

        // The new mode comes first in the device's list and is stored with orderIndex 3.
        val mode = db { modes(device.id).blockingFirst() }.first()
        assertEquals(listOf<Any?>("Тепло", 3, "-55", "125", true, 3),
                listOf(mode.name, mode.num, mode.temp1, mode.temp2, mode.separateCheck, mode.orderIndex))
    }

    @Test
    fun relayChoicesFollowFirmwareAndThermostatRelays() {
        // The Device is built in memory with id 1, so only the form's layout is examined.
        fun open(version: Double, terms: Array<Int>) =
                start(AddModeActivity::class.java, Device(id = 1, version = version, terms = terms))
        fun AddModeActivity.choices() = findViewById<Spinner>(R.id.numSpinner).let { s -> (0 until s.count).map { s.adapter.getItem(it) } }
        fun AddModeActivity.overlayAlert(): String? {
            findViewById<View>(R.id.overlayView).performClick()
            frames()
            return shownMessage()
        }

        // Firmware 313 offers relay 2 alone, explains that through the version alert, and hides
        // the separate-check option.
        open(313.0, arrayOf(0, 0, 0)).run {
            assertEquals(listOf("2"), choices())
            assertEquals(getString(R.string.add_mode_num_version), overlayAlert())
            assertEquals(View.GONE, findViewById<View>(R.id.separateCheckView).visibility)
        }
        // From 314 the separate-check option is shown.
        open(314.0, arrayOf(0, 0, 0)).run {
            assertEquals(View.VISIBLE, findViewById<View>(R.id.separateCheckView).visibility)
        }
        // At 315, with a 5 in the middle relay's term, only relay 2 is offered and the alert is
        // the only-relay message.
        open(315.0, arrayOf(0, 5, 0)).run {
            assertEquals(listOf("2"), choices())
            assertEquals(getString(R.string.add_mode_num_only), overlayAlert())
        }
        // Terms of 1 for relays 1 and 3 offer just those two, with no overlay.
        open(315.0, arrayOf(1, 0, 1)).run {
            assertEquals(listOf("1", "3"), choices())
            assertEquals(View.GONE, findViewById<View>(R.id.overlayView).visibility)
        }
        // With no relay terms, nothing can be chosen, and saving with a name fails on the relay
        // choice.
        open(315.0, arrayOf(0, 0, 0)).run {
            assertEquals(emptyList<String>(), choices())
            assertEquals(getString(R.string.add_mode_num_empty), overlayAlert())
            // The alert is dismissed, so the save below is judged by its own message.
            latestDialog().dismiss()
            findViewById<EditText>(R.id.nameEditText).setText("Тепло")
            findViewById<View>(R.id.button).performClick()
            frames()
            assertEquals(getString(R.string.add_mode_error_num), shownMessage())
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class AddCommandTest {

    @Before
    fun setUp() = grantAll()

    @Test
    fun customCommandIsCheckedAndSavedFirst() {
        // Firmware 315.2 unlocks every card, including the temperature card the second test locks.
        val device = savedDevice(version = 315.2)
        db { saveCommand(Command(name = "Старая", smsText = "T?", deviceId = device.id, orderIndex = 2)) }
        val activity = start(AddCommandActivity::class.java, device)
        val list = activity.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)
        // There are 11 cards, and the last, at index 10, takes a custom SMS text.
        assertEquals(11, list.adapter!!.itemCount)

        val card = list.row(10)
        card.findViewById<View>(R.id.headerView).performClick()
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.expandedView).visibility)
        // Presses the card's save button and returns the shown message, or null, dismissing the
        // dialog.
        fun save(): String? {
            card.findViewById<View>(R.id.button).performClick()
            frames()
            return shownMessage()?.also { latestDialog().dismiss() }
        }
        assertEquals(activity.getString(R.string.add_command_error_name), save())
        card.findViewById<EditText>(R.id.inputEditText).setText("Статус")
        // A name alone is refused until the custom text is filled.
        assertEquals(activity.getString(R.string.add_command_custom_error), save())
        card.findViewById<EditText>(R.id.customCommandEditText).setText("Status")
        // Unchecking the box stores passwordNeeded as 0.
        card.findViewById<CheckBox>(R.id.customCommandCheckbox).isChecked = false
        assertEquals(null, save())
        waitFor { activity.isFinishing }

        val command = db { commands(device.id).blockingFirst() }.first()
        // The new command is first in the list with orderIndex 1, ahead of the old one's 2.
        assertEquals(listOf<Any>("Статус", "Status", 0, 1), listOf(command.name, command.smsText, command.passwordNeeded, command.orderIndex))
    }

    @Test
    fun cardsAboveTheFirmwareShowTheVersionError() {
        val activity = start(AddCommandActivity::class.java, savedDevice(version = 314.0))
        val list = activity.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)
        // The voltage card needs 314, which the device has, so it is not covered.
        assertEquals(View.GONE, list.row(6).findViewById<View>(R.id.overlayView).visibility) // voltage, 314
        val temp = list.row(5).findViewById<View>(R.id.overlayView) // temperature, 315.2
        assertEquals(View.VISIBLE, temp.visibility)
        temp.performClick()
        frames()
        assertEquals(activity.getString(R.string.version_error), shownMessage())
        // The version error leaves the screen open.
        assertFalse(activity.isFinishing)
    }
}
