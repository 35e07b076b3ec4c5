/*
 * Feeds the info pager from a fixed array of Page values. Position indexes the array, and each
 * page supplies both its fragment and the string resource for its tab title.
 */
package ru.sc72.iksytal.screen.info

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class InfoPagerAdapter(val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val pages = arrayOf(Page.APP, Page.KSYTAL, Page.DEVELOPER)

    override fun getItem(position: Int): Fragment = pages[position].fragment()

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence = context.getString(pages[position].title())
}
