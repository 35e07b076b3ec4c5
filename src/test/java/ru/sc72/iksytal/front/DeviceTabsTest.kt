/*
 * Robolectric tests drive the four tabs of the device detail screen, pages 0 to 3: main, messages,
 * heating and manage. Each test seeds a device through db, starts DeviceDetailActivity with it,
 * and reaches a tab's list through list<T>, which switches the pager, lets frames run and finds
 * that tab's RecyclerView. Long-press menus are answered through pickPopup and dialogs through
 * latestDialog, while send bundles tap, confirm and the read of the outgoing SMS. Database state
 * is polled with waitFor because writes and reloads finish off the main thread.
 */
package ru.sc72.iksytal.front

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import java.util.Date

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import kotlinx.android.synthetic.main.activity_device_detail.*

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.lastSentSms
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Message
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.reportLastSmsSent
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.add_command.AddCommandActivity
import ru.sc72.iksytal.screen.add_mode.AddModeActivity
import ru.sc72.iksytal.screen.device_detail.DeviceDetailActivity
import ru.sc72.iksytal.screen.device_detail_main.DeviceDetailMainFragment
import ru.sc72.iksytal.screen.heating.HeatingFragment
import ru.sc72.iksytal.screen.manage.ManageFragment
import ru.sc72.iksytal.screen.messages.MessagesFragment
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.text

/** The four tabs of the device screen, each driven as a user does. */
@RunWith(RobolectricTestRunner::class)
class DeviceTabsTest {

    @Before
    fun setUp() = grantAll()

    /**
     * Fragments appear only after frames run following the page switch; single() fails if none or
     * several fragments of type T exist.
     */
    private inline fun <reified T : Fragment> DeviceDetailActivity.list(page: Int): RecyclerView {
        viewPager.currentItem = page
        frames()
        return supportFragmentManager.fragments.filterIsInstance<T>().single().view!!.findViewById(R.id.recyclerView)
    }

    /**
     * Row 0 is skipped, and rows whose view with [id] is missing or not visible are dropped, so
     * only shown texts remain.
     */
    private fun RecyclerView.texts(id: Int) = (1 until adapter!!.itemCount).mapNotNull {
        row(it).findViewById<android.widget.TextView>(id)?.takeIf { v -> v.visibility == View.VISIBLE }?.text?.toString()
    }

    /** Taps a button, confirms the send dialog and returns the SMS that went out. */
    private fun send(button: View): Pair<String, String>? {
        button.performClick()
        // Lets the confirm dialog appear before it is accepted.
        frames()
        latestDialog().accept()
        return lastSentSms()
    }

    /**
     * A mode with num 0 and temp1 20 sends Temp.R1=20 plus the device password, as the expected
     * texts show.
     */
    private fun mode(device: Device, name: String, selected: Int = 0, orderIndex: Int = 0) = Mode().apply {
        this.name = name; num = 0; temp1 = "20"; deviceId = device.id; this.selected = selected; this.orderIndex = orderIndex
    }

    @Test
    fun mainTabSendsCallsReordersRemovesAndShowsTheLastMessage() {
        val device = savedDevice()
        db {
            saveMode(mode(device, "Тепло", selected = 1))
            saveCommand(Command(name = "Баланс", smsText = "Balans", deviceId = device.id, selected = 1))
            saveCommand(Command(name = "Звонок", call = 1, deviceId = device.id, selected = 1))
            saveMessage(Message(body = "T1=+20", transformed = "Датчик 1=+20", deviceId = device.id))
        }
        val activity = start(DeviceDetailActivity::class.java, device)
        val list = activity.list<DeviceDetailMainFragment>(0)
        // Five items: row 0, the selected mode, the two selected commands and the last message in
        // row 4.
        waitFor { list.adapter!!.itemCount == 5 }
        assertEquals(listOf("Тепло", "Баланс", "Звонок"), (1..3).map { list.row(it).text(R.id.button) })
        assertEquals("Датчик 1=+20", list.row(4).text(R.id.messageTextView))
        // Opening the main tab marks the device's messages read, so lastReadMessageId becomes
        // positive.
        waitFor { db { allDevices().blockingFirst() }.single().lastReadMessageId > 0 }

        assertEquals(PHONE1 to "Temp.R1=20 00000", send(list.row(1).findViewById(R.id.button)))
        assertEquals(PHONE1 to "Balans 00000", send(list.row(2).findViewById(R.id.button)))
        // Reports the last SMS as sent successfully, which the screen answers with the success
        // toast.
        reportLastSmsSent(true)
        assertEquals(activity.getString(R.string.send_message_success), ShadowToast.getTextOfLatestToast())

        // A command with call = 1 starts ACTION_CALL to the device's phone instead of sending an
        // SMS, with no confirm dialog.
        list.row(3).findViewById<View>(R.id.button).performClick()
        frames()
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:$PHONE1", call.action to call.data.toString())

        list.row(1).findViewById<View>(R.id.button).performLongClick()
        pickPopup(1) // down
        // After the move Тепло shows in row 3 while the item count stays at 5.
        waitFor { list.adapter!!.itemCount == 5 && list.row(3).text(R.id.button) == "Тепло" }
        list.row(3).findViewById<View>(R.id.button).performLongClick()
        pickPopup(2) // delete
        latestDialog().accept()
        waitFor { list.adapter!!.itemCount == 4 }
        // Delete on the main tab only unselects the mode: it stays in the database with selected
        // 0.
        assertEquals(0, db { modes(device.id).blockingFirst() }.single().selected)
    }

    @Test
    fun messagesTabShowsTransformedTextsTheHintAndClearsItself() {
        val device = savedDevice()
        // Messages dated 21 days back; logMaxCount 2 allows only two of the three.
        val old = Date(System.currentTimeMillis() - 21L * 24 * 60 * 60 * 1000)
        db {
            for (i in 1..3) saveMessage(Message(body = "raw$i", transformed = if (i == 3) "Текст 3" else null, date = old, deviceId = device.id))
            updateDevice(device.apply { logMaxCount = 2 })
        }
        val activity = start(DeviceDetailActivity::class.java, device)
        // Opening the screen trims the log to logMaxCount, dropping raw1, the first saved.
        waitFor { db { messagesSync(device.id) }.size == 2 }
        val list = activity.list<MessagesFragment>(1)
        waitFor { list.adapter!!.itemCount == 4 }
        // The messages_20 hint leads; messages follow newest first, each showing its transformed
        // text when set and its raw body otherwise.
        assertEquals(listOf(activity.getString(R.string.messages_20), "Текст 3", "raw2"), list.texts(R.id.messageTextView))
    }

    @Test
    fun heatingTabSendsStarsReordersDeletesAndAdds() {
        val device = savedDevice()
        db { saveMode(mode(device, "Тепло")); saveMode(mode(device, "Эконом", orderIndex = 1)) }
        val activity = start(DeviceDetailActivity::class.java, device)
        val list = activity.list<HeatingFragment>(2)
        waitFor { list.adapter!!.itemCount == 4 }
        // Both modes have num 0, shown as relay 1.
        assertEquals(listOf("Реле: 1", "Реле: 1"), (1..2).map { list.row(it).text(R.id.titleTextView) })

        assertEquals(PHONE1 to "Temp.R1=20 00000", send(list.row(1).findViewById(R.id.button)))
        // Starring Эконом leaves it as the only selected mode.
        list.row(2).findViewById<View>(R.id.selectionImageView).performClick()
        waitFor { db { selectedModes(device.id).blockingFirst() }.map { it.name } == listOf("Эконом") }
        list.row(2).findViewById<View>(R.id.button).performLongClick()
        pickPopup(0) // up
        waitFor { db { modes(device.id).blockingFirst() }.map { it.name } == listOf("Эконом", "Тепло") }
        waitFor { list.row(2).text(R.id.button) == "Тепло" }
        list.row(2).findViewById<View>(R.id.button).performLongClick()
        // Here a confirmed delete removes the mode from the database, unlike the main tab's
        // delete.
        pickPopup(2)
        latestDialog().accept()
        waitFor { db { modes(device.id).blockingFirst() }.map { it.name } == listOf("Эконом") }

        (list.parent as View).findViewById<View>(R.id.fab).performClick()
        // The floating button opens the add-mode screen for this device under Keys.DEVICE.
        val add = shadowOf(activity).nextStartedActivity
        assertEquals(AddModeActivity::class.java.name to device.id,
                add.component!!.className to (add.getSerializableExtra(Keys.DEVICE) as Device).id)
    }

    @Test
    fun manageTabSendsStarsReordersDeletesAndAdds() {
        val device = savedDevice()
        // The first three default commands; their titles are the call command, Balans and Kak
        // dela? with the password appended.
        db { device.defaultCommands().take(3).forEach { saveCommand(it) } }
        val activity = start(DeviceDetailActivity::class.java, device)
        val list = activity.list<ManageFragment>(3)
        waitFor { list.adapter!!.itemCount == 5 }
        assertEquals(listOf(activity.getString(R.string.manage_call), "Balans 00000", "Kak dela? 00000"),
                (1..3).map { list.row(it).text(R.id.titleTextView) })

        // Row 3 sends Kak dela? after confirmation.
        assertEquals(PHONE1 to "Kak dela? 00000", send(list.row(3).findViewById(R.id.button)))
        list.row(2).findViewById<View>(R.id.selectionImageView).performClick()
        // Starring row 2 leaves Balans as the only selected command.
        waitFor { db { selectedCommands(device.id).blockingFirst() }.map { it.smsText } == listOf("Balans") }
        list.row(1).findViewById<View>(R.id.button).performLongClick()
        pickPopup(1) // down
        // After the move the call command is last in the database and shown in row 3.
        waitFor { db { commands(device.id).blockingFirst() }.last().call == 1 }
        waitFor { list.row(3).text(R.id.titleTextView) == activity.getString(R.string.manage_call) }
        list.row(3).findViewById<View>(R.id.button).performLongClick()
        pickPopup(2)
        latestDialog().accept()
        // A confirmed delete leaves two commands in the database.
        waitFor { db { commands(device.id).blockingFirst() }.size == 2 }

        (list.parent as View).findViewById<View>(R.id.fab).performClick()
        val add = shadowOf(activity).nextStartedActivity
        assertEquals(AddCommandActivity::class.java.name, add.component!!.className)
    }
}
