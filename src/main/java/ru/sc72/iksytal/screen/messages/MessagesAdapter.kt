/*
 * Shows a device's messages in a RecyclerView under a fixed reference row. Position 0 is always
 * the expandable reference view, so getItemCount adds one and onBindViewHolder reads
 * messages[position - 1]. Assigning messages may put a hint entry at the front of the array, and
 * that entry binds as a text row with no date.
 */
package ru.sc72.iksytal.screen.messages

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Date
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Message
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ExpandableReferenceView

class MessagesAdapter(val context: Context) : RecyclerView.Adapter<ViewHolder>() {
	companion object {
		/**
		 * These are the view types getItemViewType returns, and only position 0 gets
		 * VIEW_TYPE_REF.
		 */
		val VIEW_TYPE_REF = 0
		val VIEW_TYPE_ITEM = 1
	}

	private val inflater = LayoutInflater.from(context)
	/**
	 * One formatter is reused for every row; it prints day.month.year followed by hours:minutes.
	 */
	private val dateFormatter = SimpleDateFormat("dd.MM.yyyy HH:mm")

	var messages: Array<Message> = arrayOf()
		set(value) {
			field = value
			// Prepend a hint item when the newest message is older than 20 days
			if (value.isNotEmpty() && Date().time - value[0].date.time > 20 * 24 * 60 * 60 * 1000) {
				field = (arrayOf(Message(isHint = true)) + value)
			}
		}

	override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
		val view = if (viewType == VIEW_TYPE_REF) {
			inflater.inflate(R.layout.item_ref, parent, false)
		} else when (viewType) {
			VIEW_TYPE_ITEM -> inflater.inflate(R.layout.item_event, parent, false)
				else -> {
					// Any view type other than the two constants goes to fail().
					fail()
				}
		}

		return ViewHolder(view)
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		if (holder.itemViewType == VIEW_TYPE_REF) {
			val view = holder.itemView as ExpandableReferenceView
			view.setText(R.string.messages_fragment_hint)
		} else {
			val item = messages[position - 1]
			val view = holder.itemView
			// lastMessageTextView is hidden on every row of this list.
			view.findViewById<TextView>(R.id.lastMessageTextView).visibility = View.GONE
			if (!item.isHint) {
				// When transformed is non-null it is shown in place of the raw body.
				view.findViewById<TextView>(R.id.messageTextView).text = if (item.transformed != null) item.transformed ?: "" else item.body
				view.findViewById<TextView>(R.id.dateTextView).text = dateFormatter.format(item.date)
				// Rows are recycled, so visibility must be restored after a hint row hid the date.
				view.findViewById<TextView>(R.id.dateTextView).visibility = View.VISIBLE
			} else {
				view.findViewById<TextView>(R.id.messageTextView).setText(R.string.messages_20)
				view.findViewById<TextView>(R.id.dateTextView).visibility = View.GONE
			}
		}
	}

	override fun getItemCount(): Int {
		// The extra one is the reference row, so an empty list still shows one row.
		return messages.size + 1
	}

	override fun getItemViewType(position: Int): Int {
		return if (position == 0) VIEW_TYPE_REF else VIEW_TYPE_ITEM
	}
}
