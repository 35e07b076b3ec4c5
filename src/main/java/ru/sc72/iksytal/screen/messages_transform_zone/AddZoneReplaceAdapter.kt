/*
 * Builds a fixed six-row RecyclerView form for adding or editing a zone Replace: a reference
 * block, two headers, a device-number row, a name-and-states row and a confirm button. Each
 * position maps to one view type, and onBindViewHolder fills each row from the shared replace
 * object. RxTextView subscriptions write user edits straight back into that object. Each row keeps
 * its subscriptions in fields and disposes them before binding again, so only the newest views
 * feed the model. The confirm button hands the mutated replace to onItemClick.
 */
package ru.sc72.iksytal.screen.messages_transform_zone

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
import ru.sc72.iksytal.screen.messages_transform_rele.ReplaceChooseViewHolder
import ru.sc72.iksytal.screen.messages_transform_rele.ReplaceStateViewHolder
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ExpandableReferenceView
import ru.sc72.iksytal.widget.StateButton

class AddZoneReplaceAdapter(
    val context: Context,
    val isEdit: Boolean,
    val onItemClick: OnItemClick,
    var replace: Replace,
    var disposable: CompositeDisposable
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives the finished Replace when the confirm row's button is pressed.
     */
    interface OnItemClick {
        fun addZoneReplace(replace: Replace)
    }

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder; ITEM_HEADER
     * serves two positions.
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
     * Text subscriptions for the number row's two inputs, held so a later bind of position 2 can
     * dispose them first.
     */
    private var releDisposable: Disposable? = null
    private var blockDisposable: Disposable? = null

    /**
     * Text subscriptions for the name-and-states row, one per input, disposed together at the
     * start of each bind of position 4.
     */
    private var nameDisposable: Disposable? = null
    private var nDisposable: Disposable? = null
    private var hDisposable: Disposable? = null
    private var lDisposable: Disposable? = null
    private var xDisposable: Disposable? = null
    private var xxDisposable: Disposable? = null

    /**
     * Positions 1 and 3 share ITEM_HEADER, so a holder built for one header may be recycled for
     * the other; any position past 5 reaches fail().
     */
    override fun getItemViewType(position: Int): Int {
        return when(position) {
            0 -> ITEM_REF
            1 -> ITEM_HEADER
            2 -> ITEM_NAME
            3 -> ITEM_HEADER
            4 -> ITEM_STATE
            5 -> ITEM_CONFIRM
            else -> fail()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(position) {
            0 -> {
                val view = holder.itemView as? ExpandableReferenceView ?: fail()
                view.setTitle(R.string.ref_example)
                view.setText(R.string.ref_zone_replace)
            }
            1 -> holder.itemView.findViewById<TextView>(R.id.headerTextView)?.setText(R.string.add_zone_replace_choose_rele)
            2 -> {
                // Disposing first stops a subscription on a previously bound EditText from still
                // writing into replace.number.
                releDisposable?.dispose()
                blockDisposable?.dispose()

                holder.itemView.findViewById<TextView>(R.id.firstTextView)?.setText(R.string.add_zone_replace_rele_number)
                holder.itemView.findViewById<EditText>(R.id.inputFirstEditText)?.setText(replace.number.numberName)
                holder.itemView.findViewById<EditText>(R.id.inputSecondEditText)?.setText(replace.number.block)

                // In edit mode the shadow overlay is shown with an empty click listener so it
                // takes taps, and no watchers are attached, so text typed in these two fields
                // never reaches the model.
                if (isEdit) {
                    holder.itemView.findViewById<FrameLayout>(R.id.shadow)?.visibility = View.VISIBLE
                    holder.itemView.findViewById<FrameLayout>(R.id.shadow)?.setOnClickListener {}
                } else {
                    holder.itemView.findViewById<FrameLayout>(R.id.shadow)?.visibility = View.GONE
                    // RxTextView.textChanges emits the current text on subscribe, so the values
                    // set just above are echoed back into the model unchanged.
                    releDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputFirstEditText))
                        .subscribe {
                            replace.number.numberName = it.toString()
                        }
                    blockDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputSecondEditText))
                        .subscribe {
                            replace.number.block = it.toString()
                        }
                }

                // Index 0 of these items stands for KSYTAL_GSM and any other index for EXT_BLOCK,
                // matching the selection and listener logic below.
                val spinnerData = context.resources.getStringArray(R.array.zone_spinner_items).toList()
                val spinnerAdapter = ArrayAdapter<String>(context, R.layout.item_spinner).apply {
                    setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    addAll(spinnerData)
                }

                holder.itemView.findViewById<Spinner>(R.id.modelsSpinner)?.adapter = spinnerAdapter
                // Example: a replace with numberType EXT_BLOCK selects index 1 and shows the block
                // row; KSYTAL_GSM selects index 0 and hides it.
                if (replace.number.numberType == ReplaceDeviceType.KSYTAL_GSM) {
                    holder.itemView.findViewById<Spinner>(R.id.modelsSpinner)?.setSelection(0)
                    holder.itemView.findViewById<LinearLayout>(R.id.blockView)?.visibility = View.GONE
                } else {
                    holder.itemView.findViewById<Spinner>(R.id.modelsSpinner)?.setSelection(1)
                    holder.itemView.findViewById<LinearLayout>(R.id.blockView)?.visibility = View.VISIBLE
                }
                holder.itemView.findViewById<Spinner>(R.id.modelsSpinner)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(p0: AdapterView<*>?) {}
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                        // Compares the picked index with the index of the model's current type; a
                        // callback for the already-chosen type, e.g. index 0 while the type is
                        // KSYTAL_GSM, returns here, so it does not clear the stored block.
                        if ((if (replace.number.numberType == ReplaceDeviceType.KSYTAL_GSM) 0 else 1) == index) return

                        // Switching to KSYTAL_GSM hides the block row and empties the block value.
                        if (index == 0) {
                            replace.number.numberType = ReplaceDeviceType.KSYTAL_GSM
                            holder.itemView.findViewById<LinearLayout>(R.id.blockView)?.visibility = View.GONE
                            // The block is cleared in the model directly as well, since edit
                            // mode has no watcher to carry the empty text.
                            replace.number.block = ""
                            // When watchers are attached, this setText also makes the block
                            // subscription write "" into the model.
                            holder.itemView.findViewById<EditText>(R.id.inputSecondEditText)?.setText("")
                        } else {
                            // Switching to EXT_BLOCK starts with an empty block, shown in the now
                            // visible input.
                            replace.number.numberType = ReplaceDeviceType.EXT_BLOCK
                            replace.number.block = ""
                            holder.itemView.findViewById<EditText>(R.id.inputSecondEditText)?.setText(replace.number.block)
                            holder.itemView.findViewById<LinearLayout>(R.id.blockView)?.visibility = View.VISIBLE
                        }
                    }
                }
            }
            3 -> holder.itemView.findViewById<TextView>(R.id.headerTextView)?.setText(R.string.add_zone_replace_name_states)
            4 -> {
                // Same dispose-before-rebind rule as the number row, for all six state
                // subscriptions.
                nameDisposable?.dispose()
                nDisposable?.dispose()
                hDisposable?.dispose()
                lDisposable?.dispose()
                xDisposable?.dispose()
                xxDisposable?.dispose()

                // Inputs are filled from zoneFields before subscribing, so each subscription's
                // first emission only repeats the stored value.
                holder.itemView.findViewById<EditText>(R.id.inputNameEditText)?.setText(replace.zoneFields.zoneName)
                holder.itemView.findViewById<EditText>(R.id.inputNEditText)?.setText(replace.zoneFields.nState)
                holder.itemView.findViewById<EditText>(R.id.inputHEditText)?.setText(replace.zoneFields.hState)
                holder.itemView.findViewById<EditText>(R.id.inputLEditText)?.setText(replace.zoneFields.lState)
                holder.itemView.findViewById<EditText>(R.id.inputXEditText)?.setText(replace.zoneFields.xState)
                holder.itemView.findViewById<EditText>(R.id.inputXXEditText)?.setText(replace.zoneFields.xxState)

                // Unlike the number row, these subscriptions are attached whether or not isEdit is
                // set; every keystroke overwrites the matching zoneFields property.
                nameDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputNameEditText))
                    .subscribe {
                        replace.zoneFields.zoneName = it.toString()
                    }
                nDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputNEditText))
                    .subscribe {
                        replace.zoneFields.nState = it.toString()
                    }
                hDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputHEditText))
                    .subscribe {
                        replace.zoneFields.hState = it.toString()
                    }
                lDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputLEditText))
                    .subscribe {
                        replace.zoneFields.lState = it.toString()
                    }
                xDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputXEditText))
                    .subscribe {
                        replace.zoneFields.xState = it.toString()
                    }
                xxDisposable = RxTextView.textChanges(holder.itemView.findViewById<EditText>(R.id.inputXXEditText))
                    .subscribe {
                        replace.zoneFields.xxState = it.toString()
                    }
            }
            5 -> {
                // The click listener is replaced on every bind, so only one callback is active per
                // button.
                holder.itemView.findViewById<StateButton>(R.id.button)?.setText(R.string.add_term_replace_confirm)
                holder.itemView.findViewById<StateButton>(R.id.button)?.setOnClickListener {
                    // Passes the same replace instance the rows have been mutating, not a copy.
                    onItemClick.addZoneReplace(replace)
                }
            }
        }
    }

    /**
     * ITEM_CONFIRM reuses the HeaderViewHolder class with the button layout; ITEM_STATE, and any
     * unlisted type, falls to the else branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == ITEM_REF -> ViewHolder(inflater.inflate(R.layout.item_ref, parent, false))
            viewType == ITEM_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.item_header, parent, false))
            viewType == ITEM_NAME -> ReplaceChooseViewHolder(inflater.inflate(R.layout.item_choose_rele_zone, parent, false))
            viewType == ITEM_CONFIRM -> HeaderViewHolder(inflater.inflate(R.layout.item_button, parent, false))
            else -> ReplaceStateViewHolder(inflater.inflate(R.layout.item_name_and_state_zone, parent, false))
        }
    }

    /**
     * Fixed at six rows, matching positions 0 to 5 in getItemViewType and onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return 6
    }
}
