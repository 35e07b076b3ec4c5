/*
 * A button that switches between four looks (default, waiting, success and error), each with its
 * own background, text and enabled flag. The four texts come from the StateButton XML attributes
 * when the view is inflated with attributes, or from setTitle in code. Assigning state is what
 * puts the matching text on screen.
 */
package ru.sc72.iksytal.widget

import android.content.Context
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.widget.Button

import ru.sc72.iksytal.R

class StateButton : Button {
    private var defaultText: String? = null
    private var waitText: String? = null
    private var successText: String? = null
    private var errorText: String? = null

    /**
     * Each assignment reapplies the background, text and enabled flag. Only WAIT disables the
     * button, so it cannot be pressed while waiting.
     */
    var state: ButtonState = ButtonState.DEFAULT
    set(value) {
        field = value
        when (value) {
            ButtonState.DEFAULT -> {
                setBackgroundResource(R.drawable.button_default_shape)
                text = defaultText
                isEnabled = true
            }
            ButtonState.WAIT -> {
                setBackgroundResource(R.drawable.button_default_shape)
                text = waitText
                isEnabled = false
            }
            ButtonState.SUCCESS -> {
                setBackgroundResource(R.drawable.button_success_shape)
                text = successText
                isEnabled = true
            }
            ButtonState.ERROR -> {
                setBackgroundResource(R.drawable.button_error_shape)
                text = errorText
                isEnabled = true
            }
        }
    }

    /**
     * Reads no attributes, so all four texts stay null until setTitle is called.
     */
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) { setupWithAttrs(context, attrs) }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { setupWithAttrs(context, attrs) }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) { setupWithAttrs(context, attrs) }

    /**
     * Does nothing if context or attrs is null. Otherwise it reads the four texts, recycles the
     * typed array, and sets DEFAULT so the default text shows at once.
     */
    fun setupWithAttrs(context: Context?, attrs: AttributeSet?) {
        context?.let { context ->
            attrs?.let { attrs ->
                val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StateButton)
                typedArray?.let { typedArray ->
                    this.defaultText = typedArray.getString(R.styleable.StateButton_defaultText)
                    this.waitText = typedArray.getString(R.styleable.StateButton_waitText)
                    this.successText = typedArray.getString(R.styleable.StateButton_successText)
                    this.errorText = typedArray.getString(R.styleable.StateButton_errorText)
                    typedArray.recycle()

                    state = ButtonState.DEFAULT
                } ?: throw IllegalStateException("typed array null")
            }
        }
     }

    /**
     * Only stores the texts; the button's text changes at the next state assignment, so set state
     * after calling this. A null id clears that state's text, e.g. setTitle(id) leaves waiting,
     * success and error with no text.
     */
    fun setTitle(@StringRes defTitleId: Int?,
                 @StringRes waitTitleId: Int? = null,
                 @StringRes successTitleId: Int? = null,
                 @StringRes errorTitleId: Int? = null) {
        defaultText = defTitleId?.let { context.getString(it) }
        waitText = waitTitleId?.let { context.getString(it) }
        successText = successTitleId?.let { context.getString(it) }
        errorText = errorTitleId?.let { context.getString(it) }
    }


}
