/*
 * Replaces a SheetCommand's values with the sheet's array and resets the button states on every
 * call, even when the values are unchanged.
 */
package ru.sc72.iksytal.screen.device_settings

import ru.sc72.iksytal.screen.device_settings.commands.SheetCommand

internal class SheetCellHandler(private val command: SheetCommand,
                       private val holder: DeviceSettingsViewHolder):(Array<Int>)->Unit{
    override fun invoke(values: Array<Int>) {
        command.values = values
        command.resetButtons()
        holder.setState()
    }
}
