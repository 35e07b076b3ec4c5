/*
 * Screen for creating a new random replace or editing an existing one for a single device, with a
 * key field and a value field. The device must arrive in the intent, and an existing replace may
 * arrive under the "replace" extra. Text watchers copy each edit straight into the shared replace
 * object. The confirm button checks both fields, then saves the replace on an IO thread and closes
 * the screen once the save completes.
 */
package ru.sc72.iksytal.screen.messages_transform_replace

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_random_replace.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.showError

class AddRandomReplaceActivity : BaseActivity() {
    lateinit var replace: Replace

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_random_replace)

        // Without a device there is nothing to attach the replace to, so the screen closes at
        // once.
        val device = intent.getSerializableExtra(Keys.DEVICE) as? Device
        if (device == null) {
            finish()
            return
        }

        // An existing replace is edited, otherwise a new random replace is created
        if (intent.hasExtra("replace")) {
            replace = intent.getSerializableExtra("replace") as Replace
            // The fields are filled before the watchers are attached, so these calls do not go
            // through the watchers; the replace already holds these values.
            inputKeyEditText.setText(replace.key)
            inputValueEditText.setText(replace.value)
        } else {
            replace = Replace()
            replace.type = ReplaceType.RANDOM
        }

        // Runs for both new and edited replaces, so an edited replace is always tied to the device
        // passed in.
        replace.deviceId = device.id

        inputKeyEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Copies every keystroke into replace, so at confirm time replace already holds the
            // current text.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                replace.key = p0.toString()
            }
        })

        inputValueEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                replace.value = p0.toString()
            }
        })

        confirm.setOnClickListener {
            // The key is checked first, so if both fields are empty only the key hint is shown.
            when {
                replace.key.isEmpty() -> {
                    showError(resources.getString(R.string.add_random_replace_what_replace_hint))
                    return@setOnClickListener
                }

                replace.value.isEmpty() -> {
                    showError(resources.getString(R.string.add_random_replace_on_what_replace_hint))
                    return@setOnClickListener
                }
            }

            // The save runs off the main thread, and finish runs on the main thread only after
            // saveReplace returns; the subscription is held in compositeDisposable.
            Single.fromCallable { appRepository().saveReplace(replace) }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({ _ ->
                        finish()
                    }).disposeBy(compositeDisposable)
        }
    }
}
