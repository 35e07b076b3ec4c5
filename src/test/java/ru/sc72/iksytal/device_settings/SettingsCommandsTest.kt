/*
 * Checks the settings commands on their own, without a screen. The checks cover the SMS text each
 * one builds for a state and slot, how a reply moves it to SUCCESS or ERROR, and which inputs it
 * refuses before sending. Every command is given the same device, so each text ends with that
 * device's password 4321. The `text` helper sets the state before building, since one command
 * yields different texts per state.
 */
package ru.sc72.iksytal.device_settings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.DeviceModel
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.screen.device_settings.commands.CellBoolValueCommand
import ru.sc72.iksytal.screen.device_settings.commands.CellValueCommand
import ru.sc72.iksytal.screen.device_settings.commands.ChangeBordersCommand
import ru.sc72.iksytal.screen.device_settings.commands.CommandState
import ru.sc72.iksytal.screen.device_settings.commands.CorrectionBordersCommand
import ru.sc72.iksytal.screen.device_settings.commands.CorrectionCommand
import ru.sc72.iksytal.screen.device_settings.commands.DistributionListCommand
import ru.sc72.iksytal.screen.device_settings.commands.KeyCommand
import ru.sc72.iksytal.screen.device_settings.commands.SettingsCommand
import ru.sc72.iksytal.screen.device_settings.commands.SettingsCommandType
import ru.sc72.iksytal.screen.device_settings.commands.SmsConfirmCommand
import ru.sc72.iksytal.widget.ButtonState

/** The SMS texts the settings commands build, and how they judge the device's replies. */
class SettingsCommandsTest {

    private val device = Device(name = "Дача", sim1 = "+79991234567", password = "4321", version = 315.0,
            model = DeviceModel.GSM_8)

    /**
     * Sets the state first, because REQUEST, SEND and DELETE make different texts from the same
     * command.
     */
    private fun <T : SettingsCommand> T.text(state: CommandState): String {
        this.state = state
        return smsText(device)
    }

    private fun reply(type: CommandType, index: Int, content: String) = Response(type, index, content)

    @Test
    fun smsTextsFollowStateSlotAndEncoding() {
        val callList = DistributionListCommand(SettingsCommandType.CALL_LIST).apply { selectedSubsciber = 3 }
        // CALL_LIST slot 3 goes out as cell 23; a request ends with "?", while a delete sends the
        // masked number.
        assertEquals("N23? 4321", callList.text(CommandState.REQUEST))
        assertEquals("N23(+7**********)4321", callList.text(CommandState.DELETE))

        // Negative corrections go out as an unsigned byte.
        val correction = CorrectionCommand(SettingsCommandType.CORRECTION).apply { value = -3 }
        // -3 goes out as 256 - 3 = 253, written as the hex byte FD.
        assertEquals("E075=FD 4321", correction.text(CommandState.SEND))

        val borders = CorrectionBordersCommand(SettingsCommandType.CORRECTION_BORDERS).apply { dayStart = 6; nightStart = 22 }
        // Values go out as two hex digits, so 6 is "06" and 22 is "16"; SEND writes dayStart to
        // E123, while DELETE writes nightStart to E124.
        assertEquals("E123=06 4321", borders.text(CommandState.SEND))
        assertEquals("E124=16 4321", borders.text(CommandState.DELETE))

        val zones = ChangeBordersCommand(SettingsCommandType.CHANGE_BORDERS).apply { selectedNum = 1; bottomValue = "25"; topValue = "75" }
        // selectedNum counts from 0, so 1 addresses zone 2 as "Uz2".
        assertEquals("Uz2=25/75 4321", zones.text(CommandState.SEND))

        // Key cells are 40 plus the index, with (0) for deleting, as ADD_KEY's N42(1) shows for
        // adding.
        assertEquals("N41(0)4321", KeyCommand(SettingsCommandType.DEL_KEY).apply { selectedIndex = 1 }.smsText(device))
        assertEquals("N35(1)4321", SmsConfirmCommand(SettingsCommandType.SMS_CONFIRM).apply { isSet = false; selectedIndex2 = 0 }.smsText(device))
        assertEquals("E125=05 4321", CellBoolValueCommand(SettingsCommandType.SMS_DUPLICATION).apply { selectedIndex = 0 }.smsText(device))
    }

    @Test
    fun repliesDecideSuccessOrError() {
        // A request reads the signed byte; a send needs the same value echoed.
        val correction = CorrectionCommand(SettingsCommandType.CORRECTION)
        correction.state = CommandState.REQUEST
        // The reply's index 0x75 matches the E075 cell, and the first byte FD is read as a signed
        // -3.
        correction.handleResponse(reply(CommandType.E_CELL_VALUE, 0x75, "FD 20 0A"))
        assertEquals(-3, correction.value)
        correction.state = CommandState.SEND
        // The echo FE differs from the sent FD, so the send is an error.
        correction.handleResponse(reply(CommandType.E_CELL_VALUE, 0x75, "FE 20 0A"))
        assertEquals(ButtonState.ERROR, correction.sendState)

        // Deleting succeeds only on the masked echo, which clears the phone.
        val list = DistributionListCommand(SettingsCommandType.SMS_DIST_LIST).apply { selectedSubsciber = 0; phone = "+79990001122" }
        list.state = CommandState.DELETE
        // The echo still carries the full number, so the delete has not taken, and it is marked
        // ERROR.
        list.handleResponse(reply(CommandType.REQUEST_CELL_VALUE, 10, "+79990001122"))
        assertEquals(ButtonState.ERROR, list.deleteState)
        // The state is set again before the second reply, so that reply is judged as a delete too.
        list.state = CommandState.DELETE
        list.handleResponse(reply(CommandType.REQUEST_CELL_VALUE, 10, "+7**********"))
        assertEquals(ButtonState.SUCCESS, list.deleteState)
        // After the masked echo, the phone is cut back to the "+7" prefix.
        assertEquals("+7", list.phone)

        // A zone-borders send is checked against the chosen zone, and the fields take the device's values.
        val zones = ChangeBordersCommand(SettingsCommandType.CHANGE_BORDERS).apply { selectedNum = 1; bottomValue = "20"; topValue = "80" }
        zones.state = CommandState.SEND
        // Zone 2 on the device holds 25/75, not the sent 20/80, so the send is an error and the
        // fields take the device's pair.
        zones.handleResponse(reply(CommandType.REQUEST_BORDER_VALUES, 0, "Z1=20/80 Z2=25/75"))
        assertEquals(ButtonState.ERROR, zones.sendState)
        assertEquals("25" to "75", zones.bottomValue to zones.topValue)

        // A key reply for another cell is left for its own row.
        val key = KeyCommand(SettingsCommandType.ADD_KEY).apply { selectedIndex = 2 }
        key.state = CommandState.SEND
        // Index 40 is not this row's cell 42, so the reply is ignored and the state stays SEND.
        key.handleResponse(reply(CommandType.REQUEST_CELL_VALUE, 40, "1"))
        assertEquals(CommandState.SEND, key.state)
        key.handleResponse(reply(CommandType.REQUEST_CELL_VALUE, 42, "1"))
        assertEquals(ButtonState.SUCCESS, key.sendState)
    }

    @Test
    fun inputsAreValidatedBeforeSending() {
        val zones = ChangeBordersCommand(SettingsCommandType.CHANGE_BORDERS).apply { bottomValue = "50"; topValue = "50" }
        // Equal bottom and top borders are refused; a top of 151 trips a different message.
        assertEquals(R.string.device_settings_change_borders_borders_error, zones.isSendValid().errorTextId)
        zones.topValue = "151"
        assertEquals(R.string.device_settings_change_borders_borders_empty_error, zones.isSendValid().errorTextId)

        // Before firmware 315.02 a balance code may not start with '#' nor hold two of them.
        val code = CellValueCommand(SettingsCommandType.BALANCE_CODE, device).apply { value = "*100#" }
        assertTrue(code.isSendValid().isValid)
        code.value = "*1#0#"
        assertFalse(code.isSendValid().isValid)
        // As a Double, 315.1 is above 315.02, so the same code passes on that firmware.
        assertTrue(CellValueCommand(SettingsCommandType.BALANCE_CODE, device.copy(version = 315.1))
                .apply { value = "*1#0#" }.isSendValid().isValid)

        val list = DistributionListCommand(SettingsCommandType.SMS_DIST_LIST)
        // With no slot chosen, a delete is refused with the not-selected error.
        assertEquals(R.string.device_settings_sms_dist_error_not_selected, list.isDeleteValid().errorTextId)
    }
}
