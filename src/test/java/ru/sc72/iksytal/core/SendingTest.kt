/*
 * Checks SMS sending through appSmsSender against Robolectric's SmsManager shadow: which SIM
 * number receives the text, when the password suffix is added, and that each sent-result broadcast
 * reaches sendResultObservable with its own command type. The second test sends through
 * MockSmsSender and expects the simulated reply to be stored like a received SMS.
 */
package ru.sc72.iksytal.core

import android.os.Looper
import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.PHONE2
import ru.sc72.iksytal.db
import ru.sc72.iksytal.lastSentSms
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.reportLastSmsSent
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.sms.send.MockSmsSender
import ru.sc72.iksytal.sms.send.appSmsSender
import ru.sc72.iksytal.sms.sendResultObservable
import ru.sc72.iksytal.waitFor

@RunWith(RobolectricTestRunner::class)
class SendingTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun commandGoesToTheActiveSimAndItsResultIsPublished() {
        val device = savedDevice(sim2 = PHONE2)
        val results = mutableListOf<CommandSendResult>()
        val subscription = sendResultObservable().subscribe { results.add(it) }

        appSmsSender().sendCommand(context, device, Command(smsText = "Balans"))
        // With the default activeSim the text goes to sim1 and gains " 00000", since the command
        // needs a password unless told otherwise.
        assertEquals(PHONE1 to "Balans 00000", lastSentSms())
        reportLastSmsSent(true)

        device.activeSim = 1
        // With passwordNeeded set to 0 the text is sent unchanged.
        appSmsSender().sendCommand(context, device, Command(smsText = "Mikrofon", passwordNeeded = 0))
        assertEquals(PHONE2 to "Mikrofon", lastSentSms())
        reportLastSmsSent(false)

        assertEquals(listOf(true, false), results.map { it.isSuccess })
        assertEquals(SmsCommandType.COMMAND, results.first().commandType)

        // Two sends before either result: each result names its own command.
        appSmsSender().sendCommand(context, device, Command(smsText = "Balans"))
        appSmsSender().sendCommand(context, device, Mode().apply { num = 1 })
        // Only the last send, the Mode, is reported, and its result carries MODE rather than the
        // type of the Balans command.
        reportLastSmsSent(true)
        assertEquals(SmsCommandType.MODE, results.last().commandType)
        subscription.dispose()
    }

    @Test
    fun simulatedReplyIsStoredLikeARealOne() {
        val device = savedDevice()
        MockSmsSender.sendCommand(context, device, Command(smsText = "Kak dela?"))
        // Advances the main looper's clock by five seconds so that a reply scheduled on it can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        waitFor { db { messagesSync(device.id) }.isNotEmpty() }
        val message = db { messagesSync(device.id) }.single()
        assertEquals(Command(smsText = "Kak dela?").responseText(device), message.body)
        // The reply also records one SIM signal level.
        assertEquals(1, db { simValues(device).blockingFirst() }.size)
    }
}
