/*
 * Holds one password row's text field and forwards every text change, including ones made by
 * setText, to whichever onTextChangeClosure the adapter last assigned.
 */
package ru.sc72.iksytal.screen.password_edit

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import ru.sc72.iksytal.R

import ru.sc72.iksytal.screen.ExpandableViewHolder

class PasswordEditViewHolder(itemView: View) : ExpandableViewHolder(itemView), TextWatcher {

    var inputEditText: EditText = itemView.findViewById(R.id.inputEditText)

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        onTextChangeClosure?.invoke(text.toString())
    }

    /**
     * Null means text changes are ignored; the adapter clears it while setting text
     * programmatically.
     */
    var onTextChangeClosure: ((String) -> Unit)? = null

    init {
        inputEditText.addTextChangedListener(this)
    }

}
