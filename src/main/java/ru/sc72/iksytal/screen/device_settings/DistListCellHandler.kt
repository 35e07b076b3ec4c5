/*
 * Stores each edited phone in a DistributionListCommand, and only a phone that differs from the
 * stored one first resets the row's and the command's button states.
 */
package ru.sc72.iksytal.screen.device_settings

import ru.sc72.iksytal.screen.device_settings.commands.DistributionListCommand

internal class DistListCellHandler(private val command: DistributionListCommand,
                          private val holder: DeviceSettingsViewHolder):(String)->Unit {
    override fun invoke(phone: String) {
        // A changed phone invalidates the current button states
        if (command.phone != phone) {
            holder.setState()
            command.resetButtons()
        }
        command.phone = phone
    }
}
