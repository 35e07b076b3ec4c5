/*
 * Sets up the about-Ksytal screen by giving the recyclerView in fragment_about_ksytal three
 * things: a vertical LinearLayoutManager, an AboutKsytalAdapter built from the activity context,
 * and dividers between rows.
 */
package ru.sc72.iksytal.screen.info

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.sc72.iksytal.R

class AboutKsytalFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_about_ksytal, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        val adapter = AboutKsytalAdapter(activity)
        getView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The divider orientation matches the vertical layout manager, so a horizontal line is
        // drawn between stacked contact rows.
        getView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
    }
}
