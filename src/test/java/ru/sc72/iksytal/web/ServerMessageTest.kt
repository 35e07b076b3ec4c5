/*
 * Tests the server message on the device list. The app fetches "/files/app/mail.txt", whose first
 * line is a message number and whose other lines are the text. A new message makes a toolbar item
 * visible. Selecting that item shows the text, hides the item and remembers the number, so a later
 * file with the same number shows nothing. A one-line file or a failed fetch shows no item.
 */
package ru.sc72.iksytal.web

import android.support.v7.widget.Toolbar
import android.view.MenuItem

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.sc72.iksytal.R
import ru.sc72.iksytal.front.grantAll
import ru.sc72.iksytal.front.shownMessage
import ru.sc72.iksytal.front.start
import ru.sc72.iksytal.serveFiles
import ru.sc72.iksytal.settle
import ru.sc72.iksytal.screen.device_list.DeviceListActivity
import ru.sc72.iksytal.waitFor

@RunWith(RobolectricTestRunner::class)
class ServerMessageTest {

    /**
     * grantAll() runs before every test, so permission prompts do not hold up the screen.
     */
    @Before
    fun setUp() = grantAll()

    private fun messageItem(activity: DeviceListActivity): MenuItem =
            activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_message)

    /**
     * Serves the given file, where null is used for the failed-fetch case, then starts the list
     * and waits with settle(500). It returns whether the item became visible, and the server is
     * stopped in finally.
     */
    private fun messageShownFor(file: String?): Boolean {
        val server = serveFiles("/files/app/mail.txt" to file)
        try {
            val activity = start(DeviceListActivity::class.java)
            settle(500)
            return messageItem(activity).isVisible
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun newMessageShowsOnceAndIsRememberedAsRead() {
        // The file starts with a byte-order mark before the number 5, which the reader must skip.
        val server = serveFiles("/files/app/mail.txt" to "\uFEFF5\nОбновите прошивку \nдо версии 316.")
        try {
            val activity = start(DeviceListActivity::class.java)
            waitFor { messageItem(activity).isVisible }
            activity.onOptionsItemSelected(messageItem(activity))
            // The body lines are joined with the line break removed and the trailing space kept.
            assertEquals("Обновите прошивку до версии 316.", shownMessage())
            settle()
            assertFalse(messageItem(activity).isVisible)
        } finally {
            server.stop(0)
        }
        // This runs after the first server has stopped. The same number 5 with different text
        // counts as already read.
        assertFalse(messageShownFor("5\nто же сообщение"))
    }

    @Test
    fun oneLineFileOrFailedFetchShowsNothing() {
        // "6" alone has a number but no body line.
        assertFalse(messageShownFor("6"))
        assertFalse(messageShownFor(null))
    }
}
