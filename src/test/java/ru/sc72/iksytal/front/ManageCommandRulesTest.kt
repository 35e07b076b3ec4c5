/*
 * Plain JVM tests, run without Robolectric, check the add-command rules: each ManageCommandType
 * builds its ManageCommand through type.command(device), and the test sets its fields as a user
 * would on the card. sms turns the command into a stored Command and renders its SMS for the
 * device, error returns the validation's errorTextId with null meaning valid, and minVersion gives
 * the firmware a type needs. ModeSmsRulesTest does the same for heating modes, whose text depends
 * on the firmware version.
 */
package ru.sc72.iksytal.front

import org.junit.Assert.assertEquals
import org.junit.Test

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.screen.add_command.commands.BalanceCommand
import ru.sc72.iksytal.screen.add_command.commands.BlockReportCommand
import ru.sc72.iksytal.screen.add_command.commands.CustomCommand
import ru.sc72.iksytal.screen.add_command.commands.ManageCommand
import ru.sc72.iksytal.screen.add_command.commands.ManageCommandType
import ru.sc72.iksytal.screen.add_command.commands.ManageCommandType.*
import ru.sc72.iksytal.screen.add_command.commands.ManageRelayCommand
import ru.sc72.iksytal.screen.add_command.commands.RadioCommand

/** The add-command cards' rules: what each of the 11 types sends, and what each check refuses. */
class ManageCommandRulesTest {

    /**
     * Password 123 ends every expected text; version 315.2 meets each requirement tested, so no
     * option is dropped for version.
     */
    private val device = Device(id = 7, password = "123", version = 315.2)

    /**
     * The cast is unchecked, so T must match the class type.command returns, or a
     * ClassCastException follows once the result is used as T.
     */
    private fun <T : ManageCommand> make(type: ManageCommandType, setup: T.() -> Unit = {}): T =
            @Suppress("UNCHECKED_CAST") (type.command(device) as T).apply(setup)

    /**
     * Two steps: command(device) builds the Command, then smsText(device) renders it with the
     * device's password.
     */
    private fun sms(command: ManageCommand) = command.command(device).smsText(device)

    private fun error(command: ManageCommand) = command.isValid().errorTextId

    @Test
    fun eachTypeBuildsItsSmsText() {
        assertEquals("Mikrofon 123", sms(make(LISTENING)))
        assertEquals("Ust control 123", sms(make(CONTROL_SETTING)))
        assertEquals("Otkl control 123", sms(make(CONTROL_REMOVAL)))
        assertEquals("T? 123", sms(make(REQUEST_TEMP)))
        assertEquals("U? 123", sms(make(REQUEST_VOLTAGE)))
        // selectedIndex 1 asks for the report by SMS; the default, 0, is the call checked below.
        assertEquals("Kak dela? 123", sms(make<RadioCommand>(REQUEST_REPORT) { selectedIndex = 1 }))
        assertEquals("Upr vkl 123", sms(make<RadioCommand>(MANAGE_OUTPUT)))
        assertEquals("Upr otkl 123", sms(make<RadioCommand>(MANAGE_OUTPUT) { selectedIndex = 1 }))
        assertEquals("Balans 123", sms(make<BalanceCommand>(REQUEST_BALANCE)))
        assertEquals("Balans(*100#) 123", sms(make<BalanceCommand>(REQUEST_BALANCE) { selectedIndex = 1; code = "*100#" }))
        assertEquals("Kak dela12? 123", sms(make<BlockReportCommand>(REQUEST_BLOCK_REPORT) { blockNumber = "12" }))
        assertEquals("Vkl rele 5 123", sms(make<ManageRelayCommand>(MANAGE_RELAY) { relayNumber = "5" }))
        // Worked example: relay 5 with spinner1Index 1 prefixes block 2 to give 25, and
        // spinner2Index 1 appends time 30; spinner2Index 2 switches to Otkl.
        assertEquals("Vkl rele 25 30 123", sms(make<ManageRelayCommand>(MANAGE_RELAY) {
            relayNumber = "5"; spinner1Index = 1; blockNumber = "2"; spinner2Index = 1; time = "30" }))
        assertEquals("Otkl rele 5 123", sms(make<ManageRelayCommand>(MANAGE_RELAY) { relayNumber = "5"; spinner2Index = 2 }))
        assertEquals("Status 123", sms(make<CustomCommand>(CUSTOM) { text = "Status" }))
        // With the password turned off the text goes out bare.
        assertEquals("Status", sms(make<CustomCommand>(CUSTOM) { text = "Status"; isPasswordNeeded = false }))

        // The report "by call" rings the device instead of sending a text.
        val byCall = make<RadioCommand>(REQUEST_REPORT).command(device)
        assertEquals(1, byCall.call)
        assertEquals(7, byCall.deviceId)
        // A custom balance code needs firmware 315.2.
        assertEquals("Balans", make<BalanceCommand>(REQUEST_BALANCE) { selectedIndex = 1; code = "*100#" }
                .command(device.copy(version = 315.0)).smsText)
    }

    @Test
    fun checksAndVersions() {
        // Choosing the custom code (index 1) with no code is refused; the default option needs
        // nothing.
        assertEquals(R.string.add_command_error, error(make<BalanceCommand>(REQUEST_BALANCE) { selectedIndex = 1 }))
        assertEquals(null, error(make<BalanceCommand>(REQUEST_BALANCE)))
        // Block numbers that are empty, not numeric or outside 1 to 99 are refused; 99 passes.
        for (bad in listOf("", "0", "100", "x"))
            assertEquals(R.string.add_command_block_num_error, error(make<BlockReportCommand>(REQUEST_BLOCK_REPORT) { blockNumber = bad }))
        assertEquals(null, error(make<BlockReportCommand>(REQUEST_BLOCK_REPORT) { blockNumber = "99" }))
        // Relay 0 is refused; spinner1Index 1 needs a block number, and spinner2Index 1 needs a
        // time, which 100 fails.
        assertEquals(R.string.add_command_relay_num_error, error(make<ManageRelayCommand>(MANAGE_RELAY) { relayNumber = "0" }))
        assertEquals(R.string.add_command_relay_block_error, error(make<ManageRelayCommand>(MANAGE_RELAY) { relayNumber = "1"; spinner1Index = 1 }))
        assertEquals(R.string.add_command_relay_time_error, error(make<ManageRelayCommand>(MANAGE_RELAY) { relayNumber = "1"; spinner2Index = 1; time = "100" }))
        // With both spinners at index 0, block and time are not checked, so x passes in both.
        assertEquals(null, error(make<ManageRelayCommand>(MANAGE_RELAY) { relayNumber = "1"; blockNumber = "x"; time = "x" }))
        assertEquals(R.string.add_command_custom_error, error(make<CustomCommand>(CUSTOM)))

        // The last argument is the delta for comparing doubles; REQUEST_REPORT has no minimum.
        assertEquals(315.2, make<ManageCommand>(REQUEST_TEMP).minVersion(), 0.0)
        assertEquals(314.0, make<ManageCommand>(REQUEST_VOLTAGE).minVersion(), 0.0)
        assertEquals(314.0, make<RadioCommand>(MANAGE_OUTPUT).minVersion(), 0.0)
        assertEquals(0.0, make<RadioCommand>(REQUEST_REPORT).minVersion(), 0.0)
    }
}

/** The heating modes' SMS per firmware version (the heating tab sends these). */
class ModeSmsRulesTest {

    /**
     * temp1 20 and temp2 15 are fixed; num and separateCheck vary per case.
     */
    private fun sms(version: Double, num: Int?, separate: Boolean) = Mode().apply {
        this.num = num; temp1 = "20"; temp2 = "15"; separateCheck = separate
    }.smsText(Device(password = "123", version = version))

    @Test
    fun modeSmsFollowsTheFirmwareVersion() {
        // Worked cases: 313 sends one temperature; 314 adds /15 only with separateCheck; 315
        // numbers the relay as num + 1 (0 gives R1, 2 gives R3); 316 with num 3 gives plain
        // Temp.R.
        assertEquals("Temp.R=20 123", sms(313.0, null, true))
        assertEquals("Temp.R=20/15 123", sms(314.0, null, true))
        assertEquals("Temp.R=20 123", sms(314.0, null, false))
        assertEquals("Temp.R1=20 123", sms(315.0, 0, false))
        assertEquals("Temp.R3=20/15 123", sms(315.0, 2, true))
        assertEquals("Temp.R=20 123", sms(316.0, 3, false))
    }
}
