/*
 * Checks the firmware version screen. A model request and a version request are each confirmed,
 * checked as outgoing SMS and then answered, and the screen must reflect each reply. Finishing
 * returns both values to the caller. The model is checked in the spinner position and in the
 * activity's device, while the version is checked as row text and as a double extra in the result.
 */
package ru.sc72.iksytal.screens

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.R
import ru.sc72.iksytal.lastSentSms
import ru.sc72.iksytal.model.DeviceModel
import ru.sc72.iksytal.receiveSms
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.version.FirmwareVersionActivity
import ru.sc72.iksytal.waitFor
import ru.sc72.iksytal.text

/** Rows: reference, model, version, latest published version. */
@RunWith(RobolectricTestRunner::class)
class FirmwareVersionTest {

    @Test
    fun modelAndVersionComeFromTheRepliesAndGoBackToTheEditor() {
        val activity = start(FirmwareVersionActivity::class.java, savedDevice(), FirmwareVersionActivity.EXTRA_DEVICE)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)

        list.row(1).findViewById<View>(R.id.requestModelButton).performClick()
        confirmSend()
        assertEquals(PHONE1 to "E120? 00000", lastSentSms())
        receiveSms(PHONE1, "E120=08 02 FF 07 17 FF")
        // Waiting on the spinner position rather than the device field makes sure the reply has
        // reached the row before the model is checked.
        waitFor { list.row(1).findViewById<Spinner>(R.id.modelsSpinner).selectedItemPosition == 3 }
        assertEquals(DeviceModel.GSM_8T, activity.device.model)

        list.row(2).findViewById<View>(R.id.requestVersionButton).performClick()
        confirmSend()
        assertEquals(PHONE1 to "E042? 00000", lastSentSms())
        receiveSms(PHONE1, "E042=31 53 04 FF FF FF")
        waitFor { list.row(2).text(R.id.versionTextView) == "315.304" }

        activity.finish()
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(DeviceModel.GSM_8T, result.getSerializableExtra(FirmwareVersionActivity.RESULT_EXTRA_MODEL))
        // The version comes back as a double and is compared with a tolerance, since 315.304 has
        // no exact binary form. A missing extra yields 0.0, which fails.
        assertEquals(315.304, result.getDoubleExtra(FirmwareVersionActivity.RESULT_EXTRA_VERSION, 0.0), 1e-9)
    }
}
