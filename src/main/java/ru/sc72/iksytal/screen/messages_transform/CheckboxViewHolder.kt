/*
 * A holder that only keeps the row view it wraps in its own itemView property.
 */
package ru.sc72.iksytal.screen.messages_transform

import android.support.v7.widget.RecyclerView
import android.view.View

class CheckboxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	val itemView: View = itemView
}
