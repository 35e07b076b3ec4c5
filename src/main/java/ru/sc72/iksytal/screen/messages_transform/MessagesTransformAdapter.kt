/*
 * Builds a fixed list of settings rows for how a Device's messages are transformed, with one row
 * per CellType constant. getItemViewType maps each row to a view type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills in the title and wiring. Taps on the detail rows
 * go to the matching delegate callback. The reference row shows a hint, and the checkbox row shows
 * device.showMessageWithoutRules and passes changes to the delegate.
 */
package ru.sc72.iksytal.screen.messages_transform

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.widget.ExpandableReferenceView

/**
 * View type ids; they only need to differ from each other, because viewType maps cells to them and
 * onCreateViewHolder picks a layout by them.
 */
private const val ITEM_DETAIL = 1

private const val ITEM_CHECKBOX = 2

private const val ITEM_DIVIDER = 3

private const val ITEM_REF = 4

class MessagesTransformAdapter(val context: Context, val delegate: onItemClick, val device: Device) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks that bind wires to the rows: one per tappable detail row, plus the checkbox
     * toggle.
     */
    interface onItemClick {

        fun onTermClicked()

        fun onReleClicked()

        fun onZoneClicked()

        fun onReplacesClicked()

        fun onCheckboxChanged(checked: Boolean)
    }

    private val inflater = LayoutInflater.from(context)

    /**
     * Declaration order is the on-screen row order, because cells is values(), so adding or moving
     * a constant adds or moves a row.
     */
    enum class CellType {
        REF,
        TERM,
        RELE,
        ZONE,
        REPLACES,
        DIVIDER2,
        CHECKBOX;

        // String resource id for the row text; REF and DIVIDER2 fall into else, but the text is
        // only shown where the layout has textDetailView or textCheckBoxView.
        val title by lazy {
            when (this) {
                RELE -> R.string.messages_transform_rele_state_names
                ZONE -> R.string.messages_transform_zone_state_names
                REPLACES -> R.string.messages_transform_custom_transform
                CHECKBOX -> R.string.messages_transform_show_non_rules
                else -> R.string.messages_transform_term_names
            }
        }

        // CHECKBOX reaches ITEM_CHECKBOX through else, so any new constant left out of this when
        // also becomes a checkbox row.
        val viewType by lazy {
            when (this) {
                REF -> ITEM_REF
                TERM, ZONE, RELE, REPLACES -> ITEM_DETAIL
                DIVIDER2 -> ITEM_DIVIDER
                else -> ITEM_CHECKBOX
            }
        }
    }

    /**
     * Held once so that a position indexes the same array in every adapter call.
     */
    private val cells = CellType.values()

    override fun getItemCount(): Int {
        return cells.size
    }

    override fun getItemViewType(position: Int): Int {
        return cells[position].viewType
    }

    /**
     * ITEM_DIVIDER is handled by else; the reference and divider rows need no bound fields beyond
     * itemView, so they use anonymous holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_DETAIL -> DetailViewHolder(inflater.inflate(R.layout.item_text_detail, parent, false))
            ITEM_CHECKBOX -> CheckboxViewHolder(inflater.inflate(R.layout.item_text_checkbox, parent, false))
            ITEM_REF -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_ref, parent, false)) {}
            else -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_divider, parent, false)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cellType = cells[position]
        holder.itemView?.apply {
            // Both lookups run for every row, and a layout without the id yields null and is
            // skipped, so one bind covers the detail and checkbox layouts.
            holder.itemView?.findViewById<TextView>(R.id.textDetailView)?.apply {
                setText(cellType.title)
            }

            holder.itemView?.findViewById<TextView>(R.id.textCheckBoxView)?.apply {
                setText(cellType.title)
            }

            when (cellType) {
                // A listener is set only for the four detail rows; the checkbox, reference and
                // divider rows get none here.
                CellType.TERM -> setOnClickListener {
                    delegate.onTermClicked()
                }
                CellType.RELE -> setOnClickListener {
                    delegate.onReleClicked()
                }
                CellType.ZONE -> setOnClickListener {
                    delegate.onZoneClicked()
                }
                CellType.REPLACES -> setOnClickListener {
                    delegate.onReplacesClicked()
                }
                CellType.REF -> {
                    (holder.itemView as ExpandableReferenceView).apply {
                        setText(R.string.message_transform_hint)
                    }
                }
                CellType.CHECKBOX -> {
                    // Detach the old listener before restoring the state so a recycled view does not report it
                    holder.itemView?.findViewById<CheckBox>(R.id.checkbox)?.apply {
                        this.setOnCheckedChangeListener(null)
                    }
                    holder.itemView?.findViewById<CheckBox>(R.id.checkbox)?.apply {
                        this.isChecked = device.showMessageWithoutRules
                    }
                    holder.itemView?.findViewById<CheckBox>(R.id.checkbox)?.apply {
                        // The adapter never writes device.showMessageWithoutRules itself, and a
                        // later rebind reads the state from device again.
                        this.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, isChecked ->
                            delegate.onCheckboxChanged(isChecked)
                        })
                    }
                }
            }
        }
    }
}
