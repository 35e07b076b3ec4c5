/*
 * Shows the commands saved for one device as a list and lets the user run, reorder, delete or add
 * them. onViewCreated reads the Device from the fragment arguments, sets up a CommandsAdapter, and
 * subscribes to the repository's command stream for that device, replacing the list each time it
 * emits. Taps go to the host BaseActivity to send a command or place a call. Long presses open a
 * popup menu whose repository writes run on the io scheduler. All subscriptions share one
 * CompositeDisposable, which onDestroyView disposes.
 */
package ru.sc72.iksytal.screen.manage

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.screen.add_command.AddCommandActivity
import ru.sc72.iksytal.screen.device_detail.DeviceDetailActivity
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.utils.startActivity
import ru.sc72.iksytal.utils.Keys

class ManageFragment : Fragment() {
    /**
     * A new instance is made on each onViewCreated because a disposed CompositeDisposable
     * immediately disposes anything added to it later.
     */
    var compositeDisposable: CompositeDisposable? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_manage, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the argument is missing or is not a Device, the host activity is finished and none of
        // the setup below runs.
        val device = arguments!!.getSerializable(Keys.DEVICE) as? Device ?: return run { activity!!.finish() }

        compositeDisposable = CompositeDisposable()

        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(activity)

        val adapter = CommandsAdapter(activity, device)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        adapter.commandClickHandler = { command ->
            when (command.call) {
                // A call value of 0 shows progress and sends the command through the activity's
                // permission flow. Any other value dials the device instead.
                0 -> {
                    (activity as? BaseActivity ?: fail()).showProgress()
                    (activity as? BaseActivity ?: fail()).requestPermissionAndSend(device, command)
                }
                else -> {
                    // An activeSim of 0 dials sim1. Any other value, for example 1, dials sim2.
                    val phone = if (device.activeSim == 0)
                        device.sim1
                    else
                        device.sim2
                    (activity as? BaseActivity ?: fail()).requestPermissionAndCall(phone)
                }
            }
        }

        adapter.longClickClosure = { command, view ->
            val popup = PopupMenu(activity, view)
            popup.inflate(R.menu.menu_action_button)

            popup.setOnMenuItemClickListener({ menuItem ->
                when (menuItem.itemId) {
                    R.id.action_delete -> {
                        AlertDialog.Builder(activity)
                                .setTitle(R.string.action_button_delete_confirm_title)
                                .setMessage(R.string.action_button_delete_confirm)
                                .setPositiveButton(R.string.dialog_accept, { _, _ ->
                                    Single.fromCallable({ appRepository().delete(command) })
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe()
                                            .disposeBy(compositeDisposable)
                                })
                                .setNegativeButton(R.string.dialog_cancel, null)
                                .show()
                        // Returning true consumes the menu click. The delete itself runs only if
                        // the dialog is confirmed.
                        true
                    }

                    R.id.action_up, R.id.action_down -> {
                        // With fewer than two commands there is nothing to reorder, so the click
                        // is consumed without any write.
                        if(adapter.commands.size < 2) {
                            return@setOnMenuItemClickListener true
                        }

                        // The command jumps to an end of the list rather than moving one step. For
                        // example, "up" with a first orderIndex of 3 gives it 2, and "down" with a
                        // last orderIndex of 7 gives it 8.
                        command.orderIndex = if (menuItem.itemId == R.id.action_up)
                            adapter.commands.first().orderIndex - 1
                        else
                            adapter.commands.last().orderIndex + 1

                        // The save has no result handler. The adapter changes only if the commands
                        // subscription below emits again.
                        Single.fromCallable({ appRepository().saveCommand(command) })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe()
                                .disposeBy(compositeDisposable)
                        true
                    }

                    else -> false
                }
            })
            popup.show()
        }

        this.view!!.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            // This uses the host DeviceDetailActivity's device, not the one read from the
            // arguments, and it shadows that outer variable.
            val device = (activity as? DeviceDetailActivity)?.device ?: fail()
            activity.startActivity(AddCommandActivity::class.java, device)
        }

        val disposable = appRepository()
                .commands(device.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { commands ->
                    Log.d("Commands", "updated")
                    // The whole list is replaced, so notifyDataSetChanged redraws every row rather
                    // than animating single changes.
                    adapter.commands = commands
                    adapter.notifyDataSetChanged()
                }
        compositeDisposable?.add(disposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops the commands stream and any pending writes, so no callback touches the
        // adapter after the view is gone.
        compositeDisposable?.dispose()
    }
}
