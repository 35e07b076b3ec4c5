/*
 * Shows the stored devices in a list and opens a device's screens from it. Devices are added by
 * hand, or imported from a JSON file that is picked here or passed in the launching intent. On
 * first load it reopens the device that was open last, and it polls a server text file for a
 * numbered message, which the options menu shows once. The repository's device stream runs on an
 * IO thread, is observed on the main thread and replaces the adapter's list. SharedPreferences
 * hold the selected device id and the last read message number, and every Rx subscription goes
 * into compositeDisposable, which onDestroy disposes.
 */
package ru.sc72.iksytal.screen.device_list

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter

import com.crashlytics.android.Crashlytics
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions

import io.fabric.sdk.android.Fabric
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.android.synthetic.main.activity_device_list.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.ServerMessage
import ru.sc72.iksytal.screen.device_detail.DeviceDetailActivity
import ru.sc72.iksytal.screen.device_edit.DeviceEditActivity
import ru.sc72.iksytal.screen.export.ExportActivity
import ru.sc72.iksytal.screen.info.InfoActivity
import ru.sc72.iksytal.sms.getMessageAddedSubject
import ru.sc72.iksytal.utils.MetricsService
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.showAlert
import ru.sc72.iksytal.utils.serverUrl
import ru.sc72.iksytal.utils.showError
import ru.sc72.iksytal.utils.startActivity
import io.reactivex.disposables.CompositeDisposable

class DeviceListActivity : AppCompatActivity(), DeviceListAdapter.OnItemClickListener {

    companion object {
        val EXTRA_DEVICE = "device"

        /**
         * Passed to startActivityForResult by pickFile and matched again in onActivityResult to
         * recognise the file pick.
         */
        private val REQUEST_CODE_SELECT_FILE = 1
        private val PREFS = "iksytal"
        /**
         * Stored as -1 when no device is selected, because SharedPreferences ints cannot be null.
         */
        private val KEY_DEVICE_ID = "device_id"
        private val KEY_SERVER_MESSAGE_ID = "server_message_id"
    }

    lateinit var adapter: DeviceListAdapter

    /**
     * Ensures the saved device is auto-opened at most once. onCreate also sets it early when
     * launched with a file, so the import prompt is not replaced by the detail screen.
     */
    private var isDeviceChecked = false
    /**
     * Non-null only while a message newer than the last read one is pending. onPrepareOptionsMenu
     * uses it to show or hide the message item.
     */
    private var serverMessage: ServerMessage? = null
    internal val compositeDisposable = CompositeDisposable()
    /**
     * Lets onStart tell the first start, where the saved selection must survive for restoring,
     * from later returns to this screen.
     */
    private var isFirstStart = true
    /**
     * Checked against adapter.devices.size before every add or import path. The count is whatever
     * the adapter holds at that moment, so it is 0 before the first list emission.
     */
    internal val devicesMaxCount = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())

        setContentView(R.layout.activity_device_list)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        recyclerView.layoutManager = LinearLayoutManager(this)

        adapter = DeviceListAdapter(this, this)
        recyclerView.adapter = adapter

        // The floating menu is closed whether the import goes ahead or the limit alert is shown.
        fabActionImport.setOnClickListener {
            if (adapter.devices.size < devicesMaxCount)
                requestPermissionAndPickFile(REQUEST_CODE_SELECT_FILE)
            else
                showDevicesOverflowAlert()

            fam.close(false)
        }

        fabActionManual.setOnClickListener {
            if (adapter.devices.size < devicesMaxCount) {
                val intent = Intent(this, DeviceEditActivity::class.java)
                startActivity(intent)
            }
            else
                showDevicesOverflowAlert()

            fam.close(false)
        }

        // Any newly added message redraws all rows, so per-device message data shown in the list
        // stays current.
        getMessageAddedSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    adapter.notifyDataSetChanged()
                }
                .disposeBy(compositeDisposable)

        // Requested on every create. The result is only logged and gates nothing here.
        RxPermissions(this)
                .request(Manifest.permission.RECEIVE_SMS)
                .subscribe { granted ->
                    Log.d("DeviceList", "granted: " + granted)
                }
                .disposeBy(compositeDisposable)

        // A launch with a file URI skips the auto-open of the last device. It clears the saved
        // selection and the intent's data, then asks before importing.
        val data = intent.data
        if (data != null) {
            isDeviceChecked = true
            setSelectedDeviceId(null)
            intent.data = null
            AlertDialog.Builder(this)
                    .setTitle(R.string.import_alert_title)
                    .setMessage(R.string.import_alert_message)
                    .setNegativeButton(R.string.import_alert_cancel, null)
                    .setPositiveButton(R.string.import_alert_accept) { _, _ ->
                        if (adapter.devices.size < devicesMaxCount)
                            // The limit is checked when the user accepts, not when the dialog
                            // opens. Storage permission must then be granted, or the import
                            // silently does nothing.
                            RxPermissions(this)
                                    .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .subscribe { granted ->
                                        if (granted)
                                            importDevice(data)
                                    }
                                    .disposeBy(compositeDisposable)
                        else
                            showDevicesOverflowAlert()
                    }
                    .show()
        }

        // Each emission replaces the whole adapter list. Only the first emission may restore the
        // selection: for example, saved id 5 with device 5 present opens its detail screen, while
        // a missing device 5 opens nothing and leaves the id stored.
        val disposable = appRepository().allDevices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { devices ->
                    if (!isDeviceChecked) {
                        isDeviceChecked = true
                        getSelectedDeviceId()?.let { id ->
                            devices.firstOrNull { it.id == id }?.let {
                                onItemClick(it)
                            }
                        }
                    }

                    // Every emission is logged with all devices' string forms joined by commas.
                    MetricsService.logEvent(this,
                            MetricsService.Event.DEVICES_LIST,
                            devices.map { it.toString() }.joinToString(","))
                    adapter.devices = devices
                    adapter.notifyDataSetChanged()
                }
        compositeDisposable.add(disposable)
    }

    override fun onStart() {
        super.onStart()

        // The saved id is kept on the first start so the restore in onCreate can use it. Any later
        // start means the user came back from another screen, so the id is cleared. Only a device
        // left open when this activity was destroyed gets reopened.
        if (isFirstStart) {
            isFirstStart = false
        }
        else {
            setSelectedDeviceId(null)
        }
    }

    override fun onResume() {
        super.onResume()
        // The server message is fetched again on every resume, not once per launch.
        requestServerMessage()
    }

    /**
     * Maps the -1 sentinel back to null, so a device whose id really is -1 would read as no
     * selection.
     */
    private fun getSelectedDeviceId(): Int? {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_DEVICE_ID, -1)
                .let {
                    if (it != -1) it else null
                }
    }

    private fun setSelectedDeviceId(value: Int?) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_DEVICE_ID, value ?: -1)
                .apply()
    }

    /**
     * The default of -1 makes any message numbered 0 or more count as new.
     */
    private fun getLastServerMessageId(): Int {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_SERVER_MESSAGE_ID, -1)
    }

    private fun setLastServerMessageId(value: Int) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_SERVER_MESSAGE_ID, value)
                .apply()
    }

    override fun onItemClick(device: Device) {
        val intent = Intent(this, DeviceDetailActivity::class.java)
        intent.putExtra(EXTRA_DEVICE, device)
        // Recorded before launching, so the device can be reopened if this activity is recreated
        // while the detail screen is open.
        setSelectedDeviceId(device.id)
        startActivity(intent)
    }

    /**
     * Dialog rows map by index to the string array: 0 edit, 1 move to top, 2 move to bottom, 3
     * export, 4 delete after confirmation.
     */
    override fun onItemLongClick(device: Device, view: View) {
        AlertDialog.Builder(this)
                .setAdapter(ArrayAdapter(this,
                        android.R.layout.simple_list_item_1,
                        resources.getStringArray(R.array.device_list_context_menu_items)
                )) { _, i ->
                    when (i) {
                        0 -> {
                            val intent = Intent(this, DeviceEditActivity::class.java)
                            intent.putExtra(DeviceEditActivity.EXTRA_DEVICE, device)
                            startActivity(intent)
                        }
                        1, 2 -> {
                            // With fewer than two devices there is nothing to reorder, so both
                            // move actions do nothing.
                            if (adapter.devices.size < 2)
                                return@setAdapter

                            // Places the device just outside the current ends of the adapter's
                            // list. For example, with a first orderIndex of 3 and a last of 7, top
                            // gives 2 and bottom gives 8. A device already first still moves from
                            // 3 to 2.
                            device.orderIndex = if (i == 1)
                                adapter.devices.first().orderIndex - 1
                            else
                                adapter.devices.last().orderIndex + 1
                            Single.fromCallable {
                                appRepository().updateDevice(device)
                            }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe()
                                    .disposeBy(compositeDisposable)
                        }
                        3 -> {
                            val intent = Intent(this, ExportActivity::class.java)
                            intent.putExtra(EXTRA_DEVICE, device)
                            startActivity(intent)
                        }
                        4 ->
                            AlertDialog.Builder(this)
                                    .setTitle(R.string.device_list_delete_title)
                                    .setMessage(R.string.device_list_delete_message)
                                    .setPositiveButton(R.string.device_list_delete_accept) { _, _ ->
                                        Single.fromCallable {
                                            // Runs on the IO thread with no main-thread callback,
                                            // because nothing in the UI is touched directly here.
                                            appRepository().deleteDevice(device)
                                        }
                                                .subscribeOn(Schedulers.io())
                                                .subscribe()
                                                .disposeBy(compositeDisposable)
                                    }
                                    .setNegativeButton(R.string.dialog_cancel, null)
                                    .show()
                    }
                }
                .show()
    }

    /**
     * Shared by every add path once the adapter already holds devicesMaxCount devices.
     */
    fun showDevicesOverflowAlert() {
        AlertDialog.Builder(this)
                .setTitle(R.string.alert_devices_over_title)
                .setMessage(R.string.alert_devices_over_message)
                .setPositiveButton(R.string.alert_devices_over_close, null)
                .show()
    }

    override fun onMessagesClick(device: Device) {
        val intent = Intent(this, DeviceDetailActivity::class.java)
        // Same detail screen as onItemClick, but flagged to show messages. Unlike onItemClick, it
        // does not save the selected device id.
        intent.putExtra(DeviceDetailActivity.EXTRA_SHOW_MESSAGES, true)
        intent.putExtra(EXTRA_DEVICE, device)
        startActivity(intent)
    }

    /**
     * The file's first line is the message number and the remaining lines are its text. Fewer than
     * two lines, or a first line that is not a number, yields no message.
     */
    fun requestServerMessage() {
        Single.fromCallable {
            val connection = URL(serverUrl("https://www.maker.example/files/app/mail.txt")).openConnection() as HttpURLConnection
            try {
                val lines = InputStreamReader(connection.inputStream).readLines()

                val linesCount = lines.count()
                if (linesCount <= 1) return@fromCallable null

                // first line is the message number, possibly prefixed with a byte order mark
                val number = lines[0].replace(0xFEFF.toChar().toString(), "").toIntOrNull() ?: return@fromCallable null
                // Lines are joined with no separator. For example, ["7", "Hello", "world"] gives
                // number 7 and text "Helloworld".
                var text: String = ""
                for (index in 1 until linesCount) {
                    text += lines[index]
                }
                ServerMessage(number, text)
            }
            finally {
                // Runs even when reading fails, so the connection is released on every path.
                connection.disconnect()
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { serverMessage ->
                            if (serverMessage == null)
                                return@subscribe

                            // Only a number above the stored one counts. With 7 stored, message 7
                            // stays hidden and message 8 is shown; invalidateOptionsMenu then
                            // re-runs onPrepareOptionsMenu.
                            if (serverMessage.number > getLastServerMessageId()) {
                                this@DeviceListActivity.serverMessage = serverMessage
                                invalidateOptionsMenu()
                            }
                        },
                        { throwable ->
                            throwable.printStackTrace()
                        }
                )
                .disposeBy(compositeDisposable)
    }

    /**
     * Parses one Device from JSON with Gson on an IO thread. A device that passes validation is
     * saved with its commands, modes and replaces. One that fails is returned unsaved, keeping the
     * id read from the file.
     */
    internal fun importDevice(uri: Uri) {
        Single.fromCallable {
            val reader = InputStreamReader(contentResolver.openInputStream(uri))
            val device = reader.use { Gson().fromJson<Device>(it) }
            if (!device.validate().isValid)
                return@fromCallable device

            // The device row is saved first, because every child below needs its new id as
            // deviceId.
            device.id = appRepository().saveDevice(device).toInt()
            // Ids read from the file are reset to 0, so each child is added as a new row.
            device.commands?.forEach {
                it.deviceId = device.id
                it.id = 0
                appRepository().saveCommand(it)
            }
            device.modes?.forEach {
                it.deviceId = device.id
                it.id = 0
                appRepository().saveMode(it)
            }
            device.replaces?.forEach {
                it.deviceId = device.id
                it.id = 0
                appRepository().saveReplace(it)
            }

            device
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { device ->
                            if (device.id == 0) {
                                val intent = Intent(this@DeviceListActivity, DeviceEditActivity::class.java)
                                intent.putExtra(DeviceEditActivity.EXTRA_DEVICE, device)
                                startActivity(intent)
                            }
                        },
                        { throwable ->
                            throwable.printStackTrace()
                            // Any failure opening, parsing or saving ends here with a generic
                            // import error.
                            showError(R.string.import_error)
                        }
                )
                .disposeBy(compositeDisposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks, other request codes and results without a URI are ignored.
        if (requestCode == REQUEST_CODE_SELECT_FILE &&
                resultCode == RESULT_OK) {
            data?.data?.let { importDevice(it) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_device_list, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The message item is visible only while a newer message is pending.
        menu?.findItem(R.id.action_message)?.isVisible = serverMessage != null

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
            R.id.action_info -> startActivity(InfoActivity::class.java)
            R.id.action_message -> {
                // With nothing pending, the click is consumed and nothing is shown.
                val serverMessage = this.serverMessage ?: return true

                val title = getString(R.string.device_list_message_title)
                showAlert(title, serverMessage.text)

                // The number is stored after showing the text, so this message, and any numbered
                // lower, is never offered again. Clearing the field hides the item.
                setLastServerMessageId(serverMessage.number)
                this.serverMessage = null
                invalidateOptionsMenu()
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * If the permission is denied, nothing happens and no explanation is shown.
     */
    private fun requestPermissionAndPickFile(requestCode: Int) {
        RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted)
                        pickFile(requestCode)
                }
                .disposeBy(compositeDisposable)
    }

    private fun pickFile(requestCode: Int) {
        // Tries one file manager's own pick action first. If no installed app resolves it, falls
        // back to the generic GET_CONTENT picker filtered to application/octet-stream.
        var intent = Intent("com.sec.android.app.myfiles.PICK_DATA")
        intent.putExtra("CONTENT_TYPE", "*/*")
        intent.addCategory(Intent.CATEGORY_DEFAULT)

        if (packageManager.resolveActivity(intent, 0) == null) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "application/octet-stream"
        }

        try {
            startActivityForResult(intent, requestCode)
        }
        catch (exception: ActivityNotFoundException) {
            showError(R.string.no_file_manager)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every pending subscription, so no Rx callback reaches the destroyed activity.
        compositeDisposable.dispose()
    }
}
