/*
 * Shows an editable list of a single device's fields. It edits the device passed in the intent, or
 * a new Device when none is supplied. The adapter and this screen share one Device instance, so
 * list edits and results from the password, active SIM and firmware screens all land in that
 * object before the list is redrawn. The done callback stores the device with its default commands
 * and replaces. In edit mode, closing the screen validates and stores the device first. All
 * repository work runs on the IO scheduler, and closing happens back on the main thread.
 */
package ru.sc72.iksytal.screen.device_edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_list.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.DeviceModel
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.screen.active_sim.ActiveSimEditActivity
import ru.sc72.iksytal.screen.password_edit.PasswordEditActivity
import ru.sc72.iksytal.screen.version.FirmwareVersionActivity
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.utils.showError

class DeviceEditActivity: BaseActivity(), DeviceEditAdapter.OnItemClickListener {

    private lateinit var adapter: DeviceEditAdapter
    /**
     * True only when onCreate received a Device extra; it picks the title and makes finish() save
     * before closing.
     */
    private var isEdit = false
    /**
     * Shared with the adapter, which displays and changes it; child screen results are copied into
     * this same object.
     */
    private lateinit var device: Device

    companion object {
        val EXTRA_DEVICE = "device"
        /**
         * Distinct codes let onActivityResult tell which child screen answered.
         */
        private val EDIT_PASS_REQUEST_CODE = 1
        private val EDIT_ACTIVE_SIM_REQUEST_CODE = 2
        private val EDIT_FIRMWARE_REQUEST_CODE = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        // A missing extra, or one that is not a Device, yields null through the safe cast and
        // switches the screen to creating a new device.
        val suppliedDevice = intent.getSerializableExtra(EXTRA_DEVICE) as? Device

        isEdit = suppliedDevice != null
        supportActionBar?.setTitle(if(!isEdit) R.string.device_edit_title else R.string.device_edit_change_title)

        device = suppliedDevice?: Device()

        adapter = DeviceEditAdapter(this, device, this, isEdit)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    override fun doneClick(device: Device) {
        // When the device is invalid, the validation's error text is shown; if no text id is
        // given, the code falls back to fail().
        val validation = device.validate()
        if(!validation.isValid) {
            showError(validation.errorTextId?: fail())
        }
        else {
            // The id returned by saveDevice is written into device.id before the defaults are
            // built, because defaultReplaces receives that id.
            Single.fromCallable {
                val id = appRepository().saveDevice(device)
                device.id = id.toInt()
                val commands = device.defaultCommands()
                commands.forEach { appRepository().saveCommand(it) }
                val replaces = device.defaultReplaces(this, device.id)
                replaces.forEach { appRepository().saveReplace(it) }
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe{ _ ->
                        finish()
                    }
        }
    }

    override fun passEditClick(device: Device) {
        val intent = Intent(this, PasswordEditActivity::class.java)
        intent.putExtra(PasswordEditActivity.DEVICE_EXTRA, device)
        // The answer arrives in onActivityResult under EDIT_PASS_REQUEST_CODE; the other two
        // launchers follow the same pattern with their own codes.
        startActivityForResult(intent, EDIT_PASS_REQUEST_CODE)
    }

    override fun activeSimEditClick(device: Device) {
        val intent = Intent(this, ActiveSimEditActivity::class.java)
        intent.putExtra(ActiveSimEditActivity.DEVICE_EXTRA, device)
        startActivityForResult(intent, EDIT_ACTIVE_SIM_REQUEST_CODE)
    }

    override fun firmwareVersionClick(device: Device) {
        val intent = Intent(this, FirmwareVersionActivity::class.java)
        intent.putExtra(FirmwareVersionActivity.EXTRA_DEVICE, device)
        startActivityForResult(intent, EDIT_FIRMWARE_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with non-null data is applied; cancelled results leave the device
        // unchanged. Each branch copies just the fields its child screen edits, then redraws the
        // whole list.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == EDIT_PASS_REQUEST_CODE && data != null) {
                // The child must return a Device under DEVICE_EXTRA, because this hard cast throws
                // otherwise.
                val deviceSaved = data.getSerializableExtra(PasswordEditActivity.DEVICE_EXTRA) as Device
                this.device.password = deviceSaved.password
                adapter.notifyDataSetChanged()
            }
            else if(requestCode == EDIT_ACTIVE_SIM_REQUEST_CODE && data != null) {
                val deviceSaved = data.getSerializableExtra(ActiveSimEditActivity.DEVICE_EXTRA) as Device
                this.device.activeSim = deviceSaved.activeSim
                this.device.simIndex = deviceSaved.simIndex
                adapter.notifyDataSetChanged()
            }
            else if(requestCode == EDIT_FIRMWARE_REQUEST_CODE && data != null) {
                // A missing model becomes null through the safe cast, and a missing version falls
                // back to 0.0.
                device.model = data.getSerializableExtra(FirmwareVersionActivity.RESULT_EXTRA_MODEL) as? DeviceModel
                device.version = data.getDoubleExtra(FirmwareVersionActivity.RESULT_EXTRA_VERSION, 0.0)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Outside edit mode the screen closes at once. In edit mode an invalid device keeps the screen
     * open with an error, and a valid one closes only after the IO save completes.
     */
    override fun finish() {
        if(!isEdit) {
            super.finish()
        }
        else {
            // In edit mode the device is validated and stored before the screen closes
            val validation = device.validate()
            if(!validation.isValid) {
                showError(validation.errorTextId?: fail())
            }
            else {
                Single.fromCallable {
                    // A nonzero id marks a device already in storage, so it is updated. An id of 0
                    // means it was never stored, so it is inserted together with its child lists.
                    if(device.id != 0) {
                        appRepository().updateDevice(device)
                    }
                    else {
                        val id = appRepository().saveDevice(device)
                        // Each command, mode and replace is pointed at the new row id before
                        // saving; null lists are skipped.
                        device.commands?.let{ list ->
                            list.forEach {
                                it.deviceId = id.toInt()
                                appRepository().saveCommand(it)
                            }
                        }
                        device.modes?.let{ list ->
                            list.forEach {
                                it.deviceId = id.toInt()
                                appRepository().saveMode(it)
                            }
                        }
                        device.replaces?.let{ list ->
                            list.forEach {
                                it.deviceId = id.toInt()
                                // Unlike commands and modes, replaces also have their id reset to
                                // 0 before being saved.
                                it.id = 0
                                appRepository().saveReplace(it)
                            }
                        }
                    }
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe{ _ ->
                        super.finish()
                    }
            }
        }
    }

}
