/*
 * A FrameLayout that inflates a layout holding a horizontal RecyclerView and attaches its own
 * SheetViewAdapter to it. setSheetValues and setValueChangeClosure just forward an integer array
 * and a callback to that adapter. The adapter is also public, so callers can reach it directly.
 * All four constructors repeat the same setup, so any change to the setup has to be made in each
 * of them.
 */
package ru.sc72.iksytal.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import ru.sc72.iksytal.R

class SheetView: FrameLayout
{
	// Assigned in every constructor and never replaced, so the RecyclerView keeps the same adapter
	// for the view's lifetime.
	val adapter: SheetViewAdapter

	@Suppress("UNUSED")
	constructor(context: Context?): super(context)
	{
		// Uses the view's context set by super, not the nullable parameter.
		LayoutInflater.from(this.context).inflate(R.layout.widget_sheet, this)
		val recyclerView = findViewById<RecyclerView>(R.id.sheetRecyclerView)
		// HORIZONTAL with reverseLayout false lays the items out left to right.
		recyclerView.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
		adapter = SheetViewAdapter(this.context)
		recyclerView.adapter = adapter
	}

	@Suppress("UNUSED")
	constructor(context: Context?, attrs: AttributeSet?): super(context, attrs)
	{
		LayoutInflater.from(this.context).inflate(R.layout.widget_sheet, this)
		val recyclerView = findViewById<RecyclerView>(R.id.sheetRecyclerView)
		recyclerView.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
		adapter = SheetViewAdapter(this.context)
		recyclerView.adapter = adapter
	}

	@Suppress("UNUSED")
	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
	{
		LayoutInflater.from(this.context).inflate(R.layout.widget_sheet, this)
		val recyclerView = findViewById<RecyclerView>(R.id.sheetRecyclerView)
		recyclerView.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
		adapter = SheetViewAdapter(this.context)
		recyclerView.adapter = adapter
	}

	@Suppress("UNUSED")
	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int):
			super(context, attrs, defStyleAttr, defStyleRes)
	{
		LayoutInflater.from(this.context).inflate(R.layout.widget_sheet, this)
		val recyclerView = findViewById<RecyclerView>(R.id.sheetRecyclerView)
		recyclerView.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
		adapter = SheetViewAdapter(this.context)
		recyclerView.adapter = adapter
	}

	// Replaces the whole array, then calls notifyDataSetChanged so the RecyclerView rebinds every
	// row rather than only the changed ones.
	fun setSheetValues(values: Array<Int>)
	{
		adapter.items = values
		adapter.notifyDataSetChanged()
	}

	// Passing null clears the callback. When it fires is decided by SheetViewAdapter.
	fun setValueChangeClosure(closure: ((Array<Int>) -> Unit)?)
	{
		adapter.valueChangeClosure = closure
	}
}
