/*
 * A holder that keeps its row view in a mutable itemView property; the setter only stores the
 * value.
 */
package ru.sc72.iksytal.screen.messages_transform

import android.support.v7.widget.RecyclerView
import android.view.View

class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	var itemView: View = itemView
		set(value) {
			field = value
		}
}
