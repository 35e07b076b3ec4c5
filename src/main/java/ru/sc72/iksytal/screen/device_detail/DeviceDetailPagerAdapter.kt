/*
 * Feeds a view pager one tab per Page entry, handing each tab's fragment and title off to that
 * entry along with the shared device.
 */
package ru.sc72.iksytal.screen.device_detail

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import ru.sc72.iksytal.model.Device

class DeviceDetailPagerAdapter(val context: Context, val device: Device, fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * The array order sets both the tab order and the tab count.
     */
    private val pages = arrayOf(Page.MAIN, Page.MESSAGES, Page.HEATING, Page.MANAGE)

    override fun getItem(position: Int): Fragment = pages[position].fragment(device)

    override fun getCount() = pages.size

    override fun getPageTitle(position: Int): CharSequence = context.getString(pages[position].title())
}
