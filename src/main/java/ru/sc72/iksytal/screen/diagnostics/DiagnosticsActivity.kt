/*
 * Shows a device's diagnostics as a list. It takes the Device from the intent and wires the
 * adapter's closures to sending commands, clearing stored SIM values and scrolling expanded rows
 * into view. It then feeds the adapter from three sources: incoming SMS values, failed diagnostics
 * send results and SIM values from the repository. Every subscription is added to
 * compositeDisposable.
 */
package ru.sc72.iksytal.screen.diagnostics

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.util.Log
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_list.*
import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommandType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.screen.diagnostics.commands.ChartData
import ru.sc72.iksytal.sms.sendResultObservable
import ru.sc72.iksytal.sms.smsObservable
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.showAlert

class DiagnosticsActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        // If the Device extra is missing or of another type, the screen finishes before any view
        // is set up.
        val device = intent.getSerializableExtra(Keys.DEVICE) as? Device ?: return finish()
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        val adapter = DiagnosticsAdapter(this, device)
        recyclerView.adapter = adapter

        // The closure passes each command to requestPermissionAndSend and always reports true back
        // to the adapter.
        adapter.sendCommandClosure = { requestPermissionAndSend(device, it); true }
        adapter.versionErrorClosure = {
            showAlert(R.string.version_error_title, R.string.version_error)
        }

        adapter.statLongClickClosure = {
            val menu = PopupMenu(this, it)
            menu.inflate(R.menu.menu_stat)
            menu.setOnMenuItemClickListener {
                // Only the clear item is handled here; any other item returns false, so the menu
                // treats it as unhandled.
                if (it.itemId != R.id.action_clear) return@setOnMenuItemClickListener false
                // Deletion runs on the io scheduler, and its subscription lives in
                // compositeDisposable alongside the others.
                Single.fromCallable { appRepository().deleteSimValues(device) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
                    .disposeBy(compositeDisposable)
                true
            }
            menu.show()
        }

        val offset = resources.getDimensionPixelOffset(R.dimen.expand_offset)
        // Scroll down only when the expanded item reaches the bottom of the visible area
        adapter.scrollToBottomClosure = scroll@{ position, isLastItem ->
            val last = layoutManager.findLastVisibleItemPosition()
            // Returns early when a row below the expanded one is already on screen. For example,
            // with last visible 7, position 5 returns, while position 7 goes on to scroll by
            // offset.
            if (last > position) return@scroll
            if (isLastItem) {
                // The last row is scrolled after a 200 ms delay, giving it time to grow first; any
                // other row is scrolled at once.
                Handler().postDelayed({ recyclerView.smoothScrollBy(0, offset) }, 200)
            } else recyclerView.smoothScrollBy(0, offset)
        }

        // Of the cell values, only those with index 0x100 reach the adapter.
        smsObservable(device, CommandType.E_CELL_VALUE)
            .filter { it.index == 0x100 }
            .subscribe { adapter.setState(it) }.disposeBy(compositeDisposable)

        smsObservable(device, CommandType.VOLTAGE)
            .subscribe { adapter.setState(it) }.disposeBy(compositeDisposable)

        // Only unsuccessful sends of diagnostics commands reach adapter.commandCanceled.
        sendResultObservable()
            .filter { it.commandType == SmsCommandType.DIAGNOSTICS && !it.isSuccess }
            .subscribe { adapter.commandCanceled(it) }.disposeBy(compositeDisposable)

        // Each emission of stored SIM values replaces chartData and redraws only row 0.
        appRepository().simValues(device)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                Log.d("values", it.joinToString())
                adapter.chartData = ChartData(it)
                adapter.notifyItemChanged(0)
            }.disposeBy(compositeDisposable)
    }
}
