/*
 * Shows a fixed six-row form in a RecyclerView for editing one Replace object for a relay: a
 * reference card, two section headers, a relay number and device type row, a name and states row,
 * and a confirm button. getItemViewType maps each position to a view type, onCreateViewHolder
 * inflates a layout for that type, and onBindViewHolder fills the layout from replace.
 * onBindViewHolder also subscribes to text changes that write edits straight back into replace.
 * Each editable row keeps its subscriptions in fields and disposes of them at the start of its
 * next bind, so only the views bound most recently update the model. The confirm row passes that
 * same replace instance to onItemClick.
 */
package ru.sc72.iksytal.screen.messages_transform_rele

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.screen.messages_transform.HeaderViewHolder
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ExpandableReferenceView
import ru.sc72.iksytal.widget.StateButton

class AddReleAdapter(
    val context: Context,
    val isEdit: Boolean,
    val onItemClick: OnItemClick,
    var replace: Replace,
    var disposable: CompositeDisposable
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Subscriptions from the current bind. Each group is disposed of when its row binds again, so
     * a recycled or rebound EditText doesn't keep writing into replace.
     */
    private var nameDisposable: Disposable? = null
    private var disableDisposable: Disposable? = null
    private var enableDisposable: Disposable? = null
    private var releDisposable: Disposable? = null
    private var blockDisposable: Disposable? = null
    /**
     * Called by the confirm row with the edited replace.
     */
    interface OnItemClick {
        fun addReleReplace(replace: Replace)
    }

    /**
     * ITEM_HEADER is used at two positions, 1 and 3, and the header bind tells them apart by
     * position.
     */
    companion object {
        private const val ITEM_REF = 0
        private const val ITEM_HEADER = 1
        private const val ITEM_NAME = 2
        private const val ITEM_STATE = 3
        private const val ITEM_CONFIRM = 4
    }

    private val inflater = LayoutInflater.from(context)

    /**
     * Positions 0 to 5 have fixed types. Any other position goes to fail(), matching the count of
     * 6 returned by getItemCount.
     */
    override fun getItemViewType(position: Int): Int = when(position) {
        0 -> ITEM_REF
        1 -> ITEM_HEADER
        2 -> ITEM_NAME
        3 -> ITEM_HEADER
        4 -> ITEM_STATE
        5 -> ITEM_CONFIRM
        else -> fail()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM_REF -> {
                (holder.itemView as? ExpandableReferenceView ?: fail()).apply {
                    setTitle(R.string.ref_example)
                    setText(R.string.ref_rele_replace)
                }
            }
            ITEM_HEADER -> {
                (holder.itemView.findViewById<TextView>(R.id.headerTextView))?.setText(when(position) {
                    1 -> R.string.add_rele_replace_choose_rele
                    3 -> R.string.add_rele_replace_name_states
                    else -> fail()
                })
            }
            ITEM_NAME -> {
                // Disposing of these first stops a previous binding's number fields from updating
                // replace.number. In edit mode they stay disposed, because no new subscription is
                // made.
                releDisposable?.dispose()
                blockDisposable?.dispose()

                (holder.itemView.findViewById<TextView>(R.id.firstTextView))?.setText(R.string.add_rele_replace_rele_number)
                (holder.itemView.findViewById<EditText>(R.id.inputFirstEditText))?.setText(replace.number.numberName)
                (holder.itemView.findViewById<EditText>(R.id.inputSecondEditText))?.setText(replace.number.block)

                if (isEdit) {
                    // In edit mode the overlay swallows clicks so the number fields can't be changed
                    holder.itemView.findViewById<FrameLayout>(R.id.shadow)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<FrameLayout>(R.id.shadow)?.setOnClickListener {}
                } else {
                    holder.itemView.findViewById<FrameLayout>(R.id.shadow)?.visibility = View.GONE
                    // RxTextView.textChanges emits the current text as soon as it is subscribed.
                    // The value set just above is therefore written back once, and every later
                    // keystroke then updates replace.number.
                    releDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputFirstEditText))
                        .subscribe {
                            replace.number.numberName = it.toString()
                        }

                    blockDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputSecondEditText))
                        .subscribe {
                            replace.number.block = it.toString()
                        }
                }
                // The spinner adapter is rebuilt from the string array on every bind. Index 0
                // stands for KSYTAL_GSM, and every other device type is shown as index 1.
                val spinnerData = context.resources.getStringArray(R.array.rele_spinner_items).toList()

                val adapter = ArrayAdapter<String>(context, R.layout.item_spinner)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                adapter.addAll(spinnerData)
                holder.itemView.findViewById<Spinner?>(R.id.modelsSpinner)?.adapter = adapter

                // The selection is set before the listener is attached, and the block row is shown
                // only for the non-GSM type.
                if (replace.number.numberType == ReplaceDeviceType.KSYTAL_GSM) {
                    holder.itemView.findViewById<Spinner?>(R.id.modelsSpinner)?.setSelection(0)
                    holder.itemView.findViewById<LinearLayout?>(R.id.blockView)?.visibility = View.GONE
                } else {
                    holder.itemView.findViewById<Spinner?>(R.id.modelsSpinner)?.setSelection(1)
                    holder.itemView.findViewById<LinearLayout?>(R.id.blockView)?.visibility = View.VISIBLE
                }

                holder.itemView.findViewById<Spinner?>(R.id.modelsSpinner)?.apply {
                    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            (if (replace.number.numberType == ReplaceDeviceType.KSYTAL_GSM) 0 else 1).let {
                                if (it.equals(position))
                                    return
                                else if (position==0) {
                                    replace.number.numberType = ReplaceDeviceType.KSYTAL_GSM
                                    holder.itemView.findViewById<LinearLayout?>(R.id.blockView)?.visibility = View.GONE
                                    // The block is cleared in the model directly as well, since
                                    // edit mode has no subscription to carry the empty text.
                                    replace.number.block = ""
                                    holder.itemView.findViewById<EditText>(R.id.inputSecondEditText)?.setText("")
                                }
                                else{
                                    // Switching to the external block type starts with an empty
                                    // block number, which is pushed into the field before the row
                                    // is shown.
                                    replace.number.numberType = ReplaceDeviceType.EXT_BLOCK
                                    replace.number.block = ""
                                    holder.itemView.findViewById<EditText>(R.id.inputSecondEditText)?.setText(replace.number.block)
                                    holder.itemView.findViewById<LinearLayout?>(R.id.blockView)?.visibility = View.VISIBLE

                                }
                            }
                        }

                        // No selection leaves the model unchanged.
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
                }
            }
            ITEM_STATE -> {
                // Same dispose-before-rebind rule as the number row, applied here to the three
                // relay field subscriptions.
                nameDisposable?.dispose()
                enableDisposable?.dispose()
                disableDisposable?.dispose()

                (holder.itemView.findViewById<EditText>(R.id.inputNameEditText))?.setText(replace.relayFields.relayName)
                (holder.itemView.findViewById<EditText>(R.id.inputEnableEditText))?.setText(replace.relayFields.enabledState)
                (holder.itemView.findViewById<EditText>(R.id.inputDisableEditText))?.setText(replace.relayFields.disableState)
                // The fields are filled from relayFields before subscribing, so the first emission
                // of each subscription writes back the same value. Unlike the number row, these
                // fields stay editable in edit mode too.
                nameDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputNameEditText))
                    .subscribe {
                        replace.relayFields.relayName = it.toString()
                    }

                enableDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputEnableEditText))
                    .subscribe {
                        replace.relayFields.enabledState = it.toString()
                    }

                disableDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputDisableEditText))
                    .subscribe {
                        replace.relayFields.disableState = it.toString()
                    }
            }
            // The confirm row reuses the header holder type. Binding works by view id, so the
            // holder class does not affect it.
            ITEM_CONFIRM -> {
                (holder.itemView.findViewById<StateButton?>(R.id.button))?.setText(R.string.add_term_replace_confirm)
                (holder.itemView.findViewById<StateButton?>(R.id.button))?.setOnClickListener {
                    // Hands over the same replace instance that the other rows have been changing,
                    // not a copy made by this adapter.
                    onItemClick.addReleReplace(replace)
                }
            }
        }
    }

    /**
     * ITEM_STATE has no branch of its own and is handled by the else branch, which is also where
     * any unknown type ends up.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder = when(viewType) {
        ITEM_REF -> ViewHolder(inflater.inflate(R.layout.item_ref, parent, false))
        ITEM_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.item_header, parent, false))
        ITEM_NAME -> ReplaceChooseViewHolder(inflater.inflate(R.layout.item_choose_rele_zone, parent, false))
        ITEM_CONFIRM -> HeaderViewHolder(inflater.inflate(R.layout.item_button, parent, false))
        else -> ReplaceStateViewHolder(inflater.inflate(R.layout.item_name_and_state_rele, parent, false))
    }

    /**
     * A fixed count that matches the six positions handled by getItemViewType.
     */
    override fun getItemCount(): Int = 6
}
