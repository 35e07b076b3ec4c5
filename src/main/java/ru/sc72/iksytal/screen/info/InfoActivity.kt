/*
 * Hosts the info screen. The pager gets an InfoPagerAdapter with one fragment per Page, and the
 * tab layout takes its tabs and titles from that pager.
 */
package ru.sc72.iksytal.screen.info

import android.os.Bundle
import kotlinx.android.synthetic.main.activity_info.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.screen.BaseActivity

class InfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        val adapter = InfoPagerAdapter(this, supportFragmentManager)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
    }
}
