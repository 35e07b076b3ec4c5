/*
 * An ArrayAdapter that hides the last array element from the list and shows it only as hint text
 * when that hidden position is displayed.
 */
package ru.sc72.iksytal.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class HintArrayAdapter(context: Context?, resource: Int, objects: Array<String>?):
		ArrayAdapter<String>(context, resource, objects)
{
	/**
	 * Drops the last element from the choices; with ["A", "B", "Pick"], count is 2.
	 */
	override fun getCount(): Int = super.getCount() - 1

	override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
	{
		val view = super.getView(position, convertView, parent)
		// True only for the hidden last element, for example position 2 above. Its text is cleared
		// and shown as the hint instead.
		if (position==count) {
			val textView: TextView? = view.findViewById(android.R.id.text1)
			//Set to blank to display just the hint
			textView?.setText("")
			textView?.hint = getItem(count)
		}
		return view
	}
}
