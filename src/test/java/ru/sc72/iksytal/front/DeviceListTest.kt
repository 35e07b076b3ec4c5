/*
 * Robolectric tests drive the device list screen as a user does: rows with unread counts,
 * reopening the last device, the long-press menu, the floating add button and importing device
 * files. Each test seeds the database through db and savedDevice, starts the activity with start,
 * and polls with waitFor because lists, counts and writes finish off the main thread. Dialogs are
 * answered through latestDialog, and started screens are read with nextStarted. Every class grants
 * all permissions before each test.
 */
package ru.sc72.iksytal.front

import android.app.Activity
import android.content.Intent
import android.net.Uri

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor

import kotlinx.android.synthetic.main.activity_device_list.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Message
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.device_detail.DeviceDetailActivity
import ru.sc72.iksytal.screen.device_edit.DeviceEditActivity
import ru.sc72.iksytal.screen.device_list.DeviceListActivity
import ru.sc72.iksytal.screen.export.ExportActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.text

@RunWith(RobolectricTestRunner::class)
class DeviceListTest {

    @Before
    fun setUp() = grantAll()

    @Test
    fun listShowsDevicesWithUnreadCountsAndReopensTheLastOne() {
        // Дача gets two messages and Гараж none, so their rows must show counts of 2 and 0; device
        // rows start at adapter position 1.
        val dacha = savedDevice("Дача")
        savedDevice("Гараж")
        db { saveMessage(Message(body = "1", deviceId = dacha.id)); saveMessage(Message(body = "2", deviceId = dacha.id)) }

        val activity = start(DeviceListActivity::class.java)
        // Devices load asynchronously, so the test polls instead of asserting right after start.
        waitFor { activity.adapter.devices.size == 2 }
        val first = activity.recyclerView.row(1)
        assertEquals("Дача", first.text(R.id.nameTextView))
        // The unread count fills in after the name, so it is polled on its own.
        waitFor { activity.recyclerView.row(1).text(R.id.messageCountTextView) == "2" }
        assertEquals("Гараж", activity.recyclerView.row(2).text(R.id.nameTextView))

        activity.recyclerView.row(1).findViewById<android.view.View>(R.id.cardView).performClick()
        // nextStarted pops the next intent from the shadow's queue, so each started screen is
        // checked once and later reads see only newer starts.
        val opened = nextStarted(activity)
        assertEquals(DeviceDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(dacha.id, (opened.getSerializableExtra("device") as Device).id)

        // A fresh list screen starts the detail screen again for the device opened last, with no
        // tap, as the check on its device extra shows.
        val again = start(DeviceListActivity::class.java)
        waitFor { again.adapter.devices.size == 2 }
        assertEquals(dacha.id, (nextStarted(again).getSerializableExtra("device") as Device).id)

        // A row bound again to another device before its count arrives keeps the new count, even
        // when the earlier one comes last.
        val reads = mutableListOf<Runnable>()
        // Every io-scheduler task is captured in reads instead of running, so both binds below
        // queue their count reads without finishing them.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(Executor { reads.add(it) }) }
        val holder = activity.recyclerView.findViewHolderForAdapterPosition(1)!!
        // Binds the same holder first to position 1 (Дача, count 2), then to position 2 (Гараж,
        // count 0).
        activity.adapter.onBindViewHolder(holder, 1)
        activity.adapter.onBindViewHolder(holder, 2)
        // Reset comes before the queued reads run, so later work in the test uses the normal io
        // scheduler.
        RxJavaPlugins.reset()
        // The reads run newest first, each on its own joined thread, so the stale Дача result of 2
        // lands last; the row must still end at 0.
        reads.reversed().forEach { Thread(it).run { start(); join() } }
        waitFor { holder.itemView.text(R.id.messageCountTextView) == "0" }
    }
}

/**
 * Long-press menu of a device row and the floating add button; the menu items used are 0 edit, 1
 * and 2 moves, 3 export and 4 delete, as the assertions show.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceListMenuTest {

    @Before
    fun setUp() = grantAll()

    /**
     * Device names in the order the database returns them, read blocking inside db.
     */
    private fun devices() = db { allDevices().blockingFirst() }.map { it.name }

    /**
     * Long-presses the card of row [position] and picks item [item] of the list dialog that opens.
     */
    private fun longPress(activity: DeviceListActivity, position: Int, item: Int) {
        activity.recyclerView.row(position).findViewById<android.view.View>(R.id.cardView).performLongClick()
        latestDialog().pick(item)
    }

    @Test
    fun longPressMovesEditsExportsAndDeletes() {
        val a = savedDevice("A")
        savedDevice("B")
        val c = savedDevice("C")
        val activity = start(DeviceListActivity::class.java)
        waitFor { activity.adapter.devices.size == 3 }

        // Item 1 on C (row 3) puts it first, giving C, A, B; item 2 on C (then row 1) puts it back
        // last, giving A, B, C.
        longPress(activity, 3, 1)
        waitFor { devices() == listOf("C", "A", "B") }
        // Waits for the adapter as well, so row 1 is C before the next long press.
        waitFor { activity.adapter.devices.first().name == "C" }
        longPress(activity, 1, 2)
        waitFor { devices() == listOf("A", "B", "C") }

        longPress(activity, 1, 0)
        nextStarted(activity).let {
            assertEquals(DeviceEditActivity::class.java.name, it.component!!.className)
            assertEquals(a.id, (it.getSerializableExtra(DeviceEditActivity.EXTRA_DEVICE) as Device).id)
        }
        longPress(activity, 1, 3)
        nextStarted(activity).let {
            assertEquals(ExportActivity::class.java.name, it.component!!.className)
            assertEquals(a.id, (it.getSerializableExtra(Keys.DEVICE) as Device).id)
        }

        // C gets commands, a mode, a rule and a message, so deleting it must also empty each of
        // those tables, checked below.
        db {
            c.defaultCommands().forEach { saveCommand(it) }
            saveMode(Mode().apply { name = "m"; deviceId = c.id })
            saveReplace(Replace(key = "#", deviceId = c.id))
            saveMessage(Message(body = "x", deviceId = c.id))
        }
        longPress(activity, 3, 4)
        // Delete asks for confirmation; the positive button removes the device.
        latestDialog().accept()
        waitFor { devices() == listOf("A", "B") }
        db {
            assertEquals(0, commands(c.id).blockingFirst().size)
            assertEquals(0, modes(c.id).blockingFirst().size)
            assertEquals(0, replacesSync(c.id).size)
            assertEquals(0, messagesSync(c.id).size)
        }
    }

    @Test
    fun floatingMenuAddsByHandUntilThereAreAThousandDevices() {
        val activity = start(DeviceListActivity::class.java)
        activity.fabActionManual.performClick()
        assertEquals(DeviceEditActivity::class.java.name, nextStarted(activity).component!!.className)

        // Seeded through the database, not the screen, so the list reaches 1000 devices without a
        // thousand editor launches.
        db { repeat(1000) { saveDevice(Device(name = "d$it")) } }
        waitFor { activity.adapter.devices.size == 1000 }
        activity.fabActionManual.performClick()
        // At 1000 devices the button starts nothing (the first click's intent was already
        // consumed) and shows the over-limit alert instead.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.alert_devices_over_message), latestDialog().message())
    }
}

/**
 * Importing device files, from a view intent at start or from the floating menu's file picker.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceImportTest {

    @Before
    fun setUp() = grantAll()

    /**
     * Starts the list with ACTION_VIEW on a temp file holding [text], then accepts the dialog that
     * asks to import it.
     */
    private fun openFile(text: String): DeviceListActivity {
        val activity = start(DeviceListActivity::class.java, intent = Intent(Intent.ACTION_VIEW, Uri.fromFile(jsonFile(text))))
        latestDialog().accept()
        return activity
    }

    @Test
    fun validFileAddsTheDeviceWithItsCommandsModesAndRules() {
        // Ids in the file name another device's rows, which stay its own.
        val other = savedDevice("Другой")
        db { saveCommand(Command(name = "Баланс", deviceId = other.id)); saveMode(Mode().apply { name = "Комфорт"; deviceId = other.id }) }
        openFile("""{"name":"Импорт","sim1":"+79991234567","model":"GSM_4","version":315.0,
            "commands":[{"id":1,"name":"Температура","smsText":"T?","passwordNeeded":1,"call":0,"selected":1}],
            "modes":[{"id":1,"name":"Эконом","num":0,"temp1":"10","temp2":"","separateCheck":false,"selected":0}],
            "replaces":[{"id":5,"type":"RANDOM","key":"a","value":"b"}]}""")
        // Import is asynchronous; the new device appears beside the existing one.
        waitFor { db { allDevices().blockingFirst() }.size == 2 }
        val device = db { allDevices().blockingFirst() }.single { it.id != other.id }
        assertEquals("Импорт", device.name)
        // Rules are waited on separately because they can be saved after the device row.
        waitFor { db { replacesSync(device.id) }.isNotEmpty() }
        db {
            assertEquals("T?", commands(device.id).blockingFirst().single().smsText)
            assertEquals("Эконом", modes(device.id).blockingFirst().single().name)
            assertEquals("b", replacesSync(device.id).single().value)
            // The other device keeps its own command and mode, so the ids in the file did not
            // overwrite them.
            assertEquals("Баланс", commands(other.id).blockingFirst().single().name)
            assertEquals("Комфорт", modes(other.id).blockingFirst().single().name)
        }
    }

    @Test
    fun invalidFileOpensTheEditorAndBrokenOneShowsTheError() {
        // A file that parses but fails validation (sim1 "123") opens the editor with the parsed
        // device and saves nothing.
        val activity = openFile("""{"name":"Без номера","sim1":"123"}""")
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        nextStarted(activity).let {
            assertEquals(DeviceEditActivity::class.java.name, it.component!!.className)
            assertEquals("Без номера", (it.getSerializableExtra(DeviceEditActivity.EXTRA_DEVICE) as Device).name)
        }
        assertEquals(0, db { allDevices().blockingFirst() }.size)

        // The floating menu's import picks a file, then reads it.
        activity.fabActionImport.performClick()
        val pick = nextStarted(activity)
        // Returns the picker result with a file that is not JSON, which ends in the import error
        // dialog.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jsonFile("not json"))))
        waitFor { shownMessage() == activity.getString(R.string.import_error) }
    }
}
