/*
 * Builds a form for adding a Mode to the Device passed in the intent, then saves it. onCreate
 * works out the selectable relay indexes from the device version and terms. It uses them to decide
 * whether an overlay covers the relay spinner with an explanation, and fills the spinner with
 * 1-based labels. On the button press the form values are copied into a new Mode and checked by
 * isValid. A valid mode is written through appRepository on the io scheduler, ordered before the
 * device's existing modes, and the screen closes. The nums array is shared by the spinner labels
 * and the button handler, so spinner position i maps to nums[i].
 */
package ru.sc72.iksytal.screen.add_mode

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.model.ValidationResult
import ru.sc72.iksytal.model.errorValidationResult
import ru.sc72.iksytal.model.successValidationResult
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.utils.showAlert
import ru.sc72.iksytal.utils.showError
import ru.sc72.iksytal.widget.ExpandableReferenceView

class AddModeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_mode)

        findViewById<ExpandableReferenceView>(R.id.referenceView).setText(R.string.ref_add_mode)

        // Without a Device extra there is nothing to attach the mode to, so the screen closes
        // before any view is wired.
        val device = intent.getSerializableExtra(Keys.DEVICE) as? Device
        if (device == null) {
            finish()
            return
        }

        // Selectable relay indexes; 3 stands for all three relays together
        val nums = if (device.version < 315.0) {
            arrayOf(1)
        } else {
            val n = ArrayList<Int>()
            for (i in 0..2) {
                // A relay index is offered only when its terms entry is positive; for terms of [5,
                // 0, 2] nums becomes [0, 2].
                if (device.terms[i] > 0) {
                    n.add(i)
                }
            }
            // The combined entry 3 is appended only when all three relays qualify, so a device
            // with two usable relays gets no "1, 2, 3" choice.
            if (n.size == 3) {
                n.add(3)
            }
            n.toTypedArray()
        }

        // The overlay blocks the spinner and explains why when there is nothing to choose: a
        // version below 315.0, no usable relay, or a single one. With two or more choices it is
        // hidden.
        if (device.version < 315.0) {
            findViewById<FrameLayout>(R.id.overlayView).setOnClickListener {
                showAlert(R.string.add_mode_num_alert_title, R.string.add_mode_num_version)
            }
        } else if (nums.isEmpty()) {
            findViewById<FrameLayout>(R.id.overlayView).setOnClickListener {
                showAlert(R.string.add_mode_num_alert_title, R.string.add_mode_num_empty)
            }
        } else if (nums.size == 1) {
            findViewById<FrameLayout>(R.id.overlayView).setOnClickListener {
                showAlert(R.string.add_mode_num_alert_title, R.string.add_mode_num_only)
            }
        } else {
            findViewById<FrameLayout>(R.id.overlayView).visibility = View.GONE
        }
        // The separate-check row uses its own 314.0 cutoff, independent of the 315.0 cutoff used
        // for relays.
        findViewById<LinearLayout>(R.id.separateCheckView).visibility = if (device.version >= 314.0) View.VISIBLE else View.GONE

        val spinner = findViewById<Spinner>(R.id.numSpinner)
        val list = ArrayList<String>(nums.size)
        for (i in nums) {
            // Labels are 1-based: index 0 shows "1", index 2 shows "3", and 3 shows "1, 2, 3".
            list.add(if (i == 3) "1, 2, 3" else "${i + 1}")
        }
        val adapter = ArrayAdapter(this, R.layout.item_spinner, list)
        adapter.setDropDownViewResource(R.layout.item_spinner_drop_down)
        spinner.adapter = adapter

        // Checking the box reveals the second temperature field and switches the first hint from
        // the all-day text to the daytime text; isValid reads temp2 only when this box is checked.
        findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, checked ->
            findViewById<EditText>(R.id.input2EditText).visibility = if (checked) View.VISIBLE else View.GONE
            findViewById<EditText>(R.id.input1EditText).setHint(if (checked) R.string.add_mode_hint_temp_day else R.string.add_mode_hint_temp_all)
        }

        findViewById<Button>(R.id.button).setOnClickListener {
            val mode = Mode()
            mode.name = findViewById<EditText>(R.id.nameEditText).text.toString()
            // selectedItemPosition is -1 when the spinner has no items, so num is not assigned
            // here and isValid can report the missing relay.
            if (findViewById<Spinner>(R.id.numSpinner).selectedItemPosition > -1) {
                mode.num = nums[findViewById<Spinner>(R.id.numSpinner).selectedItemPosition]
            }
            mode.temp1 = findViewById<EditText>(R.id.input1EditText).text.toString()
            mode.temp2 = findViewById<EditText>(R.id.input2EditText).text.toString()
            mode.separateCheck = findViewById<CheckBox>(R.id.checkbox).isChecked

            val validation = isValid(mode)
            if (validation.isValid) {
                mode.deviceId = device.id
                Single
                    .fromCallable {
                        // The order index is one below the device's current minimum, e.g. a
                        // minimum of 0 gives -1, so the new mode sorts before every existing one
                        // in ascending order; finish then runs on the main thread once the save
                        // returns.
                        mode.orderIndex = appRepository().modeMinOrderIndex(device.id) - 1
                        appRepository().saveMode(mode)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ ->
                        finish()
                    }
            } else {
                showError(getString(validation.errorTextId ?: fail()))
            }
        }
    }

    /**
     * Checks fields in a fixed order and returns the first failure: empty name, missing relay,
     * temp1, then temp2 only when separateCheck is set. Temperatures must parse as integers within
     * -55..125 inclusive, so "126" fails the range, "12.5" fails parsing and "-55" passes.
     */
    fun isValid(mode: Mode): ValidationResult {
        if (mode.name.isEmpty()) {
            return errorValidationResult(R.string.add_mode_error_name)
        }

        if (mode.num == null) {
            return errorValidationResult(R.string.add_mode_error_num)
        }

        val temp1 = mode.temp1.toIntOrNull()
        if (temp1 == null) {
            return errorValidationResult(R.string.add_mode_error_temp)
        } else if (temp1 > 125 || temp1 < -55) {
            return errorValidationResult(R.string.add_mode_error_temp_range)
        }

        if (mode.separateCheck) {
            val temp2 = mode.temp2.toIntOrNull()
            if (temp2 == null) {
                return errorValidationResult(R.string.add_mode_error_temp)
            } else if (temp2 > 125 || temp2 < -55) {
                return errorValidationResult(R.string.add_mode_error_temp_range)
            }
        }

        return successValidationResult()
    }

}
