/*
 * A Toolbar whose title setters write into a child TextView with id titleTextView instead of the
 * toolbar's built-in title, so the toolbar's layout has to contain that child.
 */
package ru.sc72.iksytal.widget

import android.content.Context
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.widget.TextView

import ru.sc72.iksytal.R

class IKToolbar : Toolbar
{
	constructor(context: Context?) : super(context)

	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	// Super is not called, so the built-in title stays unset by these setters.
	override fun setTitle(resId: Int)
	{
		findViewById<TextView>(R.id.titleTextView).setText(resId)
	}

	override fun setTitle(title: CharSequence?)
	{
		findViewById<TextView>(R.id.titleTextView).text = title
	}
}
