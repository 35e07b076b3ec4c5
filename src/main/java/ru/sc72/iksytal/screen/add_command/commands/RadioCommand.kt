/*
 * Two-option command for REQUEST_REPORT and MANAGE_OUTPUT. selectedIndex picks between a call and
 * a text for REPORT, or between on and off for OUTPUT.
 */
package ru.sc72.iksytal.screen.add_command.commands

import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.utils.fail

class RadioCommand(type: ManageCommandType) : ManageCommand(type) {
    var selectedIndex = 0

    /**
     * REQUEST_REPORT falls through to the base value, 0.0, so it has no version limit.
     */
    override fun minVersion(): Double = if (type == ManageCommandType.MANAGE_OUTPUT) {
        314.0
    } else super.minVersion()

    override fun command(device: Device) = if (type == ManageCommandType.REQUEST_REPORT) {
        if (selectedIndex == 0) {
            // Index 0 sends no command text and only sets call, so the command rings the device.
            Command(
                name = name,
                deviceId = device.id,
                call = 1,
            )
        } else {
            Command(
                name = name,
                smsText = "Kak dela?",
                deviceId = device.id,
            )
        }
    } else {
        // Only REQUEST_REPORT and MANAGE_OUTPUT are mapped to this class by the factory; any other
        // type goes to fail().
        if (type != ManageCommandType.MANAGE_OUTPUT) {
            fail()
        }
        // Index 0 sends "Upr vkl"; every other index sends "Upr otkl".
        Command(
            name = name,
            smsText = if (selectedIndex == 0) "Upr vkl" else "Upr otkl",
            deviceId = device.id,
        )
    }
}
