/*
 * Hosts the about-application list by attaching a vertical layout manager and an
 * AboutApplicationAdapter to recyclerView. It then assigns the adapter's scrollToBottomClosure, so
 * expanding a row at or below the bottom edge scrolls the list up by the expand_offset dimension.
 */
package ru.sc72.iksytal.screen.info

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.sc72.iksytal.R

class AboutApplicationFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_about_application, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val manager = LinearLayoutManager(activity)
        getView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        val adapter = AboutApplicationAdapter(activity)
        getView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // This is the pixel distance for each scroll, rounded to whole pixels by
        // getDimensionPixelOffset.
        val scrollTopOffset = resources.getDimensionPixelOffset(R.dimen.expand_offset)

        // The list scrolls only when the expanded row is at or below the last visible position.
        // For example, with rows 0 to 4 visible, expanding row 4 scrolls, while expanding row 2
        // leaves the list still.
        adapter.scrollToBottomClosure = { position, isLast ->
            if (manager.findLastVisibleItemPosition() <= position) {
                // For the last row the scroll is posted to the main-thread Handler 200 ms later,
                // when the view may be gone already; other rows scroll at once.
                if (isLast) {
                    Handler().postDelayed({
                        getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollBy(0, scrollTopOffset)
                    }, 200)
                } else {
                    getView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(0, scrollTopOffset)
                }
            }
        }
    }
}
