/*
 * Shows four fixed expandable sections in a RecyclerView, each with a title and hint string chosen
 * by position. Expansion state lives in this adapter, not in the holder. A recycled holder is
 * therefore reset to the stored state on bind, and it writes changes back through its closure.
 */
package ru.sc72.iksytal.screen.info

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import ru.sc72.iksytal.R
import ru.sc72.iksytal.screen.ExpandableViewHolder
import ru.sc72.iksytal.utils.fail

class AppSectionsAdapter(val context: Context) : RecyclerView.Adapter<ExpandableViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * One flag per section, indexed by adapter position; its size must match the 4 from
     * getItemCount.
     */
    private val isExpanded = Array(4) { false }

    override fun onBindViewHolder(holder: ExpandableViewHolder, position: Int) {
        holder.isExpanded = isExpanded[position]
        // The closure captures this position, so toggling updates the flag for the section the
        // holder now shows; rebinding replaces the closure.
        holder.stateChangeClosure = { expanded -> isExpanded[position] = expanded }
        val title = when (position) {
            0 -> R.string.info_section_main
            1 -> R.string.info_section_messages
            2 -> R.string.info_section_heating
            3 -> R.string.info_section_manage
            else -> fail()
        }
        val hint = when (position) {
            0 -> R.string.info_section_main_hint
            1 -> R.string.info_section_messages_hint
            2 -> R.string.info_section_heating_hint
            3 -> R.string.info_section_manage_hint
            else -> fail()
        }
        holder.titleTextView.setText(title)
        holder.hintTextView.setText(hint)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ExpandableViewHolder {
        val itemView = inflater.inflate(R.layout.item_info_section, parent, false)
        return ExpandableViewHolder(itemView)
    }

    override fun getItemCount(): Int = 4
}
