/*
 * Tests the "available version" row (row 3) of the firmware version screen. Its button fetches
 * "/files/app/gsm-new-fw.txt" from the local server that serveFiles starts. A file "v 316.02"
 * shows as "316.02" and leaves the button in SUCCESS. With no file served, the fetch fails and the
 * button turns to ERROR. Each test stops its server in finally, even when an assertion fails.
 */
package ru.sc72.iksytal.web

import android.support.v7.widget.RecyclerView
import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.sc72.iksytal.R
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.version.FirmwareVersionActivity
import ru.sc72.iksytal.screens.row
import ru.sc72.iksytal.screens.start
import ru.sc72.iksytal.serveFiles
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.widget.ButtonState
import ru.sc72.iksytal.widget.StateButton
import ru.sc72.iksytal.text

@RunWith(RobolectricTestRunner::class)
class LatestFirmwareTest {

    @Test
    fun latestVersionFromTheFileShowsOnTheVersionScreen() {
        val server = serveFiles("/files/app/gsm-new-fw.txt" to "v 316.02\n")
        try {
            // This screen reads the device under its own EXTRA_DEVICE key.
            val activity = start(FirmwareVersionActivity::class.java, savedDevice(), FirmwareVersionActivity.EXTRA_DEVICE)
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            list.row(3).findViewById<View>(R.id.requestAvailableVersionButton).performClick()
            // The leading "v " and the trailing newline are dropped from the shown version.
            waitFor { list.row(3).text(R.id.availableVersionTextView) == "316.02" }
            assertEquals(ButtonState.SUCCESS, list.row(3).findViewById<StateButton>(R.id.requestAvailableVersionButton).state)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun failedFetchMarksTheRequestAsFailed() {
        // No files are given, so the version request cannot be answered with a file.
        val server = serveFiles()
        try {
            val activity = start(FirmwareVersionActivity::class.java, savedDevice(), FirmwareVersionActivity.EXTRA_DEVICE)
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            list.row(3).findViewById<View>(R.id.requestAvailableVersionButton).performClick()
            // The failure shows only as the button's ERROR state, so the test polls for it.
            waitFor { list.row(3).findViewById<StateButton>(R.id.requestAvailableVersionButton).state == ButtonState.ERROR }
        } finally {
            server.stop(0)
        }
    }
}
