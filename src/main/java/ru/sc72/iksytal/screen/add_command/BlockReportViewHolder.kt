/*
 * Row that adds a numeric block-number field to the base name field. Changes to this field go to
 * blockNumberChangeClosure, separately from the name changes handled by the parent class, so the
 * adapter can track both values independently.
 */
package ru.sc72.iksytal.screen.add_command

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import ru.sc72.iksytal.R
import ru.sc72.iksytal.utils.fail

class BlockReportViewHolder(itemView: View) : AddCommandViewHolder(itemView) {

    val addCommandInputEditText: EditText =
            itemView.findViewById<EditText>(R.id.addCommandInputEditText) ?: fail("no edit text with that id")

    var blockNumberChangeClosure: ((String) -> Unit)? = null

    init {
        // Asks for numeric input on the block-number field.
        addCommandInputEditText.inputType = EditorInfo.TYPE_CLASS_NUMBER
        addCommandInputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Passes the whole current text on each change, and does nothing until
                // blockNumberChangeClosure is set.
                blockNumberChangeClosure?.invoke(s.toString())
            }
        })
    }
}
