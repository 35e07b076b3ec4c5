/*
 * Drives a collapsible list row: a tap on the optional header flips isExpanded, whose setter
 * updates the content and arrow, then stateChangeClosure reports the new value so the adapter can
 * keep it across rebinds.
 */
package ru.sc72.iksytal.screen

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ru.sc72.iksytal.R

open class ExpandableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    val hintTextView = itemView.findViewById<TextView>(R.id.hintTextView)
    val overlayView = itemView.findViewById<View>(R.id.overlayView)

    /**
     * Nullable, so rows without a header get no click handler and never toggle on their own.
     */
    private val headerView: View? = itemView.findViewById(R.id.headerView)
    val contentView = itemView.findViewById<View>(R.id.expandedView)

    private val arrowImageView = itemView.findViewById<ImageView>(R.id.arrowImageView)

    var stateChangeClosure: ((Boolean) -> Unit)? = null
    // Shows or hides the content and switches the arrow icon
    var isExpanded: Boolean = true
        set(expanded) {
            field = expanded
            if (expanded) {
                contentView.visibility = View.VISIBLE
                arrowImageView.setImageResource(R.mipmap.arrow_collapse)
            } else {
                contentView.visibility = View.GONE
                arrowImageView.setImageResource(R.mipmap.arrow_expand)
            }
        }

    init {
        headerView?.setOnClickListener {
            isExpanded = !isExpanded
            // This runs after the setter, so the listener gets the new state; assigning isExpanded
            // from code does not call it.
            stateChangeClosure?.invoke(isExpanded)
        }
    }
}
