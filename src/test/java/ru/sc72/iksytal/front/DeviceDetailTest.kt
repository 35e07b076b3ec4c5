/*
 * Drives the device detail screen: its four tabs with their toolbar menus, the SIM icon and the
 * import and clear items. The SIM icon is recomputed from the newest saved signal level of the
 * active SIM whenever the menu is rebuilt. The import helper picks a menu item and answers the
 * file-pick request with a JSON file. It then returns the summary dialog's text. The last test
 * shows that imported rules and commands are added to the open device while the source keeps its
 * own, and that clearing removes the device's messages after confirmation.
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

import kotlinx.android.synthetic.main.activity_device_detail.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Message
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.SimSignalLevel
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.device_detail.DeviceDetailActivity
import ru.sc72.iksytal.waitFor

@RunWith(RobolectricTestRunner::class)
class DeviceDetailTest {

    @Before
    fun setUp() = grantAll()

    /**
     * Frames run first, so the menu rebuilt for the current page is the one read.
     */
    private fun DeviceDetailActivity.menuIds(): List<Int> {
        frames()
        return (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it).itemId }
    }

    /** The resource of the SIM icon shown: SIM1 and SIM2 placeholders share colours and differ in shape. */
    private fun DeviceDetailActivity.simIcon(): Int {
        // Frames run first, so a new level or SIM change has been applied to the icon.
        frames()
        return shadowOf(toolbar.menu.findItem(R.id.action_change_sim).icon).createdFromResId
    }

    @Test
    fun fourTabsEachWithItsMenu() {
        val activity = start(DeviceDetailActivity::class.java, savedDevice("Дача"))
        assertEquals(listOf("Главная", "Сообщения", "Отопление", "Управление"),
                (0 until activity.tabLayout.tabCount).map { activity.tabLayout.getTabAt(it)!!.text.toString() })
        // Each page is visited in turn and its menu ids are collected.
        val menus = (0..3).map { page ->
            activity.viewPager.currentItem = page
            activity.menuIds()
        }
        // The main page has exactly these two items; on the other pages, the page's own action is
        // second.
        assertEquals(listOf(R.id.action_change_sim, R.id.action_app_info), menus[0])
        assertEquals(R.id.action_messages_clear, menus[1][1])
        assertEquals(R.id.action_heating_import, menus[2][1])
        assertEquals(R.id.action_manage_import, menus[3][1])
    }

    @Test
    fun simIconFollowsTheLatestSignalLevel() {
        val device = savedDevice(sim2 = ru.sc72.iksytal.PHONE2)
        val activity = start(DeviceDetailActivity::class.java, device)
        assertEquals(R.mipmap.sims1_gray, activity.simIcon())
        // Levels 32 and below are red, 33 to 65 yellow and 66 green; each new row is the latest,
        // so it decides the icon.
        for ((level, icon) in listOf(32 to R.mipmap.sims1_red, 33 to R.mipmap.sims1_yellow, 65 to R.mipmap.sims1_yellow, 66 to R.mipmap.sims1_green)) {
            db { save(SimSignalLevel(deviceId = device.id, value = level, simIndex = 0)) }
            waitFor { activity.simIcon() == icon }
        }
        // With SIM2 active its own levels count; it has none yet.
        activity.device.activeSim = 1
        activity.invalidateOptionsMenu()
        waitFor { activity.simIcon() == R.mipmap.sims2 }
        db { save(SimSignalLevel(deviceId = device.id, value = 10, simIndex = 1)) }
        waitFor { activity.simIcon() == R.mipmap.sims2_red }
    }

    /**
     * Picks the menu item, returns a JSON file to the pick request, waits for the summary dialog,
     * and returns its text after dismissing it.
     */
    private fun DeviceDetailActivity.import(item: Int, text: String): String {
        shadowOf(this).clickMenuItem(item)
        val pick = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jsonFile(text))))
        waitFor { shownMessage() != null }
        return latestDialog().message().also { latestDialog().dismiss() }
    }

    @Test
    fun importItemsAddAFilesRulesCommandsAndModesAndClearDeletesMessages() {
        val source = savedDevice("Источник")
        db { saveReplace(Replace(key = "a", value = "A", deviceId = source.id)); saveReplace(Replace(key = "b", value = "B", deviceId = source.id)) }
        db { saveCommand(Command(name = "Баланс", deviceId = source.id)) }
        // The source's rules are serialized with Gson and wrapped as the "replaces" array below.
        val exported = db { replacesSync(source.id) }.joinToString(",") { com.google.gson.Gson().toJson(it) }
        val device = savedDevice("Дача")
        db { saveMessage(Message(body = "x", deviceId = device.id)) }
        val activity = start(DeviceDetailActivity::class.java, device)

        // The dialog reports how many rules were added to the open device.
        assertEquals("Добавлено правил: 2", activity.import(R.id.action_messages_import, """{"replaces":[$exported]}"""))
        assertEquals(listOf("A", "B"), db { replacesSync(device.id) }.map { it.value }.sorted())
        // The source device keeps its own rules.
        assertEquals(listOf("A", "B"), db { replacesSync(source.id) }.map { it.value }.sorted())
        // The imported command joins the open device, while the source keeps its own "Баланс".
        assertEquals("Добавлено команд: 1", activity.import(R.id.action_manage_import, """{"commands":[{"id":1,"name":"T","smsText":"T?"}]}"""))
        assertEquals("T?", db { commands(device.id).blockingFirst() }.single().smsText)
        assertEquals("Баланс", db { commands(source.id).blockingFirst() }.single().name)
        // A file with no "modes" key adds nothing, and the count is 0.
        assertEquals("Добавлено режимов: 0", activity.import(R.id.action_heating_import, """{"name":"no modes"}"""))

        // Clearing asks for confirmation before the device's messages are deleted.
        shadowOf(activity).clickMenuItem(R.id.action_messages_clear)
        latestDialog().accept()
        waitFor { db { messagesSync(device.id) }.isEmpty() }
    }
}
