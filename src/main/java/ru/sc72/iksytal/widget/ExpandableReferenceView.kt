/*
 * A FrameLayout that inflates a layout holding a title, an arrow image and a reference text. Each
 * tap on the whole view flips an in-memory flag, then swaps the arrow icon and shows or hides the
 * text to match. The flag starts false, so the first tap always expands. setTitle and setText only
 * take string resource ids.
 */
package ru.sc72.iksytal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import ru.sc72.iksytal.R

class ExpandableReferenceView: FrameLayout
{
	// False means collapsed; the click listener flips it before it updates the child views.
	private var isExpanded = false

	constructor(context: Context?): super(context)
	{
		inflateViewWithContext(context)
	}

	constructor(context: Context?, attrs: AttributeSet?): super(context, attrs)
	{
		inflateViewWithContext(context)
	}

	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
	{
		inflateViewWithContext(context)
	}

	@Suppress("unused")
	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs,
			defStyleAttr, defStyleRes)
	{
		inflateViewWithContext(context)
	}

	private fun inflateViewWithContext(context: Context?)
	{
		// A null context inflates nothing and installs no click listener.
		context ?: return
		LayoutInflater.from(context).inflate(R.layout.widget_expandable_reference, this)
		// The listener is on the whole frame, so a tap on the title or the arrow also toggles.
		setOnClickListener {
			isExpanded = !isExpanded

			findViewById<ImageView>(R.id.imageView).setImageResource(when(isExpanded) {
				true -> R.mipmap.arrow_collapse
				false -> R.mipmap.arrow_expand
			})
			findViewById<TextView>(R.id.referenceTextView).visibility = when(isExpanded) {
				true -> View.VISIBLE
				false -> View.GONE
			}
		}
	}

	// Takes a string resource id, not a literal string.
	fun setText(textId: Int)
	{
		findViewById<TextView>(R.id.referenceTextView).setText(textId)
	}

	fun setTitle(textId: Int)
	{
		findViewById<TextView>(R.id.titleTextView).setText(textId)
	}
}
