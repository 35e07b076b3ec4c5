/*
 * Screen for creating or editing one term replacement rule for a device. It reads the device and
 * an optional existing rule from the launching intent. Two text watchers keep the rule object in
 * step with the two input fields. On confirm it checks that both fields are filled and that the
 * key passes the rule's own number check, then saves the rule off the main thread and closes.
 */
package ru.sc72.iksytal.screen.messages_transform_term

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.showError

class AddTermReplaceActivity : BaseActivity() {
    /**
     * Shared by the watchers and the confirm handler; it is assigned in onCreate before any
     * listener is attached, so the handlers never see it uninitialized.
     */
    lateinit var replace: Replace

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_term_replace)

        // Without a device there is nothing to attach the rule to, so the screen closes at once
        // and skips all setup below.
        val device = intent.getSerializableExtra(Keys.DEVICE) as? Device
        if (device == null) {
            finish()
            return
        }

        if (intent.hasExtra("replace")) {
            replace = intent.getSerializableExtra("replace") as Replace
            // Prefill runs before the watchers are added, so these setText calls don't fire them,
            // and the rule already holds these values. The name field maps to value and the number
            // field to key.
            findViewById<EditText>(R.id.inputNameEditText).setText(replace.value)
            findViewById<EditText>(R.id.inputNumberEditText).setText(replace.key)
        } else {
            replace = Replace()
        }

        // Set for both new and edited rules, so an edited rule ends up tied to the device passed
        // in this intent.
        replace.deviceId = device.id

        findViewById<EditText>(R.id.inputNameEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change rewrites the whole value, so the rule mirrors the current field
                // text.
                replace.value = s.toString()
            }
        })

        findViewById<EditText>(R.id.inputNumberEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                replace.key = s.toString()
            }
        })

        findViewById<Button>(R.id.confirm).setOnClickListener {
            // Checks run in order and stop at the first failure, so one tap shows one error: empty
            // value first, then empty key, then a key rejected by isNumberValid.
            if (replace.value.isEmpty()) {
                showError(resources.getString(R.string.add_term_replace_name_error))
                return@setOnClickListener
            }

            if (replace.key.isEmpty()) {
                showError(resources.getString(R.string.add_term_replace_number_error))
                return@setOnClickListener
            }

            if (!replace.isNumberValid(replace.key)) {
                showError(resources.getString(R.string.add_term_replace_number_format_error))
                return@setOnClickListener
            }

            // The save runs on the IO scheduler, and finish is called on the main thread once it
            // returns; the subscription is tied to compositeDisposable.
            Single.fromCallable {
                appRepository().saveReplace(replace)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { _ ->
                finish()
            }.disposeBy(compositeDisposable)
        }
    }
}
