/*
 * Handles block number text changes: a changed value refreshes the holder state and resets the
 * command's buttons, and the text is then stored.
 */
package ru.sc72.iksytal.screen.device_settings

import ru.sc72.iksytal.screen.device_settings.commands.ActivityProfileCommand

internal class BlockNumberChangeListener(
	private val command: ActivityProfileCommand, private val holder: DeviceSettingsViewHolder
) : (String) -> Unit {
	
	override fun invoke(value: String) {
		// setState runs while the old number is still stored.
		if(command.blockNumber != value) {
			holder.setState()
			command.resetButtons()
		}
		command.blockNumber = value
	}
	
}
