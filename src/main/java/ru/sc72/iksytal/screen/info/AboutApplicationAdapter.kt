/*
 * Builds a seven-row about screen in a RecyclerView: row 0 is a header, row 2 holds a nested
 * vertical list backed by AppSectionsAdapter, and rows 1 and 3 to 6 are expandable title-and-hint
 * rows. Each row's expanded flag lives in an array indexed by position. The flag is read when a
 * holder is bound and written back through the holder's stateChangeClosure. When a row expands,
 * the adapter calls scrollToBottomClosure, which the owning screen must assign first because it is
 * lateinit.
 */
package ru.sc72.iksytal.screen.info

import android.content.Context
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.item_info_list.view.*
import ru.sc72.iksytal.R
import ru.sc72.iksytal.screen.ExpandableViewHolder
import ru.sc72.iksytal.utils.fail

/**
 * All three row types use ExpandableViewHolder, but binding sets expansion fields only on list and
 * hint rows and leaves the header untouched.
 */
class AboutApplicationAdapter(val context: Context) : RecyclerView.Adapter<ExpandableViewHolder>() {

    companion object {
        /**
         * These values are returned by getItemViewType and switched on in onCreateViewHolder and
         * onBindViewHolder; any other value reaches fail().
         */
        private val VIEW_TYPE_HEADER = 0
        private val VIEW_TYPE_ITEM = 1
        private val VIEW_TYPE_LIST = 2
    }

    /**
     * This receives the expanded row's position and whether it is the last row (position 6 here).
     * Reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var scrollToBottomClosure: (position: Int, isLast: Boolean) -> Unit

    private val inflater = LayoutInflater.from(context)
    /**
     * Every row starts collapsed, and the array is indexed directly by adapter position. Its size
     * has to equal getItemCount (7) or binding goes out of bounds; index 0 is never read or
     * written.
     */
    private val isExpanded: Array<Boolean> = Array(7 /* MUST match real items count */) { false }
    /**
     * One instance is created here, and every list row inflated below is given this same adapter.
     */
    private val sectionsAdapter = AppSectionsAdapter(context)

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ExpandableViewHolder {
        val view: View
        when (viewType) {
            VIEW_TYPE_HEADER -> view = inflater.inflate(R.layout.item_info_header, parent, false)
            VIEW_TYPE_ITEM -> view = inflater.inflate(R.layout.item_info_hint, parent, false)
            VIEW_TYPE_LIST -> {
                view = inflater.inflate(R.layout.item_info_list, parent, false)
                // The nested list gets its own vertical layout and dividers between its entries.
                view.infoRecyclerView.layoutManager = LinearLayoutManager(context)
                view.infoRecyclerView.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
                view.infoRecyclerView.adapter = sectionsAdapter
            }
            else -> fail()
        }
        return ExpandableViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExpandableViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_LIST -> {
                // This restores the stored state for this position, since a recycled holder may
                // still carry another row's state.
                holder.isExpanded = isExpanded[position]
                // Any toggle is written back to the array, but only expanding calls the scroll
                // callback, with isLast true only at position 6.
                holder.stateChangeClosure = { expanded ->
                    isExpanded[position] = expanded

                    if (expanded)
                        scrollToBottomClosure(position, position == itemCount - 1)
                }
            }

            VIEW_TYPE_ITEM -> {
                holder.isExpanded = isExpanded[position]
                holder.stateChangeClosure = { expanded ->
                    isExpanded[position] = expanded

                    if (expanded)
                        scrollToBottomClosure(position, position == itemCount - 1)
                }

                // getItemViewType maps only positions 1, 3, 4, 5 and 6 to VIEW_TYPE_ITEM, so any
                // other position here calls fail(); the hint lookup below has the same mapping.
                val title = when (position) {
                    1 -> R.string.info_general
                    3 -> R.string.info_start
                    4 -> R.string.info_dual_sim
                    5 -> R.string.info_export
                    6 -> R.string.info_custom
                    else -> fail()
                }

                val hint = when (position) {
                    1 -> R.string.info_general_hint
                    3 -> R.string.info_start_hint
                    4 -> R.string.info_dual_sim_hint
                    5 -> R.string.info_export_hint
                    6 -> R.string.info_custom_hint
                    else -> fail()
                }

                holder.titleTextView.setText(title)
                holder.hintTextView.setText(hint)
            }

            else -> {}
        }
    }

    /**
     * Position 0 is the header and 2 is the nested list; every other position (1, 3 to 6) is a
     * hint row.
     */
    override fun getItemViewType(position: Int) =
            when (position) {
                0 -> VIEW_TYPE_HEADER
                2 -> VIEW_TYPE_LIST
                else -> VIEW_TYPE_ITEM
            }

    /**
     * This fixed count must stay in step with the isExpanded array size and the title and hint
     * lookups.
     */
    override fun getItemCount() =
            7
}
