/*
 * Shows a device's selected modes and commands as a grid of buttons, together with its latest
 * message, and turns button taps into calls or SMS sends through the hosting BaseActivity.
 * onViewCreated reads the device from the fragment arguments, wires the adapter's tap and
 * long-press handlers, then subscribes to repository streams whose results replace the adapter's
 * data on the main thread. Every subscription goes into one CompositeDisposable that is created
 * per view and disposed in onDestroyView. Long-press edits only save to the repository; the
 * adapter's list changes only through the repository streams.
 */
package ru.sc72.iksytal.screen.device_detail_main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.PopupMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_device_detail_main.*
import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Command
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Mode
import ru.sc72.iksytal.model.SmsCommandButton
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.screen.device_list.DeviceListActivity
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.fail

class DeviceDetailMainFragment : Fragment() {

    /**
     * Nullable because it is created in onViewCreated; a fresh one is made for each new view,
     * since a disposed CompositeDisposable also disposes anything added to it later.
     */
    private var compositeDisposable: CompositeDisposable? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater?.inflate(R.layout.fragment_device_detail_main, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        compositeDisposable = CompositeDisposable()

        // Buttons are laid out in two columns.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        val adapter = DeviceActionsAdapter(activity)
        recyclerView.adapter = adapter
        // Without a Device in the arguments, the activity is closed and setup returns before any
        // handler or subscription exists.
        val device = arguments.getSerializable(DeviceListActivity.EXTRA_DEVICE) as? Device ?: run {
            activity.finish()
            return
        }
        // A Command with call == 1 places a phone call instead of sending an SMS.
        adapter.commandClickHandler = {
            if (it is Command && it.call == 1) {
                // An activeSim of 0 picks sim1; any other value picks sim2.
                val phone = if (device.activeSim == 0) device.sim1 else device.sim2
                (activity as? BaseActivity ?: fail()).requestPermissionAndCall(phone)
            } else {
                (activity as? BaseActivity ?: fail()).run {
                    // Progress is shown before the send is requested; nothing in this fragment
                    // hides it.
                    showProgress()
                    requestPermissionAndSend(device, it)
                }
            }
        }
        adapter.longClickClosure = { command, clickView ->
            PopupMenu(activity, clickView).apply {
                inflate(R.menu.menu_action_button)
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.action_up, R.id.action_down -> {
                            // With fewer than two buttons there is nothing to move past, so the
                            // item is consumed without a change.
                            if (adapter.commands.size < 2) return@setOnMenuItemClickListener true
                            // The adapter list is sorted by mainOrderIndex, so first and last hold
                            // the smallest and largest values. With indices 3 to 7, moving up
                            // stores 2 and moving down stores 8, which puts the button at the
                            // front or end once the list is sorted again.
                            command.mainOrderIndex = if (item.itemId == R.id.action_up)
                                adapter.commands.first().mainOrderIndex - 1
                            else adapter.commands.last().mainOrderIndex + 1
                            // The save runs on the io scheduler, and its result is ignored.
                            Single.fromCallable {
                                when(command) {
                                    is Mode -> appRepository().saveMode(command)
                                    is Command -> appRepository().saveCommand(command)
                                }
                            }.subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe()
                                    .disposeBy(compositeDisposable)
                            // Returning true marks the menu item as handled.
                            true
                        }
                        R.id.action_delete -> {
                            AlertDialog.Builder(activity)
                                    .setTitle(R.string.action_button_delete_confirm_title)
                                    .setMessage(R.string.action_button_main_delete_confirm)
                                    .setPositiveButton(R.string.dialog_accept, { _, _ ->
                                        Single.fromCallable {
                                            // Removal only clears the selected flag and saves the
                                            // record; the mode or command itself is not deleted.
                                            command.selected = 0
                                            when(command) {
                                                is Mode -> appRepository().saveMode(command)
                                                is Command -> appRepository().saveCommand(command)
                                            }
                                        }.subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe()
                                                .disposeBy(compositeDisposable)
                                    })
                                    .setNegativeButton(R.string.dialog_cancel, null)
                                    .show()
                            true
                        }
                        else -> false
                    }
                }
                show()
            }
        }

        // Orders by main order index, then modes before commands, then by id
        val comparator = Comparator<SmsCommandButton> { button, button2 ->
            if (button.mainOrderIndex < button2.mainOrderIndex) -1
            else if (button.mainOrderIndex > button2.mainOrderIndex) 1
            else if (button is Mode && button2 is Command) -1
            else if (button is Command && button2 is Mode) 1
            else if (button.id < button2.id) -1
            else if (button.id > button2.id) 1
            else 0
        }

        // combineLatest waits until both streams have emitted once, then re-emits on every later
        // emission of either. The empty typed array makes the sum an Array<SmsCommandButton>, and
        // the array is sorted in place before it is handed to the main thread.
        Flowable.combineLatest(
                appRepository().selectedModes(device.id).subscribeOn(Schedulers.io()),
                appRepository().selectedCommands(device.id).subscribeOn(Schedulers.io()),
                BiFunction<Array<Mode>, Array<Command>, Array<SmsCommandButton>> { modes, commands ->
                    arrayOf<SmsCommandButton>() + modes + commands
                }
        )
                .doOnNext { it.sortWith(comparator) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The whole array is replaced, so the full data set is refreshed.
                    adapter.commands = it
                    adapter.notifyDataSetChanged()
                }.disposeBy(compositeDisposable)

        appRepository().messages(device.id)
                .doOnNext {
                    // Only the first message's id is compared. With a stored value of 10 and a
                    // first id of 12, 12 is saved; a repeated 12 saves nothing.
                    if (it.isNotEmpty() && it[0].id > device.lastReadMessageId) {
                        device.lastReadMessageId = it[0].id
                        appRepository().updateDevice(device)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // An empty list clears the adapter's last message to null.
                    adapter.lastMessage = if (it.isEmpty()) null else it[0]
                    adapter.notifyDataSetChanged()
                }
                .disposeBy(compositeDisposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing ends every subscription, so no callback reaches the adapter after the view is
        // gone.
        compositeDisposable?.dispose()
    }
}
