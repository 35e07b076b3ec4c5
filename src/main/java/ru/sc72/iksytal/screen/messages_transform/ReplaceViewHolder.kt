/*
 * Declares a RecyclerView view holder that only wraps its item view.
 */
package ru.sc72.iksytal.screen.messages_transform

import android.support.v7.widget.RecyclerView
import android.view.View

class ReplaceViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {

}
