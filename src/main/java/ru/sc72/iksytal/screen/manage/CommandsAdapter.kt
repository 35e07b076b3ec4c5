/*
 * Lists a device's commands between a reference header at position 0 and a footer at the end, so
 * command i sits at position i + 1. Each row shows the command name and either its SMS text, with
 * the device password appended when required, or a call label. The star toggles the selected flag
 * and saves it on an IO thread. Clicks and long clicks go to handlers the owner must assign.
 */
package ru.sc72.iksytal.screen.manage

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ExpandableReferenceView

class CommandsAdapter(val context: Context, val device: Device) : RecyclerView.Adapter<ViewHolder>() {

    val inflater = LayoutInflater.from(context)
    var commands: Array<Command> = arrayOf()
    /**
     * Listeners read this property only when clicked, so a click before it is assigned throws.
     */
    lateinit var commandClickHandler: (Command) -> Unit
    lateinit var longClickClosure: (Command, View) -> Unit

    // One reference header and one footer around the commands
    override fun getItemCount(): Int = commands.size + 2

    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> VIEW_TYPE_REF
        // With 3 commands, positions 1 to 3 are items and position 4, being greater than 3, is the
        // footer.
        position > commands.size -> VIEW_TYPE_FOOTER
        else -> VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder = when (viewType) {
        VIEW_TYPE_REF -> ViewHolder(inflater.inflate(R.layout.item_ref, parent, false))
        VIEW_TYPE_ITEM -> {
            val itemView = inflater.inflate(R.layout.item_action_button_select, parent, false)
            // Hidden once at creation, since holders of this view type are only reused for command
            // rows.
            itemView.findViewById<TextView>(R.id.descriptionTextView).visibility = View.GONE
            ViewHolder(itemView)
        }
        VIEW_TYPE_FOOTER -> {
            val itemView = inflater.inflate(R.layout.item_footer, parent, false)
            ViewHolder(itemView)
        }
        else -> fail()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.itemViewType == VIEW_TYPE_REF) {
            val view = holder.itemView as ExpandableReferenceView
            view.setText(R.string.manage_fragment_hint)
        } else if (holder.itemViewType == VIEW_TYPE_ITEM) {
            val command = commands[position - 1]
            val itemView = holder.itemView
            itemView.findViewById<AppCompatButton>(R.id.button).text = command.name
            // call == 0 marks an SMS command; with passwordNeeded == 1 the text becomes smsText, a
            // space, then the device password.
            if (command.call == 0) {
                itemView.findViewById<TextView>(R.id.titleTextView).text = command.smsText + if (command.passwordNeeded == 1) " ${device.password}" else ""
            } else {
                itemView.findViewById<TextView>(R.id.titleTextView).text = itemView.context.getString(R.string.manage_call)
            }
            itemView.findViewById<ImageView>(R.id.selectionImageView).setImageResource(if (command.selected == 1) R.mipmap.star_selected else R.mipmap.star)
            itemView.findViewById<ImageView>(R.id.selectionImageView).setOnClickListener {
                // Flips the flag between 0 and 1 on the command object itself, then persists it
                // off the main thread.
                command.selected = 1 - command.selected
                Single.fromCallable { appRepository().saveCommand(command) }.subscribeOn(Schedulers.io()).subscribe()
            }
            itemView.findViewById<AppCompatButton>(R.id.button).setOnClickListener { commandClickHandler(command) }
            itemView.findViewById<AppCompatButton>(R.id.button).setOnLongClickListener { v ->
                longClickClosure(command, v)
                true
            }
            // Long clicks on the row and on its button reach the same closure; returning true
            // consumes the event.
            itemView.setOnLongClickListener { v ->
                longClickClosure(command, v)
                true
            }
        }
    }

    companion object {
        private val VIEW_TYPE_REF = 0
        private val VIEW_TYPE_ITEM = 1
        private val VIEW_TYPE_FOOTER = 2
    }
}
