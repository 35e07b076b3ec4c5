/*
 * Lists a LogsCommand's log codes in a RecyclerView. Row 0 is a header that toggles collapsing,
 * and each later row shows the description that a log code indexes in a string array. While
 * collapsed only the header remains, and with no logs the list is empty. Each toggle redraws the
 * whole list, since the row count changes.
 */
package ru.sc72.iksytal.screen.diagnostics

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.item_log.view.*
import kotlinx.android.synthetic.main.item_logs_header.view.*
import ru.sc72.iksytal.R
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.screen.diagnostics.commands.LogsCommand
import ru.sc72.iksytal.utils.fail

class LogsAdapter(context: Context, val command: LogsCommand): RecyclerView.Adapter<ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val logsDescription = context.resources.getStringArray(R.array.diagnostics_logs_item)
    /**
     * Starts expanded and is flipped only by header clicks.
     */
    private var isCollapsed = false
    companion object {

        private val ITEM_TYPE_HEADER = 0
        private val ITEM_TYPE_LOG = 1
    }

    /**
     * With 3 logs this gives 4 rows when expanded and 1 when collapsed; with no logs there is no
     * header either.
     */
    override fun getItemCount() = when {
        command.logs.isEmpty() -> 0
        isCollapsed -> 1
        else -> command.logs.size + 1
    }

    /**
     * A view type other than the two constants goes to fail().
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int) = ViewHolder(when (viewType) {
        ITEM_TYPE_HEADER -> inflater.inflate(R.layout.item_logs_header, parent, false)
        ITEM_TYPE_LOG -> inflater.inflate(R.layout.item_log, parent, false)
        else -> fail()
    })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM_TYPE_HEADER -> {
                holder.itemView.logHeaderImageView.visibility =
                    if (command.logs.isEmpty()) View.GONE else View.VISIBLE
                holder.itemView.logHeaderImageView.setImageResource(
                    if (isCollapsed) R.mipmap.arrow_expand else R.mipmap.arrow_collapse)
                holder.itemView.setOnClickListener {
                    isCollapsed = !isCollapsed
                    notifyDataSetChanged()
                }
            }
            ITEM_TYPE_LOG -> {
                // The header shifts rows by one, so position 2 reads logs[1]; a code outside the
                // description array leaves the text blank.
                holder.itemView.logTextView.text = logsDescription.getOrNull(command.logs[position - 1]) ?: ""
            }
        }
    }

    /**
     * Only position 0 is the header.
     */
    override fun getItemViewType(position: Int) = when (position) {
        0 -> ITEM_TYPE_HEADER
        else -> ITEM_TYPE_LOG
    }
}
