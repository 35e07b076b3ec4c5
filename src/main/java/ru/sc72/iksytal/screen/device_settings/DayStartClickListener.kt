/*
 * Opens a picker dialog for the day start, from 0 to 23. Accepting stores the value in the
 * command, resets its buttons, refreshes the holder state and writes the value into the first text
 * field.
 */
package ru.sc72.iksytal.screen.device_settings

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.NumberPicker
import ru.sc72.iksytal.R
import ru.sc72.iksytal.screen.device_settings.commands.CorrectionBordersCommand

internal class DayStartClickListener(
	private val adapter: DeviceSettingsAdapter, private val dayStart: Int,
	private val command: CorrectionBordersCommand,
	private val holder: DeviceSettingsViewHolder,
) : View.OnClickListener {
	
	override fun onClick(v: View) {
		val view = adapter.inflater.inflate(R.layout.dialog_number_picker, null)

		val numberPicker = view.findViewById<NumberPicker>(R.id.numberPicker).apply {
			minValue = 0
			maxValue = 23
			// A value already set on the command is shown first; the one passed in is used only
			// while the command holds null.
			value = command.dayStart ?: dayStart
			wrapSelectorWheel = false
		}

		AlertDialog.Builder(adapter.context)
		.setTitle(R.string.device_settings_correction_borders_prefix)
		.setView(view)
		.setPositiveButton(R.string.dialog_accept, DialogInterface.OnClickListener { _, _ ->
			command.dayStart = numberPicker.value
			command.resetButtons()
			holder.setState()
			// Keeps the text field in step with the accepted value.
			holder.editText.setText(command.dayStart.toString())
		})
		.setNegativeButton(R.string.dialog_cancel, null)
		.create()
		.show()
	}
	
}
