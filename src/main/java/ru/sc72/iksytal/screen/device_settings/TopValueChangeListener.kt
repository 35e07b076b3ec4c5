/*
 * Handles top border text changes: a changed value refreshes the holder state and resets the
 * buttons, and the text is then stored.
 */
package ru.sc72.iksytal.screen.device_settings

import ru.sc72.iksytal.screen.device_settings.commands.ChangeBordersCommand

internal class TopValueChangeListener(
	private val command: ChangeBordersCommand, private val holder: DeviceSettingsViewHolder
) : (String) -> Unit {
	
	override fun invoke(value: String) {
		// setState runs while the old top value is still stored.
		if(command.topValue != value) {
			holder.setState()
			command.resetButtons()
		}
		command.topValue = value
	}
	
}
