/*
 * Click listener shared as one object that ignores every click.
 */
package ru.sc72.iksytal.screen.device_settings

import android.view.View

internal object CorrectionNoOpClickListener : View.OnClickListener {

	override fun onClick(v: View) {}

}
