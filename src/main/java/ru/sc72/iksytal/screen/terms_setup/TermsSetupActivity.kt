/*
 * Shows a device's terms settings in a list and keeps them in step with SMS traffic. The Device
 * comes in through the intent; adapter callbacks send commands, show error alerts or show a busy
 * alert. Replies for cell 37 update the adapter and, when it reports a change, the device is
 * saved. Failed TERMS sends cancel the adapter's command. On finish the device goes back to the
 * caller.
 */
package ru.sc72.iksytal.screen.terms_setup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_terms_setup.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.sms.sendResultObservable
import ru.sc72.iksytal.sms.smsObservable
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.showAlert
import ru.sc72.iksytal.utils.showBusyAlert

class TermsSetupActivity : BaseActivity() {

    lateinit var device: Device

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_setup)
        setSupportActionBar(toolbar)

        (intent.getSerializableExtra(Keys.DEVICE) as? Device)?.let { receivedDevice ->
            device = receivedDevice
            recyclerView.layoutManager = LinearLayoutManager(this)
            val adapter = TermsSetupAdapter(this, device)
            recyclerView.adapter = adapter
            adapter.sendCommandClosure = { command ->
                requestPermissionAndSend(device, command)
            }
            adapter.showErrorClosure = { errorResId ->
                showAlert(R.string.version_error_title, errorResId)
            }
            adapter.busyClosure = { showBusyAlert() }
            smsObservable(device, CommandType.REQUEST_CELL_VALUE)
                // only responses for cell 37 concern this screen
                .filter { cellValue ->
                    cellValue.index == 37
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (adapter.setState(it)) {
                        saveDevice()
                    }
                }.disposeBy(compositeDisposable)

            // Only failed TERMS sends reach the adapter; successes and other command types are
            // dropped.
            sendResultObservable().filter { sendResult ->
                sendResult.commandType == SmsCommandType.TERMS && !sendResult.isSuccess
            }
                .subscribe { adapter.commandCanceled() }
                .disposeBy(compositeDisposable)
        } ?: run { finish() }
    }

    private fun saveDevice() {
        // updateDevice runs on the io scheduler, off the main thread; its result is ignored.
        Single.fromCallable {
            appRepository().updateDevice(device)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
            .disposeBy(compositeDisposable)
    }

    override fun finish() {
        Intent().apply {
            // The check covers the early finish from onCreate, where reading an unassigned
            // lateinit property would throw.
            if (::device.isInitialized) {
                putExtra(Keys.DEVICE, device)
            }
            setResult(Activity.RESULT_OK, this)
            // setResult comes before super.finish so that the caller receives the device.
            super.finish()
        }
    }

}
