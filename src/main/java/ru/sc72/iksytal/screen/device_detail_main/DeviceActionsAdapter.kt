/*
 * Fills a grid list for the device main screen. A full-width hint header comes first, then a
 * two-column grid of SMS command buttons, then an optional full-width row with the last message.
 * Button positions are shifted by one for the header. The item count and the type of the final row
 * are recomputed from commands and lastMessage on each call. Taps and long presses are forwarded
 * to the two handler properties.
 */
package ru.sc72.iksytal.screen.device_detail_main

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.text.SimpleDateFormat

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Message
import ru.sc72.iksytal.model.SmsCommandButton
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ExpandableReferenceView

class DeviceActionsAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read only when a button is tapped, so it must be assigned before the first tap.
     */
    lateinit var commandClickHandler: (SmsCommandButton) -> Unit
    /**
     * A non-null value adds one trailing event row and turns the last position into that row.
     */
    var lastMessage: Message? = null
    lateinit var longClickClosure: (SmsCommandButton, View) -> Unit
    var commands = emptyArray<SmsCommandButton>()

    private val dateFormatter = SimpleDateFormat("dd.MM.yyyy HH:mm")
    private val inflater = LayoutInflater.from(context)
    private val offset = context.resources.getDimensionPixelOffset(R.dimen.action_buttons_margin)
    private val TYPE_BUTTON = 0
    private val TYPE_EVENT = 1
    private val TYPE_HEADER = 2

    /**
     * The cast throws unless the list uses a GridLayoutManager. Buttons take one span while the
     * header and event rows take two, which fills a two-column row.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = if (getItemViewType(position) == TYPE_BUTTON) 1 else 2
        }
    }

    /**
     * Any view type other than the three constants goes to fail().
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder = ViewHolder(when (viewType) {
        TYPE_BUTTON -> inflater.inflate(R.layout.item_action_button, parent, false)
        TYPE_EVENT -> inflater.inflate(R.layout.item_event, parent, false)
        TYPE_HEADER -> inflater.inflate(R.layout.item_ref, parent, false)
        else -> fail()
    })

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_BUTTON -> {
                val params = holder.itemView.findViewById<AppCompatButton>(R.id.button).layoutParams as ViewGroup.MarginLayoutParams
                // Position 1, the first command, is left-padded: full offset on the left and half
                // on the right. Position 2 mirrors this, so neighbouring buttons leave offset/2 +
                // offset/2 = offset between them.
                val isLeftPadded = (position - 1) % 2 == 0
                params.leftMargin = if (isLeftPadded) offset else offset / 2
                params.rightMargin = if (isLeftPadded) offset / 2 else offset
                // Subtracting one skips the header row.
                val command = commands[position - 1]
                holder.itemView.findViewById<AppCompatButton>(R.id.button).text = command.name
                holder.itemView.findViewById<AppCompatButton>(R.id.button).setOnClickListener { commandClickHandler(command) }
                holder.itemView.findViewById<AppCompatButton>(R.id.button).setOnLongClickListener { longClickClosure(command, it); true }
            }
            TYPE_EVENT -> {
                holder.itemView.apply {
                    findViewById<TextView>(R.id.lastMessageTextView).visibility = View.VISIBLE
                    val lastMessage = lastMessage ?: return@apply
                    findViewById<TextView>(R.id.dateTextView).text = dateFormatter.format(lastMessage.date)
                    // Transformed text is shown in preference to the raw message body.
                    findViewById<TextView>(R.id.messageTextView).text =
                            if (lastMessage.transformed != null) lastMessage.transformed ?: "" else lastMessage.body
                }
            }
            TYPE_HEADER -> {
                (holder.itemView as ExpandableReferenceView).setText(R.string.main_fragment_hint)
            }
        }
    }

    /**
     * For example, 3 commands plus a message give 5 items: the header, 3 buttons and the event
     * row.
     */
    override fun getItemCount() = commands.size + 1 + (if (lastMessage != null) 1 else 0)

    // Header first, then the command buttons, then the last message if there is one
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> TYPE_HEADER
        // Position 0 is checked first. So with no commands and no message, the single item is the
        // header. With no commands and a message, position 1 is the event row.
        itemCount - 1 -> if (lastMessage != null) TYPE_EVENT else TYPE_BUTTON
        else -> TYPE_BUTTON
    }
}
