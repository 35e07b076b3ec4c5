/*
 * Feeds SMS_RECEIVED broadcasts to the app's receiver and checks what storage holds afterwards. It
 * covers the raw body and its text after the device's replace rules, relay and zone lines
 * expanded, SIM signal levels and the active SIM, and parsed responses published through
 * smsObservable. Each test waits on storage or on the subscription because handling finishes on
 * background threads.
 */
package ru.sc72.iksytal.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.PHONE2
import ru.sc72.iksytal.db
import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.NumberReplaceFields
import ru.sc72.iksytal.model.RelayReplaceFields
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.ZoneReplaceFields
import ru.sc72.iksytal.receiveSms
import ru.sc72.iksytal.savedDevice
import ru.sc72.iksytal.sms.smsObservable
import ru.sc72.iksytal.waitFor

@RunWith(RobolectricTestRunner::class)
class IncomingSmsTest {

    /**
     * Reads through db, off the main thread, with the newest message first.
     */
    private fun messages(deviceId: Int) = db { messagesSync(deviceId) }

    @Test
    fun replyFromDeviceIsStoredWithItsRulesAndParsed() {
        val device = savedDevice()
        db { saveReplace(Replace(type = ReplaceType.RANDOM, key = "Control snjat", value = "Охрана снята", deviceId = device.id)) }
        db { saveReplace(Replace(type = ReplaceType.TERM, key = "#", value = "Датчик #", deviceId = device.id)) }
        val responses = mutableListOf<Response>()
        // Subscribes before the SMS arrives, so the parsed balance reply is collected.
        val subscription = smsObservable(device, CommandType.REQUEST_CELL_VALUE).subscribe { responses.add(it) }

        receiveSms(PHONE1, "Control snjat.\nT1=+24,0C")
        waitFor { messages(device.id).isNotEmpty() }
        val message = messages(device.id).single()
        assertEquals("Control snjat.\nT1=+24,0C", message.body)
        // The RANDOM rule rewrites the phrase and the TERM rule turns T1 into Датчик 1, while the
        // body stays as received.
        assertEquals("Охрана снята.\nДатчик 1=+24,0C", message.transformed)

        receiveSms(PHONE1, "Balans=100r")
        waitFor { responses.isNotEmpty() }
        // The reply is published with the subscribed command type and the value after the equals
        // sign.
        assertEquals(Response(CommandType.REQUEST_CELL_VALUE, 48, "100r"), responses.single())
        subscription.dispose()
    }

    @Test
    fun relayAndZoneRulesRewriteStateLines() {
        val device = savedDevice()
        db { saveReplace(Replace(type = ReplaceType.RELE, deviceId = device.id,
                relayFields = RelayReplaceFields("Реле #", "вкл", "выкл"),
                number = NumberReplaceFields("#", ReplaceDeviceType.KSYTAL_GSM, ""))) }
        db { saveReplace(Replace(type = ReplaceType.RELE, deviceId = device.id,
                relayFields = RelayReplaceFields("Блок # реле #", "on", "off"),
                number = NumberReplaceFields("2", ReplaceDeviceType.EXT_BLOCK, "3"))) }
        db { saveReplace(Replace(type = ReplaceType.ZONE, deviceId = device.id,
                zoneFields = ZoneReplaceFields("Зона #", "норма", "обрыв", "замыкание", "откл", "тревога"),
                number = NumberReplaceFields("#", ReplaceDeviceType.KSYTAL_GSM, ""))) }

        // RELE=101 turns relays 1 and 3 on and relay 2 off. In nHLx each letter is one zone's
        // state: n gives норма, H gives обрыв, L gives замыкание and x gives откл.
        receiveSms(PHONE1, "RELE=101\nnHLx")
        waitFor { messages(device.id).isNotEmpty() }
        assertEquals("Реле 1: вкл\nРеле 2: выкл\nРеле 3: вкл\nЗона 1: норма\nЗона 2: обрыв\nЗона 3: замыкание\nЗона 4: откл\n",
                messages(device.id).single().transformed)

        // A "Blok N3" line switches to the extension block's rules; relays without one keep the line.
        receiveSms(PHONE1, "Blok N3\nRELE=0100")
        waitFor { messages(device.id).size == 2 }
        // first() is the newer message because storage lists messages newest first. Only relay 2,
        // the one set in 0100, gets the block 3 line.
        assertEquals("Blok N3\nRELE=0100Блок 3 реле 2: on\n", messages(device.id).first().transformed)
    }

    @Test
    fun signalLevelAndActiveSimFollowTheSender() {
        val device = savedDevice(sim2 = PHONE2)

        // A reply from sim2 records its level under simIndex 1 and makes sim2 active; the stored
        // value is 47, not the raw 15.
        receiveSms(PHONE2, "GSM=15")
        waitFor { messages(device.id).isNotEmpty() }
        val levels = db { simValues(device).blockingFirst() }
        assertEquals(47, levels.single().value)
        assertEquals(1, levels.single().simIndex)
        assertEquals(1, db { devicesWithPhone(PHONE2) }.single().activeSim)
    }

    @Test
    fun unknownNumberOrUnchangedTextStoresNothing() {
        val device = savedDevice()
        receiveSms("+70000000000", "Control snjat")
        // Turning this off means text that no rule changes is not stored.
        device.showMessageWithoutRules = false
        db { updateDevice(device) }
        receiveSms(PHONE1, "no rule matches")
        // There is no condition to wait for when nothing is stored, so the looper runs for a fixed
        // half second.
        ru.sc72.iksytal.settle(500)
        assertTrue(messages(device.id).isEmpty())
    }
}
