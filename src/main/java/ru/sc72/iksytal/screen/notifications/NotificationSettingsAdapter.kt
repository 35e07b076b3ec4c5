/*
 * Adapter for a fixed list of four rows: a hint at position 0, two clickable items at 1 and 2, and
 * a divider at 3. getItemViewType maps each position to a type and onCreateViewHolder inflates
 * that type's layout. onBindViewHolder then fills the text and click handlers, and clicks go out
 * through itemClickClosure with indexes shifted to start at zero.
 */
package ru.sc72.iksytal.screen.notifications

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import ru.sc72.iksytal.R
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ExpandableReferenceView

class NotificationSettingsAdapter(context: Context) : RecyclerView.Adapter<ViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Set by the owning screen. While it is null, clicks do nothing because it is invoked through
     * a safe call.
     */
    var itemClickClosure: ((index: Int) -> Unit)? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder.itemViewType) {
            // The cast only holds if the root of item_ref is an ExpandableReferenceView; otherwise
            // binding throws ClassCastException.
            VIEW_TYPE_REF ->
                (holder.itemView as ExpandableReferenceView).setText(R.string.term_notification_hint)
            VIEW_TYPE_ITEM -> {
                with (holder.itemView.findViewById<TextView>(R.id.titleTextView)) {
                    // Only positions 1 and 2 are item rows: position 1 gets the list text and
                    // position 2 the limit text.
                    setText(if (position == 1) {
                        R.string.notifications_set_list
                    } else {
                        R.string.notifications_set_limit
                    })
                }
                // The listener captures position at bind time, so row 2 reports 1. Rebinding
                // replaces it, so a recycled view always reports its current row.
                holder.itemView.setOnClickListener {
                    itemClickClosure?.invoke(position - 1)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int) =
        when (viewType) {
            VIEW_TYPE_REF -> ViewHolder(inflater.inflate(R.layout.item_ref, parent, false))
            VIEW_TYPE_ITEM -> ViewHolder(inflater.inflate(R.layout.item_notifications, parent, false))
            VIEW_TYPE_DIVIDER -> ViewHolder(inflater.inflate(R.layout.item_divider, parent, false))
            else -> fail()
        }


    /**
     * For example, position 0 gives the hint, 3 gives the divider, and 1 or 2 give items. Any
     * position above 3 would also become an item.
     */
    override fun getItemViewType(position: Int) = when (position) {
        0 -> VIEW_TYPE_REF
        3 -> VIEW_TYPE_DIVIDER
        else -> VIEW_TYPE_ITEM
    }

    /**
     * Must agree with the positions handled in getItemViewType and onBindViewHolder.
     */
    override fun getItemCount() = 4

    companion object {
        private val VIEW_TYPE_REF = 0
        private val VIEW_TYPE_ITEM = 1
        private val VIEW_TYPE_DIVIDER = 2
    }
}
