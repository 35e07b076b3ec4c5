/*
 * Edits two settings of the Device passed in the intent: automatic log clearing and the maximum
 * message count. The checkbox writes autoLogClear to the repository as soon as it changes, while
 * the count is saved only when the screen closes through the overridden finish. finish accepts
 * counts from 10 to 1000 and persists a changed limit. When auto clearing is on, it also trims the
 * stored messages to that limit, then returns the updated device as the result. An out-of-range
 * count keeps the screen open with an error.
 */
package ru.sc72.iksytal.screen.autoclear_settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.showError

class AutoClearActivity : BaseActivity() {

    /**
     * Assigned in onCreate when the extra is present; the checkbox listener and finish both change
     * this same object, and finish returns it as the activity result.
     */
    lateinit var device: Device

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_autoclear)

        val device = intent.getSerializableExtra(Keys.DEVICE) as? Device
        if (device != null) {
            this.device = device

            findViewById<CheckBox>(R.id.checkbox).isChecked = this.device.autoLogClear
            findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, checked ->
                if (checked != this.device.autoLogClear) {
                    this.device.autoLogClear = checked
                    Single
                        .fromCallable {
                            appRepository().updateDevice(this.device)
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe()
                        .disposeBy(compositeDisposable)
                }
            }

            findViewById<EditText>(R.id.countEditText).setText(this.device.logMaxCount.toString())
            // Places the cursor after the prefilled digits.
            findViewById<EditText>(R.id.countEditText).setSelection(this.device.logMaxCount.toString().length)
        } else {
            // Without a device there is no count to save, so the override below is passed by.
            super.finish()
            return
        }
    }

    override fun finish() {
        // Empty or non-numeric text gives null and is rejected like an out-of-range value: "5" and
        // "1001" both show the error, while "10" and "1000" pass.
        val count = findViewById<EditText>(R.id.countEditText).text.toString().toIntOrNull()
        if (count != null && count >= 10 && count <= 1000) {
            // An unchanged limit skips the repository work, but the result is still set and the
            // screen still closes.
            if (device.logMaxCount != count) {
                device.logMaxCount = count
                Single
                    .fromCallable {
                        appRepository().updateDevice(device)

                        // Drop the messages that exceed the new limit
                        if (device.autoLogClear) {
                            val messages = appRepository().messagesSync(device.id)
                            if (messages.size > device.logMaxCount) {
                                // takeLast removes the tail of the list in the order messagesSync
                                // returns it; with 120 messages and a limit of 100, the last 20
                                // are deleted.
                                val toDelete = messages.takeLast(messages.size - device.logMaxCount)
                                appRepository().delete(*toDelete.toTypedArray())
                            }
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .subscribe()
                    .disposeBy(compositeDisposable)
            }

            val intent = Intent()
            intent.putExtra(Keys.DEVICE, device)
            setResult(Activity.RESULT_OK, intent)
            super.finish()
        } else {
            showError(R.string.autoclear_error)
        }
    }

}
