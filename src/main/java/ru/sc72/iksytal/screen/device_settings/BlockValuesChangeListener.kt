/*
 * Stores every new block value array without comparing it to the old one, then resets the
 * command's buttons and refreshes the holder state.
 */
package ru.sc72.iksytal.screen.device_settings

import ru.sc72.iksytal.screen.device_settings.commands.ActivityProfileCommand

internal class BlockValuesChangeListener(
	private val command: ActivityProfileCommand, private val holder: DeviceSettingsViewHolder
) : (Array<Int>) -> Unit {
	
	override fun invoke(values: Array<Int>) {
			command.values = values
			command.resetButtons()
			holder.setState()
	}
	
}
