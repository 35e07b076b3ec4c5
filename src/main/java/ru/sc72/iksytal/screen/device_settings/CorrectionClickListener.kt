/*
 * Opens a number picker dialog for the correction value and labels each picker position as a
 * signed half step. Accepting writes the picked value into the command, resets its buttons and
 * redraws the correction row. Cancelling leaves the command unchanged.
 */
package ru.sc72.iksytal.screen.device_settings

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import ru.sc72.iksytal.R
import ru.sc72.iksytal.screen.device_settings.commands.CorrectionCommand
import ru.sc72.iksytal.screen.device_settings.commands.SettingsCommandType

internal class CorrectionClickListener(
	private val adapter: DeviceSettingsAdapter, private val value: Int,
	private val command: CorrectionCommand,
) : View.OnClickListener {
	
	override fun onClick(v: View) {
		val view = adapter.inflater.inflate(R.layout.dialog_number_picker, null)

		view.findViewById<TextView>(R.id.pickerTextView).apply {
			visibility = View.VISIBLE
		}

		// Picker positions 0..255 map to correction values -128..127 in half-unit steps
		val numberPicker = view.findViewById<NumberPicker>(R.id.numberPicker).apply {
			minValue = 0
			maxValue = 255
			// The value passed to the constructor is shifted by 128, so a stored value of -3 puts
			// the picker at position 125.
			value = this@CorrectionClickListener.value + 128
		}
		
		// Label for position p is (p - 128) * 0.5, with '+' before zero and positive results: 0
		// shows -64.0, 128 shows +0.0 and 255 shows +63.5.
		numberPicker.displayedValues = Array<String>(256) { ((it - 128) * 0.5).let { 
			if(it < 0) "$it"
			else "+$it"
		} }

		// Stops the wheel from running past +63.5 back to -64.0.
		numberPicker.wrapSelectorWheel = false

		AlertDialog.Builder(adapter.context)
		.setTitle(R.string.device_settings_correction_prefix)
		.setView(view)
		.setPositiveButton(R.string.dialog_accept, DialogInterface.OnClickListener { _, _ ->
			command.value = numberPicker.value - 128
			command.resetButtons()
			// The enum ordinal is used as the adapter position, so the row order must follow
			// SettingsCommandType.
			adapter.notifyItemChanged(SettingsCommandType.CORRECTION.ordinal)
		})
		.setNegativeButton(R.string.dialog_cancel, null)
		.create()
		.show()
	}
	
}
