package ru.sc72.iksytal.screen.terms_setup

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import ru.sc72.iksytal.R
import ru.sc72.iksytal.widget.StateButton

/**
 * spinner and button are looked up on first use, as not every row layout has them; overlayView
 * blocks taps on the row beneath.
 */
class TermsSetupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val overlayView = itemView.findViewById<View>(R.id.overlayView)
    val spinner by lazy { itemView.findViewById(R.id.spinner) as Spinner }
    val button by lazy { itemView.findViewById(R.id.button) as StateButton }
}
