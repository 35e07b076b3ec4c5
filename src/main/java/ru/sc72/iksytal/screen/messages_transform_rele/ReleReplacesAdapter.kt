/*
 * Shows relay name and state substitutions as one flat RecyclerView list: a hint row, then an
 * optional header with name rows, then an optional header with state rows. newData turns the
 * Replace array into two lists of ReplaceStub and then fills two maps keyed by position: mapTypes
 * holds the row kind and mapValues holds the row payload. getItemViewType and onBindViewHolder
 * read these maps by position, and getItemCount counts rows by the same rules. Clicking a cell
 * reports the stub's Replace, and a long press reports the stub and its view.
 */
package ru.sc72.iksytal.screen.messages_transform_rele

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.model.ReplaceStub
import ru.sc72.iksytal.model.ReplaceStubType
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.screen.messages_transform.ReplaceViewHolder

// Типы ячеек списка
private val ITEM_HINT = 1
private val ITEM_HEADER = 2
private val ITEM_CELL = 3

/**
 * Адаптер для отображения замен имен и состояний реле
 */
class ReleReplacesAdapter(val context: Context, val onItemClick: OnItemClick)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClick {
        fun replaceClick(replace: Replace)
        fun replaceLongClick(replaceStub: ReplaceStub, view: View)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    var replaces: Array<Replace> = arrayOf()
    /**
     * Holds one name stub for each Replace whose relay name is not empty.
     */
    var replaceNames: ArrayList<ReplaceStub> = arrayListOf()
    /**
     * Holds up to two stubs per Replace, added in order: enabled state, then disabled state.
     */
    var replaceValues: ArrayList<ReplaceStub> = arrayListOf()
    /**
     * Maps each position to its row kind, with positions running from 0 with no gaps.
     */
    var mapTypes: HashMap<Int, Int> = hashMapOf()
    /**
     * Holds Unit for the hint, an Int string resource id for a header, and a ReplaceStub for a
     * cell.
     */
    var mapValues: HashMap<Int, Any> = hashMapOf()

    /**
     * Новые данные
     */
    fun newData(newData: Array<Replace>) {
        replaces = newData
        replaceNames.clear()
        replaceValues.clear()
        for (replace in replaces) {
            // GSM numbers use the bare name. Other numbers get the block as a prefix, so block "2"
            // and name "R1" give "2.R1".
            val name = if (replace.number.numberType == ReplaceDeviceType.KSYTAL_GSM) {
                replace.number.numberName
            } else {
                replace.number.block + "." + replace.number.numberName
            }
            if (replace.relayFields.relayName.isNotEmpty()) {
                replaceNames.add(
                        ReplaceStub(
                                name + " = " + replace.relayFields.relayName,
                                replace,
                                ReplaceStubType.NAME
                        )
                )
            }
            // With the name "2.R1" and enabled state "On", the row reads "2.R1(1) = On".
            if (replace.relayFields.enabledState.isNotEmpty()) {
                replaceValues.add(
                        ReplaceStub(
                                name + "(1) = " + replace.relayFields.enabledState,
                                replace,
                                ReplaceStubType.ENABLE
                        )
                )
            }
            if (replace.relayFields.disableState.isNotEmpty()) {
                replaceValues.add(
                        ReplaceStub(
                                name + "(0) = " + replace.relayFields.disableState,
                                replace,
                                ReplaceStubType.DISABLE
                        )
                )
            }
        }
        // Both maps are rebuilt from scratch, so no rows from older data are left behind.
        mapTypes.clear()
        mapValues.clear()
        var counter = 0
        // The hint always sits at position 0. With one name stub and two state stubs, the rows
        // are: 0 hint, 1 header, 2 name, 3 header, 4 and 5 states, for six rows in total.
        mapTypes.put(0, ITEM_HINT)
        mapValues.put(0, Unit)
        counter++

        if (replaceNames.size > 0) {
            mapTypes.put(counter, ITEM_HEADER)
            mapValues.put(counter, R.string.rele_names_list_name_rele)
            counter++
            replaceNames.forEach {
                mapTypes.put(counter, ITEM_CELL)
                mapValues.put(counter, it)
                counter++
            }
        }

        if (replaceValues.size > 0) {
            mapTypes.put(counter, ITEM_HEADER)
            mapValues.put(counter, R.string.rele_names_list_states_rele)
            counter++
            replaceValues.forEach {
                mapTypes.put(counter, ITEM_CELL)
                mapValues.put(counter, it)
                counter++
            }
        }
    }

    /**
     * Возвращает тип ячейки
     */
    override fun getItemViewType(position: Int): Int {
        // Reads the kind that newData recorded for this position.
        return mapTypes.get(position)!!
    }

    /**
     * Устанавливает значение в ячейку
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding sets the header text for each position, because one holder can be reused for
        // either header. This replaces the placeholder text set in onCreateViewHolder.
        val valueType = mapTypes.get(position) as Int
        if (valueType == ITEM_HINT) {
            val v = holder.itemView
            val textView = v.findViewById<TextView>(R.id.hintTextView)
            textView.setText(R.string.rele_names_hint)
        } else if (valueType == ITEM_HEADER) {
            val v = holder.itemView
            val textView = v.findViewById<TextView>(R.id.headerTextView)
            val valueResId = mapValues.get(position) as Int
            textView.setText(valueResId)
        } else if (valueType == ITEM_CELL) {
            val v = holder.itemView
            val textView = v.findViewById<TextView>(R.id.replaceTextView)
            val value = mapValues.get(position) as ReplaceStub
            textView.setText(value.displayString)
            v.setOnClickListener {
                // The listener reads mapValues again when clicked, using the position captured at
                // bind time.
                onItemClick.replaceClick((mapValues.get(position) as ReplaceStub).replace)
            }
            v.setOnLongClickListener {
                val value = mapValues.get(position) as ReplaceStub
                onItemClick.replaceLongClick(value, holder.itemView)
                // Returns true, so the long press is consumed and the click does not also fire.
                true
            }
        }
    }

    /**
     * Создает ячейку
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_HINT) {
            val v = inflater.inflate(R.layout.item_hint, parent, false)
            val textView = v.findViewById<TextView>(R.id.hintTextView)
            textView.setText(R.string.rele_names_hint)
            return ViewHolder(v)
        } else if (viewType == ITEM_HEADER) {
            val v = inflater.inflate(R.layout.item_header, parent, false)
            val textView = v.findViewById<TextView>(R.id.headerTextView)
            // This text is only a placeholder; onBindViewHolder sets the real header resource.
            textView.setText(R.string.term_names_list_rules)
            return ViewHolder(v)
        } else {
            val v = inflater.inflate(R.layout.item_replace, parent, false)
            return ReplaceViewHolder(v)
        }
    }

    /**
     * Uses the same counting as newData: one hint row, plus a header and its rows for each
     * non-empty list. It must stay in step with the maps, or getItemViewType will look up a
     * missing position.
     */
    override fun getItemCount(): Int {
        var result: Int = 1
        if (replaceNames.size > 0) {
            result += 1
            result += replaceNames.size
        }
        if (replaceValues.size > 0) {
            result += 1
            result += replaceValues.size
        }
        return result
    }
}
