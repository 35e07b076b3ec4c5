/*
 * RecyclerView adapter for the random replace list, with a fixed hint row and a fixed header row
 * placed before the replace rows. getItemViewType gives positions 0 and 1 their own view types,
 * and onCreateViewHolder inflates a matching layout for each type. onBindViewHolder fills only the
 * replace rows and sends taps and long presses back through OnItemClickListener.
 */
package ru.sc72.iksytal.screen.messages_transform_replace

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.item_header.view.*
import kotlinx.android.synthetic.main.item_hint.view.*
import kotlinx.android.synthetic.main.item_replace_random.view.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.screen.messages_transform.ReplaceViewHolder

/**
 * View type ids: hint row at position 0, header row at position 1, replace rows after them.
 */
private const val ITEM_HINT = 1
private const val ITEM_HEADER = 2
private const val ITEM_CELL = 3

class RandomReplacesAdapter(val context: Context, val onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * Set by the activity, which must call notifyDataSetChanged after assigning a new array.
     */
    var replaces: Array<Replace> = arrayOf()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_HINT) {
            val view = inflater.inflate(R.layout.item_hint, parent, false)
            // The hint and header texts are fixed, so they are set once here when the view is
            // inflated and never in onBindViewHolder.
            view.hintTextView.setText(R.string.random_names_hint)
            return ViewHolder(view)
        } else if (viewType == ITEM_HEADER) {
            val view = inflater.inflate(R.layout.item_header, parent, false)
            view.headerTextView.setText(R.string.random_names_list_rules)
            return ViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_replace_random, parent, false)
            return ReplaceViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // Two extra rows for the hint and header; for example 3 replaces give 5 rows, and an empty
        // array still shows 2.
        return replaces.size + 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The first two rows are the hint and the header
        if (position <= 1) {
            return
        }

        // Shifts past the two fixed rows: position 2 shows replaces[0] and position 4 shows
        // replaces[2].
        val replace = replaces[position - 2]
        with(holder.itemView) {
            key.text = replace.key
            value.text = replace.value

            // Listeners are set again on every bind, so a reused view always reports the replace
            // it currently shows.
            holder.itemView.setOnClickListener {
                onItemClickListener.clickReplace(replace)
            }

            holder.itemView.setOnLongClickListener {
                onItemClickListener.showDialog(replace, holder.itemView)
                // Returning true consumes the long press, so the click does not also fire.
                true
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ITEM_HINT
            1 -> ITEM_HEADER
            else -> ITEM_CELL
        }
    }

    interface OnItemClickListener {
        fun clickReplace(replace: Replace)
        fun showDialog(replace: Replace, view: View)
    }
}
