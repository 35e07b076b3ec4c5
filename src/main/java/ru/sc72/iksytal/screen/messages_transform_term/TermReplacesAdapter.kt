/*
 * Feeds a RecyclerView with a fixed hint row, a fixed header row and one row per replacement rule.
 * Positions 0 and 1 are the static rows, so each rule's index is its position minus two, and the
 * item count is the array size plus two. Row taps and long taps go to the OnItemClickListener that
 * the owner supplies.
 */
package ru.sc72.iksytal.screen.messages_transform_term

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.screen.messages_transform.ReplaceViewHolder

/**
 * View type codes: getItemViewType picks them purely by position, and onCreateViewHolder uses them
 * to choose a layout.
 */
private const val ITEM_HINT = 1
private const val ITEM_HEADER = 2
private const val ITEM_CELL = 3

class TermReplacesAdapter(val context: Context, val onItemClickListener: OnItemClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * The owner replaces this array wholesale and must then call notifyDataSetChanged. An empty
     * array still yields the two static rows.
     */
    var replaces: Array<Replace> = emptyArray()

    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> ITEM_HINT
            1 -> ITEM_HEADER
            else -> ITEM_CELL
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Static rows get their text when they are created, so only rule rows are bound here.
        // Example: position 4 shows replaces[2].
        if (position > 1) {
            val replace = this.replaces[position - 2]

            holder.itemView.findViewById<TextView>(R.id.replaceTextView).text = replace.key + " = " + replace.value

            // Listeners are reset on every bind, so a recycled row acts on the rule it now shows,
            // not the one it held before.
            holder.itemView.setOnClickListener {
                onItemClickListener.clickReplace(replace)
            }

            holder.itemView.setOnLongClickListener {
                onItemClickListener.showDialog(replace, holder.itemView)
                // Returning true consumes the long press, so it doesn't also trigger the ordinary
                // click.
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_HINT) {
            val view = inflater.inflate(R.layout.item_hint, parent, false)
            view.findViewById<TextView>(R.id.hintTextView).setText(R.string.term_names_hint)
            return ViewHolder(view)
        }

        if (viewType == ITEM_HEADER) {
            val view = inflater.inflate(R.layout.item_header, parent, false)
            view.findViewById<TextView>(R.id.headerTextView).setText(R.string.term_names_list_rules)
            return ViewHolder(view)
        }

        // Any type other than hint or header falls through to the rule row layout.
        val view = inflater.inflate(R.layout.item_replace, parent, false)
        return ReplaceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.replaces.size + 2
    }

    /**
     * Implemented by TermReplacesActivity: clickReplace handles a tap, and showDialog handles a
     * long press, with the pressed row view as the popup anchor.
     */
    interface OnItemClickListener {
        fun clickReplace(replace: Replace)
        fun showDialog(replace: Replace, view: View)
    }
}
