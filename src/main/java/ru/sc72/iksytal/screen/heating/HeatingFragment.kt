/*
 * Shows a device's heating modes in a list fed by a repository stream, and lets the user send a
 * mode as a command, delete it, or move it to either end of the list. onViewCreated reads the
 * device, wires the adapter callbacks and subscribes to that device's modes; each emission
 * replaces the adapter's list. Deletes and moves are written on the io scheduler and reach the
 * screen only through that stream.
 */
package ru.sc72.iksytal.screen.heating

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_heating.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.screen.add_mode.AddModeActivity
import ru.sc72.iksytal.screen.device_detail.DeviceDetailActivity
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.utils.startActivity
import ru.sc72.iksytal.utils.Keys

class HeatingFragment : Fragment() {

    /**
     * A new one is made in every onViewCreated and disposed in onDestroyView, so subscriptions
     * last only as long as the view.
     */
    var compositeDisposable: CompositeDisposable? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater?.inflate(R.layout.fragment_heating, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        compositeDisposable = CompositeDisposable()

        // Without a Device argument the host activity is finished and setup stops before anything
        // is subscribed.
        val device = arguments.getSerializable(Keys.DEVICE) as? Device ?: run {
            activity.finish()
            return
        }

        recyclerView.layoutManager = LinearLayoutManager(activity)

        val adapter = HeatingAdapter(activity).apply {
            recyclerView.adapter = this

            // Passes the clicked item and the device to the host activity, which must be a
            // BaseActivity; progress is shown before the permission request.
            commandClickHandler = {
                val activity = activity as? BaseActivity ?: fail()
                activity.showProgress()
                activity.requestPermissionAndSend(device, it)
            }

            longClickClosure = { mode, view ->
                PopupMenu(activity, view).apply {
                    inflate(R.menu.menu_action_button)
                    setOnMenuItemClickListener { menuItem ->
                        when (menuItem.itemId) {
                            R.id.action_delete -> {
                                // The mode is deleted only after the positive button is pressed;
                                // the list then refreshes through the modes subscription, not
                                // here.
                                AlertDialog.Builder(activity)
                                    .setTitle(R.string.action_button_delete_confirm_title)
                                    .setMessage(R.string.action_button_mode_delete_confirm)
                                    .setPositiveButton(R.string.dialog_accept) { _, _ ->
                                        Single.fromCallable { appRepository().delete(mode) }
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe()
                                            .disposeBy(compositeDisposable)
                                    }
                                    .setNegativeButton(R.string.dialog_cancel, null)
                                    .show()
                                true
                            }
                            R.id.action_up,
                            R.id.action_down -> {

                                // With fewer than two modes there is nothing to reorder, but the
                                // event is still reported as handled.
                                if (modes.size < 2) return@setOnMenuItemClickListener true

                                // Move the mode before the first or after the last one
                                mode.orderIndex = if(menuItem.itemId == R.id.action_up) {
                                    // With order indices 3, 5, 8 in the list, up sets 2 and down
                                    // sets 9, one past the current first or last; other modes keep
                                    // their indices.
                                    modes.first().orderIndex - 1
                                } else {
                                    modes.last().orderIndex + 1
                                }

                                Single.fromCallable { appRepository().saveMode(mode) }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe()
                                    .disposeBy(compositeDisposable)

                                true
                            }
                            else -> {
                                // Returning false leaves unknown menu items unhandled.
                                false
                            }
                        }
                    }
                }.show()
            }
        }

        fab.setOnClickListener {
            // The device comes from the host DeviceDetailActivity, not from the arguments; any
            // other host makes fail() run.
            val deviceDetailActivity = activity as? DeviceDetailActivity
            val device = deviceDetailActivity?.device ?: fail()
            activity.startActivity(AddModeActivity::class.java, device)
        }

        // Results are delivered on the main thread because the callback changes the adapter and
        // notifies it.
        compositeDisposable?.add(appRepository().modes(device.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                Log.d("Modes", "updated")
                adapter.modes = it
                // The whole list is swapped in without diffing, so every row is redrawn.
                adapter.notifyDataSetChanged()
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // This stops the modes stream and any pending delete or save started from this view.
        compositeDisposable?.dispose()
    }
}
