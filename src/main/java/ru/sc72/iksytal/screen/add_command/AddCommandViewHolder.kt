/*
 * Base list row for the add-command screen that holds a name field. Every text change in
 * inputEditText is forwarded as a string to onNameChangeClosure, and nothing is forwarded until
 * the adapter assigns that closure.
 */
package ru.sc72.iksytal.screen.add_command

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import ru.sc72.iksytal.R
import ru.sc72.iksytal.screen.ExpandableViewHolder
import ru.sc72.iksytal.utils.fail

open class AddCommandViewHolder(itemView: View) : ExpandableViewHolder(itemView),
        TextWatcher {

    var onNameChangeClosure: ((String) -> Unit)? = null

    val inputEditText: EditText =
            itemView.findViewById<EditText>(R.id.inputEditText) ?: fail("no edit text with that id")

    init {
        inputEditText.addTextChangedListener(this)
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Runs on every edit, so the closure always receives the full current text rather than
        // only the changed part.
        onNameChangeClosure?.invoke(s.toString())
    }
}
