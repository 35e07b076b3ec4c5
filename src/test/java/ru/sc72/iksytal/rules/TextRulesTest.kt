/*
 * Covers the sensor-name and custom replacement screens. A shared helper adds a rule through the
 * fab and its editor, reopens that rule from its row to change the value, then removes it through
 * the long-press menu, checking the database and the list after each step. Another test stores the
 * device's default rules plus an own sensor name and checks that a received reply uses the own
 * name ahead of the '#' template. The remaining sensor test walks the editor's input errors before
 * saving a '#' template.
 */
package ru.sc72.iksytal.rules

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.receiveSms
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.messages_transform_replace.RandomReplacesActivity
import ru.sc72.iksytal.screen.messages_transform_term.AddTermReplaceActivity
import ru.sc72.iksytal.screen.messages_transform_term.TermReplacesActivity
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.dialogMessage

@RunWith(RobolectricTestRunner::class)
class TextRulesTest {

    private val device by lazy { savedDevice() }

    private fun rules(type: ReplaceType) = db { replacesSync(device.id) }.filter { it.type == type }

    /**
     * Fills two fields by id and confirms. Returning the activity lets a call chain straight from
     * startNext.
     */
    private fun Activity.fill(first: Int, firstText: String, second: Int, secondText: String): Activity {
        findViewById<EditText>(first).setText(firstText)
        findViewById<EditText>(second).setText(secondText)
        findViewById<View>(R.id.confirm).performClick()
        return this
    }

    /** Adds a rule with the fab, edits it from its row, then removes it from its long-press menu. */
    private fun addEditRemove(list: Activity, type: ReplaceType, first: Int, second: Int, text: (Replace) -> String) {
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        list.findViewById<View>(R.id.fab).performClick()
        val add = startNext<Activity>(list).fill(first, "5", second, "Котёл")
        // One add gives three rows, so the new rule sits at row 2, where the helper reads it next.
        waitFor { add.isFinishing && rows.adapter.itemCount == 3 }
        // Term rows are a TextView themselves, while custom rows hold a key view inside. The
        // expected text is built from the stored rule by the caller's lambda.
        assertEquals(text(rules(type).single()), (rows.row(2) as? TextView ?: rows.row(2).findViewById(R.id.key)).text.toString())

        rows.row(2).performClick()
        val edit = startNext<Activity>(list)
        // The editor must open prefilled with the saved value. Keeping key 5 means the single
        // stored rule's value changes instead of a second rule appearing.
        assertEquals("Котёл", edit.findViewById<EditText>(second).text.toString())
        edit.fill(first, "5", second, "Бойлер")
        waitFor { edit.isFinishing && rules(type).singleOrNull()?.value == "Бойлер" }

        removeRow(rows, 2)
        // Removal must leave two rows and no stored rule of this type.
        waitFor { rules(type).isEmpty() && rows.adapter.itemCount == 2 }
    }

    @Test
    fun sensorNamesAreAddedEditedAndRemoved() {
        val list = start(TermReplacesActivity::class.java, device)
        addEditRemove(list, ReplaceType.TERM, R.id.inputNumberEditText, R.id.inputNameEditText) { "${it.key} = ${it.value}" }
    }

    @Test
    fun ownSensorNameNamesTheReplyBeforeTheDefaultTemplate() {
        // Saved as the device editor saves a new device: with its default rules, the '#' template first.
        db { device.defaultReplaces(RuntimeEnvironment.getApplication(), device.id).forEach { saveReplace(it) } }
        start(AddTermReplaceActivity::class.java, device).fill(R.id.inputNumberEditText, "2", R.id.inputNameEditText, "Кухня")
        // Two term rules are expected: the default '#' template and the own name for sensor 2.
        waitFor { rules(ReplaceType.TERM).size == 2 }

        receiveSms(PHONE1, "T2=+21,5C\nT3=+20,0C")
        waitFor { db { messagesSync(device.id) }.isNotEmpty() }
        // Sensor 2 gets its own name while sensor 3 falls back to the template's default name, so
        // the own rule is applied in place of the template for that sensor.
        assertEquals("Кухня=+21,5C\nТермодатчик №3=+20,0C", db { messagesSync(device.id) }.single().transformed)
    }

    @Test
    fun sensorEditorChecksNameAndNumber() {
        val add = start(AddTermReplaceActivity::class.java, device)
        // The checks run in order: an empty name, then an empty number, then a number with
        // letters. Each shows its own error while the editor stays open.
        add.fill(R.id.inputNameEditText, "", R.id.inputNumberEditText, "5")
        assertEquals(add.getString(R.string.add_term_replace_name_error), dialogMessage())
        add.fill(R.id.inputNameEditText, "Котёл", R.id.inputNumberEditText, "")
        assertEquals(add.getString(R.string.add_term_replace_number_error), dialogMessage())
        add.fill(R.id.inputNameEditText, "Котёл", R.id.inputNumberEditText, "5a")
        assertEquals(add.getString(R.string.add_term_replace_number_format_error), dialogMessage())
        assertFalse(add.isFinishing)

        // '#' is accepted in the number field, so a template rule is saved and the editor closes.
        add.fill(R.id.inputNameEditText, "Датчик #", R.id.inputNumberEditText, "#")
        waitFor { add.isFinishing }
        assertTrue(rules(ReplaceType.TERM).single().let { it.key == "#" && it.value == "Датчик #" })
    }

    @Test
    fun customReplacementsAreAddedEditedAndRemoved() {
        val list = start(RandomReplacesActivity::class.java, device)
        addEditRemove(list, ReplaceType.RANDOM, R.id.inputKeyEditText, R.id.inputValueEditText) { it.key }
    }
}
