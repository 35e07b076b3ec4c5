/*
 * Drives the export screen list: a fixed row with the export button, a fixed row that expands or
 * collapses the rest, and then checkable rows from five groups (profile fields, main entries,
 * heating modes, manage commands, replace rules) joined into exportItems. Element 0 of each group
 * array acts as that group's header: its checkbox sets the whole group, and while it is checked
 * the group's other rows are disabled. Check state lives on the ExportItem objects, not on the
 * views, and each bind reads it again. Main entries are linked to modes and commands in both
 * directions. Pressing export passes the checked non-header items of each group to
 * device.jsonObject and hands the result to exportActionClosure.
 */
package ru.sc72.iksytal.screen.export

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.google.gson.JsonObject
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.widget.ExpandableReferenceView

class ExportAdapter(val context: Context, val device: Device): RecyclerView.Adapter<ExportViewHolder>() {

    /**
     * View type ids. Positions 0 and 1 always use REF and EXPAND, and later positions use HEADER
     * or ITEM depending on the item.
     */
    companion object {
        private const val VIEW_TYPE_REF = 0
        private const val VIEW_TYPE_EXPAND = 1
        private const val VIEW_TYPE_HEADER = 2
        private const val VIEW_TYPE_ITEM = 3
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * When false, only the two fixed rows are counted, so no export items are shown.
     */
    private var isExpanded = false
    /**
     * Must be assigned before the export button is tapped. Otherwise reading the lateinit property
     * throws UninitializedPropertyAccessException.
     */
    lateinit var exportActionClosure: (JsonObject) -> Unit
    /**
     * Element 0 is the profile header row. The rest are the five device fields shown with their
     * current values.
     */
    var propertyItems = arrayOf(
            ExportItem(ExportItemType.PROFILE),
            ExportItem(ExportItemType.PROFILE, ProfileProperty.NAME),
            ExportItem(ExportItemType.PROFILE, ProfileProperty.DESCRIPTION),
            ExportItem(ExportItemType.PROFILE, ProfileProperty.SIM1),
            ExportItem(ExportItemType.PROFILE, ProfileProperty.SIM2),
            ExportItem(ExportItemType.PROFILE, ProfileProperty.MODEL))
    /**
     * Each of these groups starts with just its header entry, and mainItems is replaced by
     * setupItems.
     */
    var mainItems = arrayOf(ExportItem(ExportItemType.MAIN))
    var modeItems = arrayOf(ExportItem(ExportItemType.HEATING))
    var commandItems = arrayOf(ExportItem(ExportItemType.MANAGE))
    var replaceItems = arrayOf(ExportItem(ExportItemType.REPLACE))
    /**
     * Array plus builds a new array, so this snapshot does not follow later reassignment of the
     * group arrays until setupItems rebuilds it.
     */
    var exportItems = propertyItems + mainItems + modeItems + commandItems + replaceItems
    
    /**
     * The two fixed rows are followed by every export item. With the initial arrays, 6 + 1 + 1 + 1
     * + 1 = 10 items gives 12 rows when expanded and 2 when collapsed.
     */
    override fun getItemCount(): Int {
        if (isExpanded) {
            return 2 + exportItems.size
        } else {
            return 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ExportViewHolder {
        val view = when (viewType) {
            VIEW_TYPE_REF -> inflater.inflate(R.layout.item_export_ref, parent, false)
            VIEW_TYPE_EXPAND -> inflater.inflate(R.layout.item_export_expand, parent, false)
            VIEW_TYPE_HEADER -> inflater.inflate(R.layout.item_export_header, parent, false)
            VIEW_TYPE_ITEM -> inflater.inflate(R.layout.item_export, parent, false)
            else -> fail()
        }
        return ExportViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExportViewHolder, position: Int) {
        when (position) {
            0 -> {
                val refView = holder.itemView.findViewById(R.id.referenceView) as ExpandableReferenceView
                refView.setText(R.string.ref_export)
                val exportButton = holder.itemView.findViewById(R.id.exportButton) as Button
                exportButton.setOnClickListener {
                    // Header entries are dropped from every group, so only individual checked
                    // fields, modes, commands and rules reach the JSON.
                    val profile = propertyItems.filter {!it.isHeader && it.checked}.toTypedArray()
                    val main = mainItems.filter {!it.isHeader && it.checked}.toTypedArray()
                    val heating = modeItems.filter {!it.isHeader && it.checked}.toTypedArray()
                    val manage = commandItems.filter {!it.isHeader && it.checked}.toTypedArray()
                    val rules = replaceItems.filter {!it.isHeader && it.checked}.toTypedArray()
                    exportActionClosure(device.jsonObject(profile, main, heating, manage, rules))
                }
            }
            1 -> {
                val arrowImageView = holder.itemView.findViewById(R.id.arrowImageView) as ImageView
                val imageResource = if (isExpanded) R.mipmap.arrow_collapse else R.mipmap.arrow_expand
                arrowImageView.setImageResource(imageResource)
                holder.itemView.setOnClickListener {
                    // Flipping the flag and refreshing the whole list changes getItemCount and
                    // redraws this arrow.
                    isExpanded = !isExpanded
                    notifyDataSetChanged()
                }
            }
            else -> {
                // Subtract the two fixed rows, so position 2 maps to exportItems[0], the profile
                // header.
                val item = exportItems[position - 2]
                // The old listener is cleared before isChecked is set. A recycled holder's
                // previous listener would otherwise fire and write this state into a different
                // item, or cascade over a whole group.
                holder.checkbox.setOnCheckedChangeListener(null)
                holder.checkbox.isChecked = item.checked
        
                when (item.type) {
                    ExportItemType.PROFILE -> {
                        bindPropertyCell(holder, item)
                    }
                    ExportItemType.HEATING -> {
                        bindModeCell(holder, item)
                    }
                    ExportItemType.MANAGE -> {
                        bindCommandCell(holder, item)
                    }
                    ExportItemType.MAIN -> {
                        bindMainCell(holder, item)
                    }
                    ExportItemType.REPLACE -> {
                        bindReplaceCell(holder, item)
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return VIEW_TYPE_REF
        } else if (position == 1) {
            return VIEW_TYPE_EXPAND
        } else {
            // Uses the same offset of 2 as onBindViewHolder, so the header layout is picked for
            // exactly the rows bound as headers.
            if (exportItems[position - 2].isHeader) {
                return VIEW_TYPE_HEADER
            } else {
                return VIEW_TYPE_ITEM
            }
        }
    }

    private fun bindPropertyCell(holder: ExportViewHolder, exportItem: ExportItem) {
        if (exportItem.isHeader) {
            holder.nameTextView.setText(R.string.export_profile_header)
            // The loop includes element 0, so the header's own state changes too. The refresh then
            // rebinds the child rows so their enabled state follows the header.
            holder.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                for (item in propertyItems) {
                    item.checked = isChecked
                }
                notifyDataSetChanged()
            }
        } else {
            holder.nameTextView.setText(when (exportItem.property) {
                ProfileProperty.NAME -> R.string.export_name_title
                ProfileProperty.DESCRIPTION -> R.string.export_desc_title
                ProfileProperty.SIM1 -> R.string.export_sim1_title
                ProfileProperty.SIM2 -> R.string.export_sim2_title
                ProfileProperty.MODEL -> R.string.export_model_title
                else -> R.string.export_profile_header
            })
            holder.valueTextView.text = when (exportItem.property) {
                ProfileProperty.NAME -> device.name
                ProfileProperty.DESCRIPTION -> device.description
                ProfileProperty.SIM1 -> device.sim1
                // An invalid second SIM number is shown as a fixed masked placeholder instead of
                // the stored value.
                ProfileProperty.SIM2 -> if (device.isValidPhone(device.sim2)) device.sim2 else "+7**********"
                ProfileProperty.MODEL -> {
                    // A version of 0 or less shows the default version text. The model
                    // description, or an empty string when there is no model, goes on the line
                    // above.
                    val version = if (device.version > 0) device.versionDesc() 
                            else context.getString(R.string.device_edit_default_version)
                    "${device.model?.desc ?: ""}\n" + version
                }
                else -> ""
            }
            // While the group header is checked, children can't be toggled one by one. They follow
            // the header.
            holder.checkbox.isEnabled = !propertyItems[0].checked
            holder.checkbox.setOnCheckedChangeListener {button, isChecked ->
                exportItem.checked = isChecked
            }
        }
    }

    private fun bindCommandCell(holder: ExportViewHolder, exportItem: ExportItem) {
        if (exportItem.isHeader) {
            holder.nameTextView.setText(R.string.export_manage_header)
            // Unchecking all commands also unchecks every main entry tied to a command, plus the
            // main header, so no main entry stays checked without its command.
            holder.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                for (item in commandItems) {
                    item.checked = isChecked
                }
                if (!isChecked) {
                    for (item in mainItems) {
                        if (item.command != null) {
                            mainItems[0].checked = false
                            item.checked = false
                        }
                    }
                }
                notifyDataSetChanged()
            }
        } else {
            // A non-header command row needs a command to name it.
            holder.nameTextView.text = exportItem.command?.name ?: fail()
            holder.valueTextView.text = ""
            holder.checkbox.isEnabled = !commandItems[0].checked
            holder.checkbox.setOnCheckedChangeListener { button, isChecked ->
                exportItem.checked = isChecked
                if (!isChecked) {
                    for (item in mainItems) {
                        // Only the first main entry with the same command that is still checked is
                        // cleared. The list is refreshed only when something actually changed.
                        if (item.command == null || item.command != exportItem.command || !item.checked) continue
                        mainItems[0].checked = false
                        item.checked = false
                        notifyDataSetChanged()
                        break
                    }
                }
            }
        }
    }

    private fun bindModeCell(holder: ExportViewHolder, exportItem: ExportItem) {
        if (exportItem.isHeader) {
            holder.nameTextView.setText(R.string.export_heating_header)
            // Mirrors the command header. Unchecking all modes clears every main entry that has a
            // mode, and the main header.
            holder.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                for (item in modeItems) {
                    item.checked = isChecked
                }
                if (!isChecked) {
                    for (item in mainItems) {
                        if (item.mode != null) {
                            mainItems[0].checked = false
                            item.checked = false
                        }
                    }
                }
                notifyDataSetChanged()
            }
        } else {
            holder.nameTextView.text = exportItem.mode?.name ?: fail()
            holder.valueTextView.text = ""
            holder.checkbox.isEnabled = !modeItems[0].checked
            holder.checkbox.setOnCheckedChangeListener { button, isChecked ->
                exportItem.checked = isChecked
                if (!isChecked) {
                    for (item in mainItems) {
                        // Same as for commands: unchecking a mode clears the first matching
                        // checked main entry and the main header.
                        if (item.mode == null || item.mode != exportItem.mode || !item.checked) continue
                        mainItems[0].checked = false
                        item.checked = false
                        notifyDataSetChanged()
                        break
                    }
                }
            }
        }
    }

    private fun bindMainCell(holder: ExportViewHolder, exportItem: ExportItem) {
        if (exportItem.isHeader) {
            holder.nameTextView.setText(R.string.export_main_header)
            holder.checkbox.setOnCheckedChangeListener { button, isChecked ->
                for (item in mainItems) {
                    item.checked = isChecked
                }
                // Checking the main header also checks the first mode or command item that matches
                // each main entry, so the entries it depends on are exported as well.
                if (isChecked) {
                    for (item in mainItems) {
                        if (item.command != null) {
                            commandItems.firstOrNull { it.command != null && it.command == item.command}?.checked = true
                        }
                        if (item.mode != null) {
                            modeItems.firstOrNull { it.mode != null && it.mode == item.mode}?.checked = true
                        }
                    }
                }
                notifyDataSetChanged()
            }
        } else {
            // A main entry is named after its mode if it has one, otherwise after its command.
            holder.nameTextView.text = exportItem.mode?.name ?: exportItem.command?.name ?: fail()
            holder.valueTextView.text = ""
            holder.checkbox.isEnabled = !mainItems[0].checked
            holder.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                exportItem.checked = isChecked
                // Checking a main entry checks its matching mode or command if that is not already
                // checked. Unchecking a main entry leaves modes and commands unchanged.
                if (isChecked && exportItem.mode != null) {
                    for (item in modeItems) {
                        if (item.mode == exportItem.mode && !item.checked) {
                           item.checked = true
                           notifyDataSetChanged()
                           break
                        }
                    }
                } else if (isChecked && exportItem.command != null) {
                    for (item in commandItems) {
                        if (item.command == exportItem.command && !item.checked) {
                            item.checked = true
                            notifyDataSetChanged()
                            break
                        }
                    }
                }
            }
        }
    }

    private fun bindReplaceCell(holder: ExportViewHolder, exportItem: ExportItem) {
        if (exportItem.isHeader) {
            holder.nameTextView.setText(R.string.export_rules_header)
            holder.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                for (item in replaceItems) {
                    item.checked = isChecked
                }
                notifyDataSetChanged()
            }
        } else {
            // Rule rows take their title from the replace entry's displayName.
            holder.nameTextView.text = exportItem.replace?.displayName()
            holder.valueTextView.text = ""
            holder.checkbox.isEnabled = !replaceItems[0].checked
            holder.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                exportItem.checked = isChecked
            }
        }
    }

    /**
     * Rebuilds mainItems and exportItems from the current modeItems and commandItems. Call it
     * after those arrays change. It does not notify the adapter itself.
     */
    fun setupItems() {
        // Only non-header modes or commands whose selected equals 1 become main entries, as new
        // MAIN items that carry the same mode or command. For example, a header plus three modes
        // with one selected, and a header plus two selected commands, give mainItems of 1 + 1 + 2
        // = 4.
        val modeMain: Array<ExportItem> = modeItems.filter { !it.isHeader && it.mode?.selected == 1 }
                .map { ExportItem(ExportItemType.MAIN, it.mode, it.command) }.toTypedArray()
        val commandMain: Array<ExportItem> = commandItems.filter { !it.isHeader &&  it.command?.selected == 1}
                .map { ExportItem(ExportItemType.MAIN, it.mode, it.command) }.toTypedArray()
        // The array is rebuilt from new ExportItem objects, so check states held by the previous
        // main items are no longer used.
        mainItems = arrayOf(ExportItem(ExportItemType.MAIN)) + modeMain + commandMain

        // The flat list must be rebuilt here, because it is a copy and would otherwise keep the
        // old main items.
        exportItems = propertyItems + mainItems + modeItems + commandItems + replaceItems
    }
}
