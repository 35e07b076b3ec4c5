/*
 * Turns an array of Replace records into a flat RecyclerView list: a hint row, then an optional
 * header followed by one row per zone name, then an optional header followed by one row per zone
 * state. newData builds two stub lists and then two maps keyed by adapter position, mapTypes and
 * mapValues, which getItemViewType and onBindViewHolder read. getItemCount recomputes the same row
 * count from the stub lists. newData does not notify the RecyclerView itself, so callers refresh
 * the list after calling it. Taps on cells go to OnItemClick.
 */
package ru.sc72.iksytal.screen.messages_transform_zone

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.ArrayList
import java.util.HashMap

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.model.ReplaceStub
import ru.sc72.iksytal.model.ReplaceStubType
import ru.sc72.iksytal.screen.ViewHolder
import ru.sc72.iksytal.screen.messages_transform.ReplaceViewHolder

/**
 * View type codes, stored as the values of mapTypes.
 */
internal const val ITEM_HINT = 1
internal const val ITEM_HEADER = 2
internal const val ITEM_CELL = 3

class ZoneReplacesAdapter(val context: Context, val onItemClick: OnItemClick) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	var replaces = arrayOf<Replace>()
	var replaceNames = ArrayList<ReplaceStub>()
	var replaceValues = ArrayList<ReplaceStub>()

	/**
	 * mapValues holds each row's payload: Unit for the hint, a string resource id for a header, a
	 * ReplaceStub for a cell.
	 */
	var mapTypes = HashMap<Int, Int>()
	var mapValues = HashMap<Int, Any>()

	private val inflater: LayoutInflater = LayoutInflater.from(context)

	fun newData(newData: Array<Replace>) {
		replaces = newData
		replaceNames.clear()
		replaceValues.clear()
		// A GSM number is labelled by numberName alone, any other by "block.numberName". For
		// example, block 2 and name 5 give "2.5".
		replaces.forEach { replace ->
			val replaceName = if (replace.number.numberType == ReplaceDeviceType.KSYTAL_GSM) replace.number.numberName else "${replace.number.block}.${replace.number.numberName}"
			// Each Replace adds at most one name stub and up to five state stubs, and empty fields
			// are skipped.
			if (!replace.zoneFields.zoneName.isEmpty())
				replaceNames.add(ReplaceStub("$replaceName = ${replace.zoneFields.zoneName}", replace, ReplaceStubType.NAME))
			if (!replace.zoneFields.nState.isEmpty())
				replaceValues.add(ReplaceStub("$replaceName(n) = ${replace.zoneFields.nState}", replace, ReplaceStubType.STATE_N))
			if (!replace.zoneFields.hState.isEmpty())
				replaceValues.add(ReplaceStub("$replaceName(H) = ${replace.zoneFields.hState}", replace, ReplaceStubType.STATE_H))
			if (!replace.zoneFields.lState.isEmpty())
				replaceValues.add(ReplaceStub("$replaceName(L) = ${replace.zoneFields.lState}", replace, ReplaceStubType.STATE_L))
			if (!replace.zoneFields.xState.isEmpty())
				replaceValues.add(ReplaceStub("$replaceName(x) = ${replace.zoneFields.xState}", replace, ReplaceStubType.STATE_X))
			if (!replace.zoneFields.xxState.isEmpty())
				replaceValues.add(ReplaceStub("$replaceName(X) = ${replace.zoneFields.xxState}", replace, ReplaceStubType.STATE_XX))
		}
		mapTypes.clear()
		mapValues.clear()
		// Position 0 is always the hint row, even when both stub lists are empty.
		mapTypes[0] = ITEM_HINT
		mapValues[0] = Unit
		// Example: 2 names and 3 states give a header at 1, names at 2–3, a header at 4 and states
		// at 5–7, which is 8 rows.
		var idx = 1
		if (replaceNames.size > 0) {
			mapTypes[idx] = ITEM_HEADER
			mapValues[idx] = R.string.zone_names_list_name_rele
			idx++
			for (element in replaceNames) {
				mapTypes[idx] = ITEM_CELL
				mapValues[idx] = element
				idx++
			}
		}
		if (replaceValues.size > 0) {
			mapTypes[idx] = ITEM_HEADER
			mapValues[idx] = R.string.zone_names_list_states_rele
			idx++
			for (element in replaceValues) {
				mapTypes[idx] = ITEM_CELL
				mapValues[idx] = element
				idx++
			}
		}
	}

	override fun getItemViewType(position: Int): Int {
		// A position with no map entry throws here.
		return mapTypes[position]!!
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val type = mapTypes[position] as Int
		when (type) {
			ITEM_HINT -> {
				(holder.itemView.findViewById(R.id.hintTextView) as TextView).setText(R.string.zone_names_hint)
			}
			ITEM_HEADER -> {
				(holder.itemView.findViewById(R.id.headerTextView) as TextView).setText(mapValues[position] as Int)
			}
			ITEM_CELL -> {
				val textView = holder.itemView.findViewById(R.id.replaceTextView) as TextView
				textView.text = (mapValues[position] as ReplaceStub).displayString
				// The listener looks up mapValues when the tap happens, using the position
				// captured at bind time.
				holder.itemView.setOnClickListener { onItemClick.replaceClick((mapValues[position] as ReplaceStub).replace) }
				// Returning true consumes the long click, so the click does not also fire.
				holder.itemView.setOnLongClickListener { onItemClick.replaceLongClick((mapValues[position] as ReplaceStub), holder.itemView);true }
			}
		}
	}

	/**
	 * The texts set here are placeholders that onBindViewHolder overwrites. Any type other than
	 * hint or header gets a replace cell.
	 */
	override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
		if (viewType == ITEM_HINT) {
			val view = inflater.inflate(R.layout.item_hint, parent, false)
			(view.findViewById(R.id.hintTextView) as TextView).setText(R.string.zone_names_hint)
			return ViewHolder(view)
		}
		if (viewType == ITEM_HEADER) {
			val view = inflater.inflate(R.layout.item_header, parent, false)
			(view.findViewById(R.id.headerTextView) as TextView).setText(R.string.term_names_list_rules)
			return ViewHolder(view)
		}
		val view = inflater.inflate(R.layout.item_replace, parent, false)
		return ReplaceViewHolder(view)
	}

	override fun getItemCount(): Int {
		// Must equal the number of entries newData puts in mapTypes: 1, plus size + 1 for each
		// non-empty list.
		var countItems = 1
		if (replaceNames.size > 0)
			countItems += replaceNames.size + 1
		if (replaceValues.size > 0)
			countItems += replaceValues.size + 1
		return countItems
	}

	/**
	 * The host implements this to receive taps on cells: a plain tap passes the Replace, and a
	 * long press passes the stub and its row view.
	 */
	interface OnItemClick {
		fun replaceClick(replace: Replace)
		fun replaceLongClick(replaceStub: ReplaceStub, view: View)
	}

}
