/*
 * Drives the info screen through Robolectric. It checks the tab titles, then moves the pager page
 * by page and finds each page's fragment by class to inspect its views. On the app page it expands
 * help rows and counts a nested list. On the company page it reads the first row's title, and on
 * the developer page each of two buttons must start a chooser wrapping an email intent to one
 * recipient. It ends by opening the last app row, tearing the activity down and running the main
 * looper past that.
 */
package ru.sc72.iksytal.rules

import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

import ru.sc72.iksytal.R
import ru.sc72.iksytal.screen.info.AboutApplicationFragment
import ru.sc72.iksytal.screen.info.AboutDeveloperFragment
import ru.sc72.iksytal.screen.info.AboutKsytalFragment
import ru.sc72.iksytal.screen.info.InfoActivity
import ru.sc72.iksytal.settle

@RunWith(RobolectricTestRunner::class)
class InfoTest {

    @Test
    fun infoShowsThreeTabsWithHelpRowsCompanyLinksAndEmailButtons() {
        val screen = startController(InfoActivity::class.java, null)
        val info = screen.get()
        val tabs = info.findViewById<TabLayout>(R.id.tabLayout)
        // The expected titles come from string resources in a fixed order, so the order app,
        // company, developer is part of the check. The actual list is bounded by tabCount, so an
        // extra or missing tab also fails.
        assertEquals(listOf(R.string.info_about_app, R.string.info_about_company, R.string.info_about_developer).map { info.getString(it) },
                (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pager = info.findViewById<ViewPager>(R.id.viewPager)
        val pages = listOf(AboutApplicationFragment::class.java, AboutKsytalFragment::class.java, AboutDeveloperFragment::class.java)
        // The page is found by fragment class rather than by index in the fragment manager,
        // because that list's order depends on which pages the pager has created. first throws if
        // no fragment of the wanted class is attached.
        fun page(i: Int): View {
            pager.currentItem = i
            settle()
            return info.supportFragmentManager.fragments.first { pages[i].isInstance(it) }.view!!
        }

        val app = page(0) as RecyclerView
        val help = app.row(1)
        // The help row starts collapsed. A click on its header must turn the expanded part from
        // GONE to VISIBLE and show the general hint.
        assertEquals(View.GONE, help.findViewById<View>(R.id.expandedView).visibility)
        help.findViewById<View>(R.id.headerView).performClick()
        assertEquals(View.VISIBLE, help.findViewById<View>(R.id.expandedView).visibility)
        assertEquals(info.getString(R.string.info_general_hint), help.findViewById<TextView>(R.id.hintTextView).text.toString())
        val sections = app.row(2)
        sections.findViewById<View>(R.id.headerView).performClick()
        // Row 2 expands to a nested list whose adapter must hold exactly 4 sections.
        assertEquals(4, sections.findViewById<RecyclerView>(R.id.infoRecyclerView).adapter.itemCount)

        val company = page(1) as RecyclerView
        assertEquals(info.getString(R.string.info_1_title), company.row(0).findViewById<TextView>(R.id.title).text.toString())

        val developer = page(2)
        for ((button, address) in listOf(R.id.write2 to "support@studio-a.example", R.id.write to "contact@studio-b.example")) {
            developer.findViewById<View>(button).performClick()
            // nextStartedActivity takes the recorded start off the list, so each loop pass sees
            // only the intent started by its own button.
            val chooser = shadowOf(info).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser carries the real email intent under EXTRA_INTENT. The message/rfc822
            // type and a one-element EXTRA_EMAIL array pin both the kind of intent and the single
            // recipient.
            val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("message/rfc822", email.type)
            assertArrayEquals(arrayOf(address), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        }

        // Leaving right after opening the last row: its delayed scroll finds no view and does nothing.
        (page(0) as RecyclerView).row(6).findViewById<View>(R.id.headerView).performClick()
        screen.pause().stop().destroy()
        // Advancing the main looper by one second after destroy runs any callbacks still posted,
        // and an exception thrown there fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
