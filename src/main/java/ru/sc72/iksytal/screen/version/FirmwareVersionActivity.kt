/*
 * Shows a device's firmware details in a list and keeps that list in step with SMS traffic.
 * Replies with cell index 288 or 66 update the adapter, and failed VERSION sends mark the command
 * canceled. The adapter's callbacks send commands, show a busy alert and fetch the latest
 * published version over HTTP on an IO thread, refreshing row 3. Every subscription is added to
 * compositeDisposable through disposeBy. On finish the caller receives the device's model and
 * version.
 */
package ru.sc72.iksytal.screen.version

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.android.synthetic.main.activity_firmware_version.*
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.sms.sendResultObservable
import ru.sc72.iksytal.sms.smsObservable
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.utils.serverUrl
import ru.sc72.iksytal.utils.showBusyAlert
import ru.sc72.iksytal.utils.showError
import ru.sc72.iksytal.widget.ButtonState

class FirmwareVersionActivity : BaseActivity() {

    companion object {
        val EXTRA_DEVICE = "device"
        val RESULT_EXTRA_MODEL = "model"
        val RESULT_EXTRA_VERSION = "version"
    }

    lateinit var adapter: FirmwareVersionAdapter
    lateinit var device: Device


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firmware_version)
        // The screen cannot run without a Device extra; a missing or non-Device value goes to
        // fail().
        device = (intent.getSerializableExtra(EXTRA_DEVICE) as? Device) ?: fail()
        recyclerView?.layoutManager = LinearLayoutManager(this)
        adapter = FirmwareVersionAdapter(this, device)
        recyclerView.adapter = adapter

        // Only replies for cell index 288 or 66 reach the adapter; every matching reply redraws
        // the whole list.
        smsObservable(device, CommandType.E_CELL_VALUE)
                .filter { it.index == 288 || it.index == 66 }
                .subscribe { response ->
                    adapter.setState(response)
                    adapter.notifyDataSetChanged()
                }.disposeBy(compositeDisposable)

        // Only failed VERSION sends reach the adapter; successful sends and other command types
        // are ignored.
        sendResultObservable()
                .filter { it.commandType == SmsCommandType.VERSION && !it.isSuccess }
                .subscribe {
                    adapter.commandCanceled(it)
                }.disposeBy(compositeDisposable)

        // Returns true once the command is handed to requestPermissionAndSend, and false after
        // showing an error when the active SIM is not valid.
        adapter.sendCommandClosure = {
            if (device.isActiveSimValid()) {
                requestPermissionAndSend(device, it)
                true
            } else {
                showError(R.string.password_setup_active_phone_error)
                false
            }
        }
        adapter.busyClosure = { showBusyAlert() }
        adapter.requestLastVersionClosure = {
            // Downloads the latest published firmware version number
            Single.fromCallable {
                URL(serverUrl("http://firmware.example/files/app/gsm-new-fw.txt")).openConnection().let {
                    val connection = it as HttpURLConnection
                    try {
                        val body = connection.inputStream
                        val reader = InputStreamReader(body)
                        val text = reader.readText()
                        reader.close()
                        // Keep only digits and dots so the text parses as a number
                        val cleanText = text.filter { it.isDigit() || it == '.' }
                        // For example, "v1.23\n" becomes "1.23" and parses to 1.23, while "1.2.3"
                        // or text with no digits throws NumberFormatException and takes the error
                        // branch.
                        cleanText.toDouble()
                    } finally {
                        // Runs even when reading or parsing throws, so the connection is released
                        // on both paths.
                        connection.disconnect()
                    }
                }
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        adapter.lastVersion = it
                        adapter.lastVersionRequestState = ButtonState.SUCCESS
                        // Only position 3 is redrawn.
                        adapter.notifyItemChanged(3)
                    }, {
                        it.printStackTrace()
                        // Network and parse failures both end up here.
                        adapter.lastVersionRequestState = ButtonState.ERROR
                        adapter.notifyItemChanged(3)
                    })
                    .disposeBy(compositeDisposable)

        }
    }


    override fun finish() {
        // The result is always RESULT_OK, whichever way the screen is closed.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(RESULT_EXTRA_MODEL, device.model)
            putExtra(RESULT_EXTRA_VERSION, device.version)
        })
        super.finish()
    }

}
