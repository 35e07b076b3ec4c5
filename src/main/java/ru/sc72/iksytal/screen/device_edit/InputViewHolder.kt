/*
 * Holds an editable field that forwards each full text change to a replaceable closure, and
 * registers itself once as that field's watcher.
 */
package ru.sc72.iksytal.screen.device_edit

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import ru.sc72.iksytal.R

class InputViewHolder(itemView: View, editTextId: Int = R.id.inputEditText) : RecyclerView.ViewHolder(itemView), TextWatcher {
	var inputEditText: EditText
	
	var onTextChangeClosure: ((String) -> Unit)? = null
	
	init {
		inputEditText = itemView.findViewById<EditText>(editTextId)
				?: throw AssertionError("no edit text with that id")
		
		inputEditText.addTextChangedListener(this)
	}
	
	override fun afterTextChanged(s: Editable?) {
	
	}
	
	override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
	
	}
	
	/**
	 * Passes the whole current text, not the changed range; does nothing while the closure is
	 * null.
	 */
	override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
		onTextChangeClosure?.invoke(text.toString())
	}
}
