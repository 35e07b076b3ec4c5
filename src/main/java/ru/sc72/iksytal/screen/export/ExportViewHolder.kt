/*
 * Caches the name, value and checkbox views of one export row, looked up by id once when the
 * holder is created so later code can reach them without searching again.
 */
package ru.sc72.iksytal.screen.export

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import ru.sc72.iksytal.R

class ExportViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val nameTextView = itemView.findViewById<TextView>(R.id.nameTextView)
    val valueTextView = itemView.findViewById<TextView>(R.id.valueTextView)
    val checkbox = itemView.findViewById<CheckBox>(R.id.checkbox)
}
