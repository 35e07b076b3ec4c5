package ru.sc72.iksytal.screen.terms_setup

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import com.ksytal.R
import ru.sc72.iksytal.widget.StateButton

/**
 * Caches the views looked up for every row layout; overlayView blocks taps on the row beneath.
 */
class TermsSetupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val overlayView = itemView.findViewById(R.id.overlayView)
    val spinner = itemView.findViewById(ru.sc72.iksytal.R.id.spinner) as Spinner
    val button = itemView.findViewById(R.id.button) as StateButton
}
