/*
 * Lists the info pages and maps each one to its tab title resource and a newly created fragment;
 * the exhaustive when means any added value needs both mappings.
 */
package ru.sc72.iksytal.screen.info

import android.support.v4.app.Fragment

import ru.sc72.iksytal.R

enum class Page {
    APP, KSYTAL, DEVELOPER;

    fun title(): Int = when (this) {
        APP -> R.string.info_about_app
        KSYTAL -> R.string.info_about_company
        DEVELOPER -> R.string.info_about_developer
    }

    fun fragment(): Fragment = when (this) {
        APP -> AboutApplicationFragment()
        KSYTAL -> AboutKsytalFragment()
        DEVELOPER -> AboutDeveloperFragment()
    }
}
