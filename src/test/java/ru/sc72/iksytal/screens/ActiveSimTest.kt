/*
 * Tests the active SIM editor against a shadowed subscription manager that reports two SIMs.
 * Clicking the second SIM's radio button and choosing the second phone SIM both change the device
 * held by the activity. The swap button sends an SMS read back from the first subscription's
 * manager, and finishing returns the device with both choices. A second test starts with the
 * active SIM already set to 1 and expects the swap to show an error dialog.
 */
package ru.sc72.iksytal.screens

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.widget.Spinner

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

import ru.sc72.iksytal.PHONE2
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.screen.active_sim.ActiveSimEditActivity
import ru.sc72.iksytal.dialogMessage

/** Rows: SIM in the app, SIM swap, SIM of the phone. */
@RunWith(RobolectricTestRunner::class)
class ActiveSimTest {

    @Test
    fun choosesTheSimsSwapsAndReturnsTheDevice() {
        val manager = RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        // Subscriptions 11 and 12 are listed in that order, so spinner item 1 must read SIM2 plus
        // the second carrier's name.
        shadowOf(manager).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setDisplayName("МТС").setCarrierName("МТС").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setDisplayName("Билайн").setCarrierName("Билайн").buildSubscriptionInfo())
        val activity = start(ActiveSimEditActivity::class.java, savedDevice(sim2 = PHONE2), ActiveSimEditActivity.DEVICE_EXTRA)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)

        list.row(0).findViewById<android.view.View>(R.id.radioButtonSim2).performClick()
        // The second SIM's radio button gives activeSim 1.
        assertEquals(1, activity.device.activeSim)

        list.row(1).findViewById<android.view.View>(R.id.changeActiveSimButton).performClick()
        confirmSend()
        // The swap message is read from the SmsManager of subscription 11, the first one listed,
        // and must go to the device's second number.
        val sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(11)).lastSentTextMessageParams
        assertEquals(PHONE2 to "Sim 00000", sent.destinationAddress to sent.text)

        val spinner = list.row(2).findViewById<Spinner>(R.id.spinner2)
        assertEquals("SIM2 Билайн", spinner.adapter.getItem(1))
        spinner.setSelection(1)
        // The spinner's selection listener is not called at once, so the looper is run before
        // simIndex is read.
        idle()
        assertEquals(1, activity.device.simIndex)

        activity.finish()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getSerializableExtra(ActiveSimEditActivity.DEVICE_EXTRA) as Device
        // Both choices, activeSim 1 and simIndex 1, must come back in the result device.
        assertEquals(1 to 1, result.activeSim to result.simIndex)
    }

    @Test
    fun swapWithAnInvalidActiveSimShowsTheError() {
        // With activeSim set to 1 on a device saved with default arguments, the swap is refused
        // with the active phone error instead of sending.
        val activity = start(ActiveSimEditActivity::class.java, savedDevice().apply { activeSim = 1 }, ActiveSimEditActivity.DEVICE_EXTRA)
        activity.findViewById<RecyclerView>(R.id.recyclerView).row(1)
                .findViewById<android.view.View>(R.id.changeActiveSimButton).performClick()
        assertEquals(string(R.string.password_setup_active_phone_error), dialogMessage())
    }
}
