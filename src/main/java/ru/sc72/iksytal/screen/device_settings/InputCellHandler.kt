/*
 * Stores each edited value in a CellValueCommand, and only a value that differs from the stored
 * one first resets the row's and the command's button states.
 */
package ru.sc72.iksytal.screen.device_settings

import ru.sc72.iksytal.screen.device_settings.commands.CellValueCommand

internal class InputCellHandler(private val command: CellValueCommand,
                       private val holder: DeviceSettingsViewHolder):(String)->Unit {
    override fun invoke(value: String) {
        // A changed value invalidates the current button states
        if (value != command.value) {
            holder.setState()
            command.resetButtons()
        }
        command.value = value
    }
}
