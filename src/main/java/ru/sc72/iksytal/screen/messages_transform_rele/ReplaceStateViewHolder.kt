package ru.sc72.iksytal.screen.messages_transform_rele

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Ячейка с состояниями реле
 */
class ReplaceStateViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView)
