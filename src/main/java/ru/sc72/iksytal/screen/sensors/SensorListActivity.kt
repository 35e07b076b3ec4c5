/*
 * Shows the sensor list for a device received as a serializable intent extra, and connects the
 * list adapter to SMS sending. When the adapter asks to send a command, an overlay is made visible
 * and the command goes to requestPermissionAndSend. A later matching SMS response, or a failed
 * send result, is passed to the adapter and hides the overlay again. Both subscriptions are added
 * to compositeDisposable so they are disposed together with it.
 */
package ru.sc72.iksytal.screen.sensors

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import kotlinx.android.synthetic.main.activity_list.*
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.sms.sendResultObservable
import ru.sc72.iksytal.sms.smsObservable
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.showBusyAlert
import ru.sc72.iksytal.widget.IKToolbar

class SensorListActivity: BaseActivity() {

    /**
     * Set after the first warning is shown, so later single-item selections in this activity
     * instance open no further dialogs.
     */
    private var isSingleItemAlertShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setSupportActionBar(findViewById(R.id.toolbar) as IKToolbar)

        val device = intent.getSerializableExtra(Keys.DEVICE) as? Device
        if (device == null) {
            // this activity needs a device param
            // if it is called without it, close the activity
            finish()
            return
        }

        // While a command is pending the overlay is visible, and taps on it show the busy alert
        // instead of doing anything else.
        overlayView.setOnClickListener {
            showBusyAlert()
        }

        val context = this
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        val adapter = SensorListAdapter(context, device)
        recyclerView.adapter = adapter

        // Returning true tells the adapter the command was handed off, so it switches the tapped
        // button to WAIT; the overlay stays visible until a response or a failed send result hides
        // it.
        adapter.sendCommandClosure = {
            overlayView.visibility = View.VISIBLE
            requestPermissionAndSend(device, it)
            true
        }

        adapter.singleItemSelectedClosure = {
            if (!isSingleItemAlertShown) {
                AlertDialog.Builder(this)
                    .setTitle(R.string.sensors_warning_title)
                    .setMessage(R.string.sensors_warning_one)
                    .setPositiveButton(R.string.dialog_accept, null)
                    .show()

                isSingleItemAlertShown = true
            }
        }

        // subscribe to sensor responses
        smsObservable(device, CommandType.REQUEST_CELL_VALUE)
            .filter { it.index == 38}
            .subscribe {
                // Only responses with index 38 get here; the adapter's own WAIT states decide
                // whether the response is treated as a reply to a request or to a send.
                adapter.setState(it)
                overlayView.visibility = View.GONE
            }
            .disposeBy(compositeDisposable)

        // A failed SENSORS send resets both adapter buttons to DEFAULT and hides the overlay, so
        // the list can be used again.
        sendResultObservable()
            .filter { it.commandType == SmsCommandType.SENSORS && !it.isSuccess }
            .subscribe {
                adapter.commandCanceled(it)
                overlayView.visibility = View.GONE
            }
            .disposeBy(compositeDisposable)

    }
}
