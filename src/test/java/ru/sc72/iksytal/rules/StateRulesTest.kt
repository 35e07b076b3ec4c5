/*
 * Exercises the relay and zone rule screens end to end. Rules are added through each list's fab
 * and editor, list rows are read back as text, and replies from the device's phone are checked in
 * their transformed form. A shared helper fills the editors by writing into fixed rows of the
 * editor's list, so these tests depend on that row layout. After a rule line is removed, the
 * stored rules are read from the database to show what remains. A third test feeds bad input and
 * expects an error dialog with nothing saved.
 */
package ru.sc72.iksytal.rules

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.receiveSms
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.messages_transform_rele.AddReleReplaceActivity
import ru.sc72.iksytal.screen.messages_transform_rele.ReleReplacesActivity
import ru.sc72.iksytal.screen.messages_transform_zone.AddZoneReplaceActivity
import ru.sc72.iksytal.screen.messages_transform_zone.ZoneReplacesActivity
import ru.sc72.iksytal.settle
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.dialogMessage

@RunWith(RobolectricTestRunner::class)
class StateRulesTest {

    /**
     * The property is lazy, so the device is saved only when a test first uses it and is then
     * reused for the rest of that test.
     */
    private val device by lazy { savedDevice() }

    /**
     * Reads every stored rule for the device and keeps one type, so each check sees only relay
     * rules or only zone rules.
     */
    private fun rules(type: ReplaceType) = db { replacesSync(device.id) }.filter { it.type == type }

    /**
     * Waits for a message whose raw body matches, then returns its transformed text. single fails
     * if that body was stored more than once.
     */
    private fun transformed(body: String): String? {
        waitFor { db { messagesSync(device.id) }.any { it.body == body } }
        return db { messagesSync(device.id) }.single { it.body == body }.transformed
    }

    /** Fills the relay or zone editor (an extension [block], or null for the device) and confirms. */
    private fun edit(editor: Activity, block: String?, number: String, vararg fields: Pair<Int, String>) {
        val rows = editor.findViewById<RecyclerView>(R.id.recyclerView)
        // A block means an extension. Selecting spinner item 1 and filling the second field
        // addresses the rule as block.number, which is how the list text 2.# below arises.
        if (block != null) {
            rows.row(2).findViewById<Spinner>(R.id.modelsSpinner).setSelection(1)
            rows.row(2).findViewById<EditText>(R.id.inputSecondEditText).setText(block)
        }
        rows.row(2).findViewById<EditText>(R.id.inputFirstEditText).setText(number)
        // Each field pair is an edit text id in row 4 and the text for it. Row 5 holds the confirm
        // button.
        fields.forEach { (id, text) -> rows.row(4).findViewById<EditText>(id).setText(text) }
        rows.row(5).findViewById<View>(R.id.button).performClick()
    }

    /** Opens the editor from the list's fab, fills it and waits until it has saved and closed. */
    private fun add(list: Activity, block: String?, number: String, vararg fields: Pair<Int, String>) {
        list.findViewById<View>(R.id.fab).performClick()
        val editor = startNext<Activity>(list)
        edit(editor, block, number, *fields)
        waitFor { editor.isFinishing }
    }

    @Test
    fun relayRulesForTheDeviceAndABlockNameTheReply() {
        val list = start(ReleReplacesActivity::class.java, device)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        add(list, null, "#", R.id.inputNameEditText to "Реле #",
                R.id.inputEnableEditText to "вкл", R.id.inputDisableEditText to "выкл")
        add(list, "2", "#", R.id.inputNameEditText to "Блок # реле #",
                R.id.inputEnableEditText to "откр", R.id.inputDisableEditText to "закр")
        // The row count is awaited before any text is read, so both saves are done. Rows 2 and 3
        // name the two rules, and rows 5 and 6 list the on and off states of the '#' rule.
        waitFor { rows.adapter.itemCount == 9 }
        assertEquals(listOf("# = Реле #", "2.# = Блок # реле #", "#(1) = вкл", "#(0) = выкл"),
                listOf(2, 3, 5, 6).map { (rows.row(it) as TextView).text.toString() })

        receiveSms(PHONE1, "RELE=101")
        // Worked example: RELE=101 holds three relays. Digits 1, 0, 1 map to the enable, disable
        // and enable words, and each line is named by the '#' template with the relay's position 1
        // to 3.
        assertEquals("Реле 1: вкл\nРеле 2: выкл\nРеле 3: вкл\n", transformed("RELE=101"))
        // When the first line names block 2, the block rule applies instead. That line is kept,
        // and each of the four digits is named with both the block and the relay number.
        receiveSms(PHONE1, "Blok N2\nRELE=1001")
        assertEquals("Blok N2\nБлок 2 реле 1: откр\nБлок 2 реле 2: закр\nБлок 2 реле 3: закр\nБлок 2 реле 4: откр\n",
                transformed("Blok N2\nRELE=1001"))

        // Row 5 is the '#(1)' state line. Removing it clears only the enable word of the device
        // rule, so both rules stay stored and the list loses one row.
        removeRow(rows, 5)
        waitFor { rows.adapter.itemCount == 8 }
        val own = rules(ReplaceType.RELE).single { it.number.numberType == ReplaceDeviceType.KSYTAL_GSM }
        assertEquals(listOf("Реле #", "", "выкл"),
                own.relayFields.let { listOf(it.relayName, it.enabledState, it.disableState) })
        assertEquals(2, rules(ReplaceType.RELE).size)
    }

    @Test
    fun zoneRulesForTheDeviceAndABlockNameTheReply() {
        val list = start(ZoneReplacesActivity::class.java, device)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        add(list, null, "#", R.id.inputNameEditText to "Зона #", R.id.inputNEditText to "норма",
                R.id.inputHEditText to "обрыв", R.id.inputLEditText to "замыкание",
                R.id.inputXEditText to "откл", R.id.inputXXEditText to "тревога")
        // The block rule fills only the name. Row 9 shows the '#' rule's X state, the last of its
        // five states.
        add(list, "2", "1", R.id.inputNameEditText to "Склад")
        waitFor { rows.adapter.itemCount == 10 }
        assertEquals(listOf("# = Зона #", "2.1 = Склад", "#(n) = норма", "#(X) = тревога"),
                listOf(2, 3, 5, 9).map { (rows.row(it) as TextView).text.toString() })

        // Each letter of nHLxX is one zone, in order: n, H, L, x and X map to the five state words
        // given to the '#' rule.
        receiveSms(PHONE1, "nHLxX")
        assertEquals("Зона 1: норма\nЗона 2: обрыв\nЗона 3: замыкание\nЗона 4: откл\nЗона 5: тревога\n",
                transformed("nHLxX"))

        // Row 2 is the device rule's name line. Removing it blanks the name but keeps the rule and
        // its states, as the xx state check shows.
        removeRow(rows, 2)
        waitFor { rows.adapter.itemCount == 9 }
        val own = rules(ReplaceType.ZONE).single { it.number.numberType == ReplaceDeviceType.KSYTAL_GSM }
        assertEquals("", own.zoneFields.zoneName)
        assertEquals("тревога", own.zoneFields.xxState)
    }

    @Test
    fun editorsRefuseBadNumbersAndSaveNothing() {
        val zone = start(AddZoneReplaceActivity::class.java, device)
        // 1a is not a number, so the zone editor must refuse it with the number format error.
        edit(zone, null, "1a", R.id.inputNameEditText to "Дверь")
        assertEquals(zone.getString(R.string.add_zone_replace_number_format_error), dialogMessage())

        val relay = start(AddReleReplaceActivity::class.java, device)
        // An empty but non-null block selects the block spinner item and leaves its field empty.
        // The relay editor rejects that with its name error even though the name field is filled.
        edit(relay, "", "1", R.id.inputNameEditText to "Насос")
        assertEquals(relay.getString(R.string.add_rele_replace_name_error), dialogMessage())

        settle()
        // settle runs pending work first, so a late save would still show up in the database
        // check. Neither editor may have closed.
        assertFalse(zone.isFinishing || relay.isFinishing)
        assertTrue(db { replacesSync(device.id) }.isEmpty())
    }
}
