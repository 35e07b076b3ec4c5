/*
 * Screen for editing a device's password, which needs a Device extra. It wires the adapter's
 * callbacks for sending, errors and busy alerts. It also feeds the adapter two streams: incoming
 * SMS for this device with index 32, and failed EDIT_PASSWORD send results. Both subscriptions go
 * into compositeDisposable. The screen closes and returns the device only while its password is
 * valid.
 */
package ru.sc72.iksytal.screen.password_edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.InputMethodManager
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.sms.sendResultObservable
import ru.sc72.iksytal.sms.smsObservable
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.utils.showBusyAlert
import ru.sc72.iksytal.utils.showError

class PasswordEditActivity : BaseActivity() {
    /**
     * Assigned in onCreate and read in finish, so it must be set before finish runs.
     */
    lateinit var device: Device

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_password_edit)

        // A missing or wrongly typed extra goes to fail() rather than finishing quietly as the
        // notification screen does.
        device = intent.getSerializableExtra(DEVICE_EXTRA) as? Device ?: fail()

        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)

        val adapter = PasswordEditAdapter(this, device)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The keyboard is hidden before sending. When nothing has focus, a null token is passed.
        adapter.sendCommandClosure = {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
            requestPermissionAndSend(device, it)
        }

        adapter.showError = {
            showError(it)
        }

        adapter.busyClosure = {
            showBusyAlert()
        }

        // Only responses with index 32 reach the adapter. observeOn makes handleResponse run on
        // the main thread.
        smsObservable(device, CommandType.REQUEST_CELL_VALUE)
            .filter { it.index == 32 }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                adapter.handleResponse(it)
            }
            .disposeBy(compositeDisposable)

        // Only failed EDIT_PASSWORD sends pass the filter. There is no observeOn here, so
        // commandCanceled runs on whatever thread emits the send results.
        sendResultObservable()
            .filter { it.commandType == SmsCommandType.EDIT_PASSWORD && !it.isSuccess }
            .subscribe {
                adapter.commandCanceled(it)
            }
            .disposeBy(compositeDisposable)
    }

    /**
     * Overriding finish routes every finish() call, including the default Back handling, through
     * this password check.
     */
    override fun finish() {
        val password = device.password

        if (device.isValidPassword(password)) {
            val intent = Intent().apply {
                putExtra(DEVICE_EXTRA, device)
            }
            // The caller gets RESULT_OK with the device under DEVICE_EXTRA.
            setResult(Activity.RESULT_OK, intent)
            super.finish()
        } else {
            // super.finish() is not called, so the screen stays open until the password is valid.
            showError(Throwable(getString(R.string.password_setup_invalid_error)))
        }
    }

    companion object {
        val DEVICE_EXTRA = "device_extra"
    }
}
