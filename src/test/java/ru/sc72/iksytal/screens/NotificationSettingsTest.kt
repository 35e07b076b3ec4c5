/*
 * Checks that the notification settings list opens the sensor list from row 1 and the sensor limit
 * screen from row 2, each with the same device. It also checks that the term names screen builds
 * without an Intent and shows its title.
 */
package ru.sc72.iksytal.screens

import android.support.v7.widget.RecyclerView
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.notifications.NotificationSettingsActivity
import ru.sc72.iksytal.screen.sensor_limit.SensorLimitActivity
import ru.sc72.iksytal.screen.sensors.SensorListActivity
import ru.sc72.iksytal.screen.term_names.TermNamesActivity
import ru.sc72.iksytal.utils.Keys

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {

    @Test
    fun opensTheSensorAndLimitScreensWithTheDevice() {
        val device = savedDevice()
        val activity = start(NotificationSettingsActivity::class.java, device)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)

        // nextStartedActivity takes each recorded start once, so every pass checks only the screen
        // its own row opened.
        for ((row, screen) in listOf(1 to SensorListActivity::class.java, 2 to SensorLimitActivity::class.java)) {
            list.row(row).performClick()
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            assertEquals(device.id, (next.getSerializableExtra(Keys.DEVICE) as Device).id)
        }
    }

    @Test
    fun termNamesScreenIsRegisteredWithItsLayout() {
        // The screen is built without an Intent, so it must start with no device extra. Its title
        // is read as the first child of the first view in the content frame.
        val activity = Robolectric.buildActivity(TermNamesActivity::class.java).setup().get()
        assertEquals(string(R.string.messages_transform_term_names),
                (activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup)
                        .getChildAt(0).let { (it as TextView).text.toString() })
    }
}
