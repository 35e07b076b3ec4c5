package ru.sc72.iksytal.screen.device_settings

import ru.sc72.iksytal.screen.device_settings.commands.SheetCommand

internal class SheetCellHandler(private val command: SheetCommand,
                       private val holder: DeviceSettingsViewHolder):(Array<Int>)->Unit{
    override fun invoke(it: Array<Int>) {
        // There is no equality check, so every sheet update resets the buttons.
        command.values = it
        command.resetButtons()
        holder.setState()
    }
}
