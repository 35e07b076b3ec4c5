/*
 * Shows three level indicator images and two SIM indicator images. Every constructor inflates the
 * layout and binds the child views. All but the single-context constructor also read the drawHints
 * attribute. start builds an RxJava chain that blinks the levels and then swaps which SIM image is
 * lit. Nothing after the first step runs until the caller subscribes. Each image change is
 * preceded by observeOn(mainThread) because delay re-emits on a background scheduler. isSim1Active
 * carries across runs, so successive start calls alternate the SIM images.
 */
package ru.sc72.iksytal.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.view.View

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import ru.sc72.iksytal.R

class IndicatorsView: FrameLayout
{
	private val lvlImageViews: Array<ImageView>
	private val sim1ImageView: ImageView
	private val sim2ImageView: ImageView

	// Starts true, which matches the SIM1-lit images that setupAttrs sets when hints are off. It
	// is flipped at the end of every start run.
	private var isSim1Active = true

	constructor(context: Context): super(context)
	{
		LayoutInflater.from(context).inflate(R.layout.widget_indicators, this)
		sim1ImageView = findViewById(R.id.sim1ImageView)
		sim2ImageView = findViewById(R.id.sim2ImageView)
		lvlImageViews = arrayOf(findViewById(R.id.lvl1ImageView),
				findViewById(R.id.lvl2ImageView), findViewById(R.id.lvl3ImageView))
	}

	constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
	{
		LayoutInflater.from(context).inflate(R.layout.widget_indicators, this)
		sim1ImageView = findViewById(R.id.sim1ImageView)
		sim2ImageView = findViewById(R.id.sim2ImageView)
		lvlImageViews = arrayOf(findViewById(R.id.lvl1ImageView),
				findViewById(R.id.lvl2ImageView), findViewById(R.id.lvl3ImageView))
		setupAttrs(context, attrs)
	}
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
	{
		LayoutInflater.from(context).inflate(R.layout.widget_indicators, this)
		sim1ImageView = findViewById(R.id.sim1ImageView)
		sim2ImageView = findViewById(R.id.sim2ImageView)
		lvlImageViews = arrayOf(findViewById(R.id.lvl1ImageView),
				findViewById(R.id.lvl2ImageView), findViewById(R.id.lvl3ImageView))
		setupAttrs(context, attrs)
	}
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int):
			super(context, attrs, defStyleAttr, defStyleRes)
	{
		LayoutInflater.from(context).inflate(R.layout.widget_indicators, this)
		sim1ImageView = findViewById(R.id.sim1ImageView)
		sim2ImageView = findViewById(R.id.sim2ImageView)
		lvlImageViews = arrayOf(findViewById(R.id.lvl1ImageView),
				findViewById(R.id.lvl2ImageView), findViewById(R.id.lvl3ImageView))
		setupAttrs(context, attrs)
	}

	private fun setupAttrs(context: Context, attrs: AttributeSet?)
	{
		// With no attributes, the hints visibility and images stay as the layout defines them.
		attrs ?: return
		// The TypedArray must be released with recycle once the attribute is read.
		val t = context.obtainStyledAttributes(attrs, R.styleable.IndicatorsView)
				?: throw IllegalStateException("typed array null")
		val isDrawHints = t.getBoolean(R.styleable.IndicatorsView_drawHints, false)
		findViewById<View>(R.id.hintsView).visibility = when(isDrawHints) {
			true -> View.VISIBLE
			false -> View.GONE
		}
		// With hints hidden, the indicators are reset to SIM1 lit and SIM2 and all levels off.
		if (!isDrawHints) {
			sim2ImageView.setImageResource(R.mipmap.indicator_off)
			sim1ImageView.setImageResource(R.mipmap.indicator_sim1)
			lvlImageViews.forEach { it.setImageResource(R.mipmap.indicator_off) }
		}
		t.recycle()
	}

	// Returns one Unit emitted after the full animation. Example: count = 2 and indicatorIndex = 1
	// give a 1 s wait, then two cycles (all off, 0.5 s, only index 1 lit, 0.5 s), then all off,
	// 0.5 s, all lit, 1 s, and finally the SIM swap, about 4.5 s in total. An indicatorIndex
	// outside 0..2 lights no level during the cycles. A count of 0 skips straight to the closing
	// steps.
	fun start(indicatorIndex: Int, count: Int): Observable<Unit>
	{
		var result = Observable.just(Unit).delay(1, TimeUnit.SECONDS)

		// Runs when start is called, not on subscription, so start has to be called on the main
		// thread.
		lvlImageViews.forEach { it.setImageResource(R.mipmap.indicator_lvl) }

		for (i in 0 until count) {
			// delay moves emissions off the main thread, so every image update needs this switch
			// back first.
			result = result.observeOn(AndroidSchedulers.mainThread())
					.doOnNext { lvlImageViews.forEach { it.setImageResource(R.mipmap.indicator_off) } }
					.delay(500, TimeUnit.MILLISECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.doOnNext {
						// The bound 3 matches the three entries in lvlImageViews.
						for (j in 0 until 3) {
							// when(true) picks the first branch whose condition is true, so only
							// the indicatorIndex entry gets indicator_lvl.
							lvlImageViews[j].setImageResource(when(true) {
								j == indicatorIndex -> R.mipmap.indicator_lvl
								else -> R.mipmap.indicator_off
							})
						}
					}.delay(500, TimeUnit.MILLISECONDS)
		}
		result = result.observeOn(AndroidSchedulers.mainThread())
				.doOnNext { lvlImageViews.forEach { it.setImageResource(R.mipmap.indicator_off) } }
				.delay(500, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext { lvlImageViews.forEach { it.setImageResource(R.mipmap.indicator_lvl) } }
				.delay(1, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext {
					// Lights whichever SIM image was off and turns off the other one.
					when(isSim1Active) {
						true -> {
							sim2ImageView.setImageResource(R.mipmap.indicator_sim2)
							sim1ImageView.setImageResource(R.mipmap.indicator_off)
						}
						false -> {
							sim2ImageView.setImageResource(R.mipmap.indicator_off)
							sim1ImageView.setImageResource(R.mipmap.indicator_sim1)
						}
					}
					isSim1Active = !isSim1Active
					lvlImageViews.forEach { it.setImageResource(R.mipmap.indicator_off) }
				}
		return result
	}
}
