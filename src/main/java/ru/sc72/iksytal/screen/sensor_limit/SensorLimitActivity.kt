/*
 * Lets the user set a high or low temperature limit, optionally for a chosen sensor, sends it to
 * the device as an SMS command and then checks the device's reply against what was sent. The
 * commandState setter drives the button look and a blocking overlay. Any edit of the inputs resets
 * it to DEFAULT, a click sets WAIT, and a failed send goes back to DEFAULT. While in WAIT, a
 * matching reply moves it to SUCCESS or ERROR in handleResponse. All subscriptions are disposed
 * through compositeDisposable.
 */
package ru.sc72.iksytal.screen.sensor_limit

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import kotlinx.android.synthetic.main.activity_sensor_limit.*
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.Response
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.sms.sendResultObservable
import ru.sc72.iksytal.sms.smsObservable
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.utils.showBusyAlert
import ru.sc72.iksytal.utils.showError
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.widget.ButtonState
import java.util.regex.Pattern

class SensorLimitActivity : BaseActivity() {

    /**
     * WAIT shows the overlay, which swallows taps with a busy alert. Every other state hides it.
     */
    var commandState: ButtonState = ButtonState.DEFAULT
        set(value) {
            field = value

            limitButton.state = field

            if (field == ButtonState.WAIT) {
                overlayView.visibility = View.VISIBLE
            } else {
                overlayView.visibility = View.GONE
            }
        }

    /**
     * Kept after each click so handleResponse can compare the reply with the last command sent. It
     * is never cleared, only replaced.
     */
    var sendCommand: SensorLimitsCommand? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sensor_limit)
        setSupportActionBar(toolbar)

        // Without a Device extra the screen closes at once, because the command text, the reply
        // subscription and the sensor chooser all need it.
        val device = intent.getSerializableExtra(Keys.DEVICE) as? Device
        if (device == null) {
            finish()
            return
        }

        overlayView.setOnClickListener {
            showBusyAlert()
        }

        limitTypeSpinner.adapter = ArrayAdapter<String>(this, R.layout.item_spinner
                , resources.getStringArray(R.array.sensor_limit_type_items)).apply {
            setDropDownViewResource(R.layout.item_spinner_drop_down)
        }

        // Firmware below 315.0 hides the sensor chooser, and the click handler then sends no
        // index.
        if (device.version >= 315.0) {
            // Firmware below 315.2 supports 6 sensors, newer ones support 9
            val limitTempSpinnerItems = when {
                device.version < 315.2 -> (1..6).map { "$it" }
                else -> (1..9).map { "$it" }
            }.toTypedArray()

            limitTempSpinner.adapter = ArrayAdapter<String>(this, R.layout.item_spinner, limitTempSpinnerItems).apply {
                setDropDownViewResource(R.layout.item_spinner_drop_down)
            }

            limitNumLayout.visibility = View.VISIBLE
        } else {
            limitNumLayout.visibility = View.GONE
        }

        limitTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Since handleResponse acts only in WAIT, a reply that arrives after any input
                // change is ignored.
                commandState = ButtonState.DEFAULT
            }
        }

        limitTempSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                commandState = ButtonState.DEFAULT
            }
        }

        limitTempEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                commandState = ButtonState.DEFAULT
            }
        })

        // Device replies with temperature limit values go to handleResponse.
        smsObservable(device, CommandType.TEMP_LIMIT_VALUES)
                .subscribe { handleResponse(it) }
                .disposeBy(compositeDisposable)

        // Only failed sends of this command reset the button. A successful send stays in WAIT
        // until a reply arrives.
        sendResultObservable()
                .filter { it.commandType == SmsCommandType.SENSOR_LIMITS && !it.isSuccess }
                .subscribe { commandState = ButtonState.DEFAULT }
                .disposeBy(compositeDisposable)

        limitButton.setOnClickListener {

            currentFocus?.clearFocus()

            val tempText = limitTempEditText.text.toString()
            val temp = tempText.toIntOrNull() ?: run {
                showError(getString(R.string.sensor_limit_error_temp))
                return@setOnClickListener
            }

            // The bounds are inclusive. "130" parses but is rejected here, and "abc" already fails
            // the parse above.
            if (temp !in -55..125) {
                showError(getString(R.string.sensor_limit_error_temp))
                return@setOnClickListener
            }

            // Position 0 of the type spinner means the H limit, and any other position means L.
            val isHValue = limitTypeSpinner.selectedItemPosition == 0
            val index = when {
                // The position is zero-based, and the command adds one when building the SMS text.
                device.version >= 315.0 -> limitTempSpinner.selectedItemPosition
                else -> null
            }

            sendCommand = SensorLimitsCommand(index, temp, isHValue)
            commandState = ButtonState.WAIT
            requestPermissionAndSend(device, sendCommand ?: fail())
        }
    }

    fun handleResponse(response: Response) {
        // Replies outside WAIT are ignored, so a reply that arrives unasked cannot change the
        // button.
        if (commandState != ButtonState.WAIT) return

        val cmd = sendCommand ?: return

        // The values need a sign and one to three digits (up to 125). For example "Temp.H1=-06"
        // gives index "1" and value -6.
        val pattern = "^[\\s\\S]*Temp\\.H(\\d*)=([+-]\\d{1,3})[\\s\\S]*Temp\\.L(\\d*)=([+-]\\d{1,3})[\\s\\S]*$"

        val matcher = Pattern.compile(pattern).matcher(response.content)
        // A reply lacking both H and L entries leaves the state at WAIT.
        if (matcher.matches()) {
            // An H with no digits, as in "Temp.H=+10", yields index 0.
            val currH = matcher.group(1).toIntOrNull() ?: 0
            val valH = matcher.group(2).toIntOrNull()
            val currL = matcher.group(3).toIntOrNull() ?: 0
            val valL = matcher.group(4).toIntOrNull()

            // With no index the expected reply index is 0, which matches an entry written without
            // a sensor number.
            val index = cmd.index ?: -1
            val resultIndex: Int
            val resultValue: Int?

            if (cmd.isHValue) {
                resultIndex = currH
                resultValue = valH
            } else {
                resultIndex = currL
                resultValue = valL
            }

            // For example, sending sensor position 0, value -6, type H expects "Temp.H1=-06":
            // currH 1 equals 0 + 1 and valH -6 equals the value, so the result is SUCCESS.
            if (resultIndex != index + 1 || cmd.value != resultValue) {
                commandState = ButtonState.ERROR
                return
            }

            commandState = ButtonState.SUCCESS
        }
    }
}
