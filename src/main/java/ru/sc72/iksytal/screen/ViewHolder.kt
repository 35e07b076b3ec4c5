/*
 * Declares a RecyclerView holder that adds nothing to its base.
 */
package ru.sc72.iksytal.screen

import android.support.v7.widget.RecyclerView
import android.view.View

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
