/*
 * Checks the hub screen for reply-transform rules. Rows 1 to 4 each start one rule list carrying
 * the same device, and the checkbox in row 6 turns off showing replies that no rule changes.
 * Finishing returns the device with that flag. The checkbox change is verified three ways: in the
 * database, by an incoming reply that must not be stored, and in the result Intent.
 */
package ru.sc72.iksytal.rules

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.R
import ru.sc72.iksytal.db
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.receiveSms
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.messages_transform.MessagesTransformActivity
import ru.sc72.iksytal.screen.messages_transform_rele.ReleReplacesActivity
import ru.sc72.iksytal.screen.messages_transform_replace.RandomReplacesActivity
import ru.sc72.iksytal.screen.messages_transform_term.TermReplacesActivity
import ru.sc72.iksytal.screen.messages_transform_zone.ZoneReplacesActivity
import ru.sc72.iksytal.settle
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.waitFor

@RunWith(RobolectricTestRunner::class)
class MessagesTransformTest {

    @Test
    fun hubOpensTheRuleListsAndReturnsTheShowWithoutRulesFlag() {
        val device = savedDevice()
        val hub = start(MessagesTransformActivity::class.java, device)
        val list = hub.findViewById<RecyclerView>(R.id.recyclerView)

        // The class list follows the row order: index i opens row i + 1, so row 0 is never clicked
        // here.
        listOf(TermReplacesActivity::class.java, ReleReplacesActivity::class.java,
                ZoneReplacesActivity::class.java, RandomReplacesActivity::class.java).forEachIndexed { i, cls ->
            list.row(i + 1).performClick()
            val intent = shadowOf(hub).nextStartedActivity
            assertEquals(cls.name, intent.component!!.className)
            // Comparing ids rather than whole objects checks that the same saved device is passed
            // on to each rule list.
            assertEquals(device.id, (intent.getSerializableExtra(Keys.DEVICE) as Device).id)
        }

        val checkbox = list.row(6).findViewById<CheckBox>(R.id.checkbox)
        assertTrue(checkbox.isChecked)
        checkbox.performClick()
        // The flag is read back from the database, so the test waits until the click has been
        // saved before it sends a reply that depends on it.
        waitFor { !db { devicesWithPhone(PHONE1) }.single().showMessageWithoutRules }

        // With the flag off, a reply that no rule changes is not stored.
        receiveSms(PHONE1, "Hello")
        settle()
        assertTrue(db { messagesSync(device.id) }.isEmpty())

        hub.finish()
        // The result is read after finish. RESULT_OK together with the cleared flag shows the
        // change reaches whoever started the hub.
        assertEquals(Activity.RESULT_OK, shadowOf(hub).resultCode)
        assertFalse((shadowOf(hub).resultIntent.getSerializableExtra(Keys.DEVICE) as Device).showMessageWithoutRules)

        // Opened without a device, the screen just closes.
        assertTrue(start(MessagesTransformActivity::class.java, null).isFinishing)
    }
}
