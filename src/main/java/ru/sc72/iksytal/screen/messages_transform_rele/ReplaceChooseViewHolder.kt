/*
 * Wraps an item view as a plain RecyclerView holder.
 */
package ru.sc72.iksytal.screen.messages_transform_rele

import android.support.v7.widget.RecyclerView
import android.view.View

class ReplaceChooseViewHolder(val itemView: View): RecyclerView.ViewHolder(itemView)
