/*
 * A Robolectric test drives the export screen for a device holding one command, one mode and one
 * rule. open seeds that data, grants storage writing, starts the screen through a controller kept
 * for recreation and waits until each group is loaded. checkbox maps an export item to its row,
 * and export taps the button and picks an action from the list dialog. The tests check what save
 * writes, what share sends, that the folder chooser survives recreation, and how the command group
 * and main-screen entries tick each other.
 */
package ru.sc72.iksytal.rules

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

import java.io.File

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.export.ExportActivity
import ru.sc72.iksytal.screen.export.ExportAdapter
import ru.sc72.iksytal.screen.export.ExportItem
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.dialogMessage

@RunWith(RobolectricTestRunner::class)
class ExportTest {

    /**
     * Kept so a test can recreate the activity, as on rotation.
     */
    private lateinit var controller: ActivityController<ExportActivity>
    private lateinit var screen: ExportActivity
    private lateinit var rows: RecyclerView
    private lateinit var adapter: ExportAdapter

    /** Opens the export screen (as the device list's long-press item does) for a device with data. */
    private fun open() {
        val device = savedDevice(name = "Дача")
        db { saveCommand(Command(name = "Баланс", smsText = "Balans", deviceId = device.id, selected = 1)) }
        db { saveMode(Mode().apply { name = "Эконом"; temp1 = "+10"; deviceId = device.id }) }
        db { saveReplace(Replace(type = ReplaceType.TERM, key = "1", value = "Котёл", deviceId = device.id)) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        controller = startController(ExportActivity::class.java, device)
        screen = controller.get()
        rows = screen.findViewById(R.id.recyclerView)
        adapter = rows.adapter as ExportAdapter
        // Each group lists two items for its single seeded entry; nothing is checked until all
        // three groups are loaded.
        waitFor { adapter.commandItems.size == 2 && adapter.modeItems.size == 2 && adapter.replaceItems.size == 2 }
        rows.row(1).performClick()
    }

    /**
     * Export items start two rows down; row 0 holds the export button.
     */
    private fun checkbox(item: ExportItem) = rows.row(adapter.exportItems.indexOf(item) + 2).findViewById<CheckBox>(R.id.checkbox)

    /** Taps the export button and picks [action]: 0 share, 1 save, 2 choose a folder. */
    private fun export(action: Int) {
        rows.row(0).findViewById<View>(R.id.exportButton).performClick()
        val list = (latestDialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(action, null, list), action, action.toLong())
    }

    @Test
    fun checkedGroupsAreSavedSharedOrWrittenToAChosenFolder() {
        open()
        // Unticking the only rule leaves replaces empty in the saved file.
        checkbox(adapter.replaceItems[0]).performClick()
        export(1)
        // Save writes iKsytal/<device name>.iksytal under external storage.
        val file = File(Environment.getExternalStorageDirectory(), "iKsytal/Дача.iksytal")
        // Waits for both the file and the success dialog's message.
        waitFor { file.exists() && latestDialog().findViewById<View>(android.R.id.message) != null }
        assertEquals(screen.getString(R.string.export_alert_success_message, file.absolutePath), dialogMessage())

        // Read back as the device list imports it.
        val imported = Gson().fromJson<Device>(file.readText())
        assertTrue(imported.validate().isValid)
        assertEquals(listOf("Дача", PHONE1), listOf(imported.name, imported.sim1))
        // The command keeps its selected flag through the round trip.
        assertEquals(listOf("Баланс" to 1), imported.commands!!.map { it.name to it.selected })
        assertEquals(listOf("Эконом"), imported.modes!!.map { it.name })
        assertTrue(imported.replaces!!.isEmpty())

        export(0)
        // Share starts ACTION_CHOOSER wrapping ACTION_SEND, whose EXTRA_STREAM points at the saved
        // file.
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(file.absolutePath, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path)

        export(2)
        waitFor { screen.dialog.view != null }
        // The chooser and the export it holds outlive a recreated screen, as on rotation.
        screen = controller.recreate().get()
        waitFor { screen.dialog.view != null }
        screen.dialog.view.findViewById<View>(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick()
        // Confirming the chooser's default folder writes the file straight into the external
        // storage root.
        waitFor { File(Environment.getExternalStorageDirectory(), "Дача.iksytal").exists() }
    }

    @Test
    fun uncheckingCommandsDropsTheirMainScreenEntriesAndTickingOneBringsItsCommandBack() {
        open()
        // commandItems[1] is disabled while commandItems[0] is ticked.
        assertEquals(2, adapter.mainItems.size)
        assertFalse(checkbox(adapter.commandItems[1]).isEnabled)

        // Unticking commandItems[0] clears every command and every main-screen entry and enables
        // commandItems[1].
        checkbox(adapter.commandItems[0]).performClick()
        assertFalse(adapter.commandItems.any { it.checked } || adapter.mainItems.any { it.checked })
        assertTrue(checkbox(adapter.commandItems[1]).isEnabled)

        // Ticking the main entry at index 1 ticks its command back, but not commandItems[0].
        checkbox(adapter.mainItems[1]).performClick()
        assertTrue(adapter.mainItems[1].checked && adapter.commandItems[1].checked)
        assertFalse(adapter.commandItems[0].checked)
    }
}
