/*
 * Shows a numbered list of rows, each with a spinner offering the values 0 to 3, and keeps each
 * row's chosen value in an integer array. Binding loads the spinner from items; a user pick writes
 * back into that array and passes the whole array to valueChangeClosure.
 */
package ru.sc72.iksytal.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import kotlinx.android.synthetic.main.item_sheet.view.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.screen.ViewHolder

class SheetViewAdapter(public val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Holds one spinner index per row, so its length sets the row count and each value should be 0
     * to 3.
     */
    public var items: Array<Int> = arrayOf()

    public var valueChangeClosure: ((Array<Int>)->Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_sheet, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Detach the old listener so rebinding the selection doesn't report a change
        holder.itemView.sheetViewSpinner.onItemSelectedListener = null

        holder.itemView.sheetViewIndexTextView.text = (position + 1).toString()

        holder.itemView.sheetViewSpinner.adapter = ArrayAdapter<String>(holder.itemView.context, R.layout.item_sheet_spinner, arrayOf("0","1","2","3"))
                .apply { setDropDownViewResource(R.layout.item_spinner_drop_down) }

        // The listener is attached only after this call. It also ignores a selection equal to the
        // stored value, so showing the stored value never reports a change.
        holder.itemView.sheetViewSpinner.setSelection(items[position])

        holder.itemView.sheetViewSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, selected: Int, id: Long) {
                if (selected != items[position]) {
                    items[position] = selected

                    // The callback gets the adapter's own array, already updated, not a copy.
                    valueChangeClosure?.invoke(items)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items.count()
    }

}
