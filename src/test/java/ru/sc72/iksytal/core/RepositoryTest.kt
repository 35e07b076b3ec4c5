/*
 * Exercises the Room-backed repository directly through db. It covers the ordering and selection
 * of devices, commands and modes, the rule that one replace rule exists per identity, and message
 * counting, search and deletion. It also checks that a device's records are removed along with the
 * device.
 */
package ru.sc72.iksytal.core

import java.util.Date

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.sc72.iksytal.PHONE1
import ru.sc72.iksytal.db
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Message
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.model.NumberReplaceFields
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.model.SimSignalLevel
import ru.sc72.iksytal.savedDevice

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    @Test
    fun devicesCommandsAndModesSaveLoadAndOrder() {
        // orderIndex -1 puts this device ahead of the one saved after it.
        val second = savedDevice(name = "Второй").apply { orderIndex = -1 }
        db { updateDevice(second) }
        val first = savedDevice(name = "Первый")
        assertEquals(listOf("Второй", "Первый"), db { allDevices().blockingFirst() }.map { it.name })
        // A new device's terms default to three zeros.
        assertArrayEquals(arrayOf(0, 0, 0), db { devicesWithPhone(PHONE1) }.first().terms)

        db {
            saveCommand(Command(name = "b", deviceId = first.id, orderIndex = 2, selected = 1))
            saveCommand(Command(name = "a", deviceId = first.id, orderIndex = -3))
            saveMode(Mode().apply { name = "m"; deviceId = first.id; orderIndex = 5; selected = 1 })
        }
        // Sorting is by orderIndex, so a at -3 comes before b at 2 regardless of insert order.
        assertEquals(listOf("a", "b"), db { commands(first.id).blockingFirst() }.map { it.name })
        // Only b was saved with selected set to 1.
        assertEquals(listOf("b"), db { selectedCommands(first.id).blockingFirst() }.map { it.name })
        assertEquals(-3, db { minOrderIndex(first.id) })
        assertEquals(5, db { modeMinOrderIndex(first.id) })
        assertEquals(listOf("m"), db { selectedModes(first.id).blockingFirst() }.map { it.name })

        // The first command in order is a, so this removes a and leaves b.
        db { delete(commands(first.id).blockingFirst().first()) }
        db { delete(modes(first.id).blockingFirst().first()) }
        assertEquals(listOf("b"), db { commands(first.id).blockingFirst() }.map { it.name })
        assertTrue(db { modes(first.id).blockingFirst() }.isEmpty())
    }

    @Test
    fun replacesKeepOneRulePerIdentity() {
        val device = savedDevice()
        fun rele(name: String, block: String, type: ReplaceDeviceType, value: String) = Replace(type = ReplaceType.RELE,
                deviceId = device.id, value = value, number = NumberReplaceFields(name, type, block))
        db {
            saveReplace(Replace(type = ReplaceType.RANDOM, key = "k", value = "old", deviceId = device.id))
            // A second RANDOM rule with the same key replaces the first instead of adding a row.
            saveReplace(Replace(type = ReplaceType.RANDOM, key = "k", value = "new", deviceId = device.id))
            saveReplace(rele("1", "", ReplaceDeviceType.KSYTAL_GSM, "a"))
            // For KSYTAL_GSM numbers the block does not tell rules apart, so b replaces a, while
            // the EXT_BLOCK rules with blocks 2 and 3 stay separate.
            saveReplace(rele("1", "x", ReplaceDeviceType.KSYTAL_GSM, "b"))
            saveReplace(rele("1", "2", ReplaceDeviceType.EXT_BLOCK, "c"))
            saveReplace(rele("1", "3", ReplaceDeviceType.EXT_BLOCK, "d"))
        }
        assertEquals(listOf("new"), db { replaces(device.id, ReplaceType.RANDOM).blockingFirst() }.map { it.value })
        assertEquals(setOf("b", "c", "d"), db { replaces(device.id, ReplaceType.RELE).blockingFirst() }.map { it.value }.toSet())
        // With desc true, d, the last rule saved, comes first.
        assertEquals("d", db { replacesSync(device.id, true) }.first().value)

        db { removeReplace(replacesSync(device.id, true).first()) }
        // Four rules remained (new, b, c and d); removing d leaves three.
        assertEquals(3, db { replacesSync(device.id) }.size)
    }

    @Test
    fun messagesCountClearAndDeleteWithTheirDevice() {
        val device = savedDevice()
        db {
            (1..3).forEach { saveMessage(Message(body = "GSM=$it", date = Date(it.toLong()), deviceId = device.id)) }
            saveMessage(Message(body = "other", date = Date(9), deviceId = device.id))
            save(SimSignalLevel(deviceId = device.id, value = 50, simIndex = 0, date = Date()))
            saveCommand(Command(deviceId = device.id))
            saveReplace(Replace(deviceId = device.id, key = "1"))
        }
        val messages = db { messagesSync(device.id) }
        // Messages are listed by id, newest first, not by date.
        assertEquals(listOf("other", "GSM=3", "GSM=2", "GSM=1"), messages.map { it.body })
        assertEquals(3, db { messagesWithSubstring(device.id, "GSM=").blockingFirst() }.size)
        // "the" matches inside "other", showing that the search finds substrings anywhere in the
        // body.
        assertEquals(listOf("other"), db { messagesWithSubstring(device.id, "the").blockingFirst() }.map { it.body })
        device.lastReadMessageId = messages[2].id
        // messages[2] is GSM=2, and only other and GSM=3 have larger ids, so the count is 2.
        assertEquals(2, db { count(device) })

        // Removes the two newest messages, other and GSM=3.
        db { delete(*messages.take(2).toTypedArray()) }
        assertEquals(listOf("GSM=2", "GSM=1"), db { messagesSync(device.id) }.map { it.body })
        db { clear(device) }
        assertTrue(db { messagesSync(device.id) }.isEmpty())

        db { deleteSimValues(device) }
        assertTrue(db { simValues(device).blockingFirst() }.isEmpty())

        db { saveMessage(Message(body = "x", deviceId = device.id)) }
        // Deleting the device also removes its rules, commands and messages, including the message
        // saved just before.
        db { deleteDevice(device) }
        assertTrue(db { allDevices().blockingFirst() }.isEmpty())
        assertTrue(db { replacesSync(device.id) }.isEmpty())
        assertTrue(db { commands(device.id).blockingFirst() }.isEmpty())
        assertTrue(db { messagesSync(device.id) }.isEmpty())
    }
}
