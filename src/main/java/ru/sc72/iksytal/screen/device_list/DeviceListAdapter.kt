/*
 * Shows a list of devices in a RecyclerView, framed by one header row and one footer row.
 * getItemViewType maps each adapter position to one of three view types, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder then fills that layout, shifting the position by
 * one to index the devices array. Clicks, long clicks and message-area clicks on a device row go
 * to the OnItemClickListener given by the owner. Each device row also loads its message count in
 * the background, keeping the pending subscription in the row view's tag so the next bind of that
 * view can dispose it first.
 */
package ru.sc72.iksytal.screen.device_list

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ExpandableReferenceView

class DeviceListAdapter(val context: Context,
                        private val onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Row positions 1 through devices.size show these entries in order; with an empty array only
     * the header and footer rows remain.
     */
    var devices = emptyArray<Device>()

    /**
     * View type codes returned by getItemViewType and matched in both onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        val VIEW_TYPE_HEADER = 0
        val VIEW_TYPE_ITEM = 1
        val VIEW_TYPE_FOOTER = 2
    }

    interface OnItemClickListener {
        fun onItemClick(device: Device)
        fun onItemLongClick(device: Device, view: View)
        fun onMessagesClick(device: Device)
    }

    // One header row before the devices and one footer row after them
    override fun getItemCount() = devices.size + 2

    /**
     * Any view type other than the three constants reaches fail().
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(when (viewType) {
            VIEW_TYPE_HEADER -> inflater.inflate(R.layout.item_ref, parent, false)
            VIEW_TYPE_ITEM -> inflater.inflate(R.layout.item_device, parent, false)
            VIEW_TYPE_FOOTER -> inflater.inflate(R.layout.item_footer, parent, false)
            else -> fail()
        })
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer is inflated but never bound; the header's root view must be an
        // ExpandableReferenceView, or fail() runs.
        if (holder.itemViewType == VIEW_TYPE_HEADER) holder.itemView.run {
            (this as? ExpandableReferenceView ?: fail())
                .setText(R.string.main_screen_hint)
        }
        else if (holder.itemViewType == VIEW_TYPE_ITEM) {
            // Position 0 is the header, so position 3 shows devices[2].
            val device = devices[position - 1]
            holder.itemView.run {
                findViewById<TextView>(R.id.nameTextView).text = device.name
                // The description falls back to the model's desc, or to empty text when the model
                // is null. The card's top margin is set on every bind because views are reused:
                // only layout position 1 gets the extra margin, and every other row resets it to
                // zero.
                findViewById<TextView>(R.id.descriptionTextView).text =
                        if (device.description.isNotEmpty()) device.description else device.model?.desc.orEmpty()
                (findViewById<CardView>(R.id.cardView).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                        if (holder.layoutPosition == 1) context.resources.getDimensionPixelOffset(R.dimen.margin_less) else 0
                findViewById<CardView>(R.id.cardView).setOnClickListener {
                    onItemClickListener.onItemClick(device)
                }
                findViewById<CardView>(R.id.cardView).setOnLongClickListener {
                    onItemClickListener.onItemLongClick(device, it)
                    // Returning true marks the long click as consumed.
                    true
                }
                findViewById<LinearLayout>(R.id.messagesView).setOnClickListener {
                    onItemClickListener.onMessagesClick(device)
                }
                // The count is read on the IO scheduler, and the views are updated on the main
                // thread. A recycled row drops the count still coming for its earlier device.
                (tag as? Disposable)?.dispose()
                tag = Single.fromCallable { appRepository().count(device) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { count ->
                            Log.d("count", count.toString())
                            // Runs on the main thread and writes into the itemView captured by
                            // run.
                            findViewById<TextView>(R.id.messageCountTextView).text = count.toString()
                            findViewById<ImageView>(R.id.messagesImageView)
                                    .setImageResource(if (count > 0) R.mipmap.device_list_messages else R.mipmap.device_list_messages_open)
                        }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // With 3 devices, positions 1–3 are items and position 4 is the footer.
            position == 0 -> VIEW_TYPE_HEADER
            position <= devices.size -> VIEW_TYPE_ITEM
            else -> VIEW_TYPE_FOOTER
        }
    }
}
