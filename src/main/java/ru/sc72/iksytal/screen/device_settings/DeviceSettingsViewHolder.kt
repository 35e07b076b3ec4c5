/*
 * Holds the views of one device settings row and forwards every edit in its two text fields, as
 * the full current text, to the nullable onTextChange and onTextChange2 callbacks. The handlers
 * and listeners in this package write the new value into a command and then call setState with no
 * arguments, which returns all three StateButtons to ButtonState.DEFAULT.
 */
package ru.sc72.iksytal.screen.device_settings

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Spinner

import ru.sc72.iksytal.R
import ru.sc72.iksytal.screen.ExpandableViewHolder
import ru.sc72.iksytal.widget.ButtonState
import ru.sc72.iksytal.widget.SheetView
import ru.sc72.iksytal.widget.StateButton

class DeviceSettingsViewHolder(itemView: View) : ExpandableViewHolder(itemView) {
    /**
     * Each view is used through ?. below, so a row layout that lacks one of these ids leaves that
     * view untouched instead of failing.
     */
    val requestButton = itemView.findViewById<StateButton>(R.id.requestButton)
    val sendButton = itemView.findViewById<StateButton>(R.id.sendButton)
    val deleteButton = itemView.findViewById<StateButton>(R.id.deleteButton)
    val editText = itemView.findViewById<EditText>(R.id.deviceSettingsEditText)
    val editText2 = itemView.findViewById<EditText>(R.id.deviceSettingsEditText2)
    val sheetView = itemView.findViewById<SheetView>(R.id.sheetView)
    val spinner = itemView.findViewById<Spinner>(R.id.spinner)
    val correctionOverlayLayout = itemView.findViewById<View>(R.id.correctionOverlayLayout)
    var onTextChange: ((String) -> Unit)? = null
    var onTextChange2: ((String) -> Unit)? = null

    init {
        // The watcher reads onTextChange at every change rather than capturing it, so a handler
        // assigned or replaced after construction still takes effect, and while it is null the
        // edits are ignored.
        editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                onTextChange?.invoke(p0.toString())
            }
        })
        editText2?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                onTextChange2?.invoke(p0.toString())
            }
        })
    }

    /**
     * Omitted arguments default to ButtonState.DEFAULT, so a bare setState() resets every button
     * at once.
     */
    fun setState(
        requestState: ButtonState = ButtonState.DEFAULT,
        sendState: ButtonState = ButtonState.DEFAULT,
        deleteState: ButtonState = ButtonState.DEFAULT
    ) {
        requestButton?.state = requestState
        sendButton?.state = sendState
        deleteButton?.state = deleteState
    }
}
