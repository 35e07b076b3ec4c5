/*
 * Feeds a RecyclerView with a hint header at position 0, one button row per heating mode, and a
 * footer after the last mode. Mode rows are offset by one, so getItemViewType, getItemCount and
 * onBindViewHolder must keep the same layout. Tapping the star flips a mode's selected flag and
 * saves the mode on an IO thread. Tapping or long-pressing a row passes the mode to handlers the
 * caller sets.
 */
package ru.sc72.iksytal.screen.heating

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
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ExpandableReferenceView

class HeatingAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val VIEW_TYPE_REF = 0
        private val VIEW_TYPE_ITEM = 1
        private val VIEW_TYPE_FOOTER = 2
    }

    var modes = arrayOf<Mode>()
    /**
     * Both handlers are lateinit and are read only on click, so they must be assigned before the
     * user can tap a row, or the click throws.
     */
    lateinit var commandClickHandler: (mode: Mode) -> Unit
    lateinit var longClickClosure: (mode: Mode, view: View) -> Unit

    private val inflater = LayoutInflater.from(context)

    /**
     * Unknown view types end in fail(); every known type is wrapped in the same generic
     * ViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            VIEW_TYPE_REF -> inflater.inflate(R.layout.item_ref, parent, false)
            VIEW_TYPE_ITEM -> inflater.inflate(R.layout.item_action_button_select, parent, false)
            VIEW_TYPE_FOOTER -> inflater.inflate(R.layout.item_footer, parent, false)
            else -> fail()
        }
        return ViewHolder(view)
    }

    /**
     * The footer needs no binding, so only the header and mode rows are filled.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        when {
            holder.itemViewType == VIEW_TYPE_REF -> {
                (holder.itemView as ExpandableReferenceView).setText(R.string.term_fragment_hint)
            }
            holder.itemViewType == VIEW_TYPE_ITEM -> {
                // The first row is the reference header, so items start at position 1
                val mode = modes[pos - 1]

                holder.itemView.findViewById<AppCompatButton>(R.id.button).text = mode.name
                // A num below 3 shows num plus one, e.g. num 1 shows 2; a num of 3 or more shows
                // all three as 1, 2, 3.
                if ((mode.num?:0) < 3)
                    holder.itemView.findViewById<TextView>(R.id.titleTextView).text = context.getString(R.string.mode_list_item_title, (mode.num?.plus(1)).toString())
                else
                    holder.itemView.findViewById<TextView>(R.id.titleTextView).text = context.getString(R.string.mode_list_item_title, "1, 2, 3")

                // separateCheck picks the text with two temperatures; otherwise only temp1 is
                // shown.
                if (mode.separateCheck)
                    holder.itemView.findViewById<TextView>(R.id.descriptionTextView).text = context.getString(R.string.mode_list_item_desc_separate,
                            mode.temp1, mode.temp2)
                else
                    holder.itemView.findViewById<TextView>(R.id.descriptionTextView).text = context.getString(R.string.mode_list_item_desc,
                            mode.temp1)
                // selected is treated as 0 or 1, and only 1 shows the filled star.
                holder.itemView.findViewById<ImageView>(R.id.selectionImageView).setImageResource(
                        if (mode.selected == 1) R.mipmap.star_selected else R.mipmap.star)
                holder.itemView.findViewById<ImageView>(R.id.selectionImageView).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        // 1 - selected turns 0 into 1 and 1 into 0; the save then runs on the IO
                        // scheduler and its result is not observed.
                        mode.selected = 1 - mode.selected
                        Single.fromCallable {
                            appRepository().saveMode(mode)
                        }.subscribeOn(Schedulers.io()).subscribe()
                    }
                })
                holder.itemView.findViewById<AppCompatButton>(R.id.button).setOnClickListener {
                    commandClickHandler(mode)
                }

                // The long press is set on both the row and its button, since a clickable button
                // takes its own touches and the row listener would not fire over it; returning
                // true marks the event as handled.
                holder.itemView.setOnLongClickListener {
                    longClickClosure(mode, it)
                    true
                }
                holder.itemView.findViewById<AppCompatButton>(R.id.button).setOnLongClickListener {
                    longClickClosure(mode, it)
                    true
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Adds two rows for the header and the footer, so 3 modes give 5 items.
        return modes.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 modes, position 0 is the header, positions 1 to 3 are modes and position 4 is the
        // footer.
        return if (position == 0)
            VIEW_TYPE_REF
        else if (position <= modes.size)
            VIEW_TYPE_ITEM
        else
            VIEW_TYPE_FOOTER
    }
}
