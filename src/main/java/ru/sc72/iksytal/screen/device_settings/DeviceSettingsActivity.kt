/*
 * Shows a settings list for one Device passed in the launching intent and wires the list adapter's
 * callbacks to dialogs, scrolling and SMS sending. The Device must arrive first, since the adapter
 * and every SMS subscription are built from it. Incoming SMS replies of several command types are
 * fed to the adapter's setState. Failed sends of settings commands are reported back through
 * commandCanceled. All subscriptions are collected in compositeDisposable and disposed in
 * onDestroy.
 */
package ru.sc72.iksytal.screen.device_settings

import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_device_settings.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.screen.device_settings.commands.SettingsCommandType
import ru.sc72.iksytal.sms.sendResultObservable
import ru.sc72.iksytal.sms.smsObservable
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.utils.showAlert
import ru.sc72.iksytal.utils.showBusyAlert

class DeviceSettingsActivity : BaseActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_settings)
        setSupportActionBar(toolbar)
        
        // The safe cast gives null both when the extra is missing and when it is another type.
        val device = intent.getSerializableExtra(Keys.DEVICE) as? Device
        // With no device the activity closes and returns before the adapter or any subscription is
        // created.
        if (device == null) {
            finish()
            return
        }
        
        val manager = LinearLayoutManager(this)
        recyclerView.layoutManager = manager
        
        val adapter = DeviceSettingsAdapter(this, device)
        recyclerView.adapter = adapter
        // Focus is cleared first so an edited field loses focus before the command goes out
        // through requestPermissionAndSend.
        adapter.sendCommandClosure = { command ->
            currentFocus?.clearFocus()
            requestPermissionAndSend(device, command)
        }
        
        // A null errorTextId goes to fail() instead of to the dialog message.
        adapter.commandInvalidClosure = {
            AlertDialog.Builder(this)
                .setTitle(R.string.error_title)
                .setMessage(it.errorTextId ?: fail())
                .setPositiveButton(R.string.error_button, null).show()
        }
        
        adapter.busyClosure = {
            showBusyAlert()
        }
        
        adapter.showAlert = { titleRes, messageRes ->
            showAlert(titleRes, messageRes)
        }
        
        adapter.versionClosure = {
            showAlert(R.string.version_error_title, R.string.version_error)
        }
        
        // For example, with the last visible position 5 and index 5, the list scrolls down by
        // scrollOffset pixels; with index 4 it does not move.
        val scrollOffset = resources.getDimensionPixelOffset(R.dimen.expand_offset)
        // Scroll the list down when the item at index is at or past the last visible position
        adapter.scrollToBottomClosure = scroll@{ index, delay ->
            if (manager.findLastVisibleItemPosition() > index) {
                return@scroll
            }
            
            // Handler() binds to the looper of the thread running onCreate, so the delayed scroll
            // runs on that same thread 200 ms later.
            if (delay) Handler().postDelayed({
                recyclerView.smoothScrollBy(0, scrollOffset)
            }, 200L)
            else recyclerView.smoothScrollBy(0, scrollOffset)
        }
        
        smsObservable(device, CommandType.REQUEST_CELL_VALUE).subscribe { adapter.setState(it) }.disposeBy(compositeDisposable)
        smsObservable(device, CommandType.B_CELL_VALUE).subscribe { adapter.setState(it) }.disposeBy(compositeDisposable)
        smsObservable(device, CommandType.REQUEST_BORDER_VALUES).subscribe { adapter.setState(it) }.disposeBy(compositeDisposable)
        // One subscription covers both delete command types.
        smsObservable(device, arrayOf(CommandType.DEL_SENSORS, CommandType.DEL_BLOCKS)).subscribe { adapter.setState(it) }.disposeBy(compositeDisposable)
        smsObservable(device, CommandType.E_CELL_VALUE).subscribe { adapter.setState(it) }.disposeBy(compositeDisposable)
        
        // Only failed SETTINGS sends reach the adapter, and a failed GUARD_TEXT command is left
        // out.
        sendResultObservable()
            .filter {
                it.commandType == SmsCommandType.SETTINGS
                && it.commandIndex != SettingsCommandType.GUARD_TEXT.ordinal
                && !it.isSuccess
            }.subscribe {
                adapter.commandCanceled(it)
            }.disposeBy(compositeDisposable)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops replies and send results from reaching the adapter after the
        // activity is destroyed.
        compositeDisposable.dispose()
    }
}
