/*
 * Shows one Device in a tabbed pager and swaps the toolbar menu to match the selected tab. The
 * device comes from a serialized intent extra and is kept as one mutable object. Menu actions open
 * other screens with it, and onActivityResult copies their edits back into it, saving the device
 * only for the active-SIM change. Repository signal levels and active-SIM events update sim1Value,
 * sim2Value and device, then call invalidateOptionsMenu so onCreateOptionsMenu redraws the SIM
 * icon. Import results are read as JSON on an io thread and saved under this device, and every
 * subscription is added to compositeDisposable.
 */
package ru.sc72.iksytal.screen.device_detail

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem

import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.InputStreamReader

import kotlinx.android.synthetic.main.activity_device_detail.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.screen.active_sim.ActiveSimEditActivity
import ru.sc72.iksytal.screen.autoclear_settings.AutoClearActivity
import ru.sc72.iksytal.screen.device_list.DeviceListActivity
import ru.sc72.iksytal.screen.device_settings.DeviceSettingsActivity
import ru.sc72.iksytal.screen.diagnostics.DiagnosticsActivity
import ru.sc72.iksytal.screen.info.InfoActivity
import ru.sc72.iksytal.screen.messages_transform.MessagesTransformActivity
import ru.sc72.iksytal.screen.notifications.NotificationSettingsActivity
import ru.sc72.iksytal.screen.terms_setup.TermsSetupActivity
import ru.sc72.iksytal.sms.activeSimChangedSubject
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.showAlert
import ru.sc72.iksytal.utils.showError
import ru.sc72.iksytal.utils.startActivity

/**
 * Needs a Device under DeviceListActivity.EXTRA_DEVICE in its intent; without one, onCreate
 * finishes the activity before any view or subscription is set up.
 */
class DeviceDetailActivity : BaseActivity() {

    companion object {
        /**
         * Request codes passed to startActivityForResult, or to requestPermissionAndPickFile for
         * the three imports. onActivityResult chooses its branch by value alone, so each code must
         * stay distinct.
         */
        val REQUEST_CODE_IMPORT_MODES = 0
        val REQUEST_CODE_IMPORT_COMMANDS = 1
        val REQUEST_CODE_ACTIVE_SIM = 2
        val REQUEST_CODE_AUTO_CLEAR = 3
        val REQUEST_CODE_IMPORT_REPLACES = 4
        val REQUEST_CODE_TERMS = 5
        val REQUEST_CODE_TRANSFORM = 6

        /**
         * Boolean extra; when true the pager opens on page 1, whose menu is menu_device_messages.
         */
        val EXTRA_SHOW_MESSAGES = "show_messages"
    }

    /**
     * Result handlers patch fields of this object in place, and menu actions pass it to other
     * screens. If the extra is missing it is never set, which is why onCreateOptionsMenu catches
     * UninitializedPropertyAccessException.
     */
    lateinit var device: Device

    /**
     * Signal values for SIM index 0 and 1. Each stays null until simValues emits, and again when
     * that SIM has no entry; onCreateOptionsMenu maps them to icon colours.
     */
    private var sim1Value: Int? = null
    private var sim2Value: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_detail)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.mipmap.device_detail_back)
        // finish() returns Unit, so the elvis branch ends onCreate early when the extra is missing
        // or not a Device.
        device = intent.getSerializableExtra(DeviceListActivity.EXTRA_DEVICE) as? Device
            ?: return finish()
        supportActionBar?.title = device.name

        val adapter = DeviceDetailPagerAdapter(this, device, supportFragmentManager)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            // Each page has its own menu, so invalidating here makes onCreateOptionsMenu inflate
            // the one for the new position.
            override fun onPageSelected(position: Int) {
                invalidateOptionsMenu()
            }

        })
        if (intent.getBooleanExtra(EXTRA_SHOW_MESSAGES, false)) {
            viewPager.currentItem = 1
        }

        // lastOrNull takes the last entry in list order for each simIndex. For example, [sim0:40,
        // sim1:70, sim0:20] gives [20, 70], and a list with no sim1 entry gives [.., null].
        appRepository()
            .simValues(device)
            .subscribeOn(Schedulers.io())
            // latest signal level of each SIM
            .map { values ->
                arrayOf(
                    values.lastOrNull { it.simIndex == 0 }?.value,
                    values.lastOrNull { it.simIndex == 1 }?.value
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Runs on the main thread because of observeOn, so the menu can be invalidated
                // right after the values change.
                sim1Value = it[0]
                sim2Value = it[1]
                invalidateOptionsMenu()
            }
            .disposeBy(compositeDisposable)
        // Events for other device ids are ignored. There is no observeOn, so this callback runs on
        // whatever thread emits the event.
        activeSimChangedSubject
            .subscribe {
                if (it.id == device.id) {
                    device.activeSim = it.activeSim
                    invalidateOptionsMenu()
                }
            }
            .disposeBy(compositeDisposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are dropped. For the import codes, a result with no Uri also returns
        // without doing anything.
        if (resultCode != RESULT_OK) return
        if (requestCode == REQUEST_CODE_IMPORT_MODES) {
            importModes(data?.data ?: return)
        } else if (requestCode == REQUEST_CODE_IMPORT_COMMANDS) {
            importCommands(data?.data ?: return)
        } else if (requestCode == REQUEST_CODE_IMPORT_REPLACES) {
            importReplaces(data?.data ?: return)
        } else if (requestCode == REQUEST_CODE_ACTIVE_SIM) {
            val editedDevice = (data ?: return).getSerializableExtra(ActiveSimEditActivity.DEVICE_EXTRA) as Device
            // Nothing is saved when neither activeSim nor simIndex changed.
            if (device.activeSim == editedDevice.activeSim && device.simIndex == editedDevice.simIndex) {
                return
            }
            device.apply {
                activeSim = editedDevice.activeSim
                simIndex = editedDevice.simIndex
            }
            // updateDevice runs on an io thread, and the menu is invalidated only after it
            // returns, so the icon then uses the new activeSim.
            Single
                .fromCallable { appRepository().updateDevice(device) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    invalidateOptionsMenu()
                }
                .disposeBy(compositeDisposable)
        } else if (requestCode == REQUEST_CODE_AUTO_CLEAR) {
            // Only autoLogClear and logMaxCount are copied into the local object; this branch does
            // not call the repository.
            val modifiedDevice = data?.getSerializableExtra(Keys.DEVICE) as? Device ?: return
            device.autoLogClear = modifiedDevice.autoLogClear
            device.logMaxCount = modifiedDevice.logMaxCount
        } else if (requestCode == REQUEST_CODE_TERMS) {
            val modifiedDevice = data?.getSerializableExtra(Keys.DEVICE) as? Device ?: return
            // Only terms are copied into the local object; this branch does not call the
            // repository.
            device.terms = modifiedDevice.terms
        } else if (requestCode == REQUEST_CODE_TRANSFORM) {
            val modifiedDevice = data?.getSerializableExtra(Keys.DEVICE) as? Device ?: return
            // Only showMessageWithoutRules is copied; this branch does not call the repository.
            device.showMessageWithoutRules = modifiedDevice.showMessageWithoutRules
        }
    }

    /**
     * The file holds a whole Device in JSON, but only its modes are used. Each mode gets this
     * device's id and a new row id before it is saved, so it is added here whatever device it
     * came from. The count shown is the number of modes saved, and 0 when the list is missing.
     * Read and parse failures go to the error branch.
     */
    private fun importModes(uri: Uri) {
        Single
            .fromCallable {
                // The stream is opened inside the callable, so an open failure reaches the error
                // handler below instead of throwing on the main thread. use closes the reader
                // after parsing.
                val stream = InputStreamReader(this.contentResolver.openInputStream(uri))
                val gson = Gson()
                // Kotson's reified fromJson takes the target type from the type argument.
                val importedDevice = stream.use { gson.fromJson<Device>(it) }

                importedDevice.modes?.forEach {
                    it.deviceId = device.id
                    it.id = 0
                    appRepository().saveMode(it)
                }
                importedDevice.modes?.size ?: 0
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showAlert(
                    getString(R.string.import_success_title),
                    getString(R.string.import_success_modes, it)
                )
            }, {
                it.printStackTrace()
                showError(R.string.import_error)
            }).disposeBy(compositeDisposable)
    }

    /**
     * Same steps as importModes, applied to the file's commands and reported with
     * import_success_commands. It is reached from action_manage_import.
     */
    private fun importCommands(uri: Uri) {
        Single
            .fromCallable {
                val stream = InputStreamReader(this.contentResolver.openInputStream(uri))
                val gson = Gson()
                val importedDevice = stream.use { gson.fromJson<Device>(it) }

                importedDevice.commands?.forEach {
                    it.deviceId = device.id
                    it.id = 0
                    appRepository().saveCommand(it)
                }
                importedDevice.commands?.size ?: 0
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showAlert(
                    getString(R.string.import_success_title),
                    getString(R.string.import_success_commands, it)
                )
            }, {
                it.printStackTrace()
                showError(R.string.import_error)
            }).disposeBy(compositeDisposable)
    }

    /**
     * Same steps as importModes, applied to the file's replaces and reported with
     * import_success_replaces. It is reached from action_messages_import.
     */
    private fun importReplaces(uri: Uri) {
        Single
            .fromCallable {
                val stream = InputStreamReader(this.contentResolver.openInputStream(uri))
                val gson = Gson()
                val importedDevice = stream.use { gson.fromJson<Device>(it) }

                importedDevice.replaces?.forEach {
                    it.deviceId = device.id
                    it.id = 0
                    appRepository().saveReplace(it)
                }
                importedDevice.replaces?.size ?: 0
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showAlert(
                    getString(R.string.import_success_title),
                    getString(R.string.import_success_replaces, it)
                )
            }, {
                it.printStackTrace()
                showError(R.string.import_error)
            }).disposeBy(compositeDisposable)
    }

    /**
     * The menu is cleared and re-inflated on every invalidation. Page 0 uses main, 1 messages, 2
     * heating and 3 manage; any other position leaves the menu empty, and findItem then returns
     * null.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menu?.clear()
        when (viewPager.currentItem) {
            0 -> menuInflater.inflate(R.menu.menu_device_main, menu)
            1 -> menuInflater.inflate(R.menu.menu_device_messages, menu)
            2 -> menuInflater.inflate(R.menu.menu_device_heating, menu)
            3 -> menuInflater.inflate(R.menu.menu_device_manage, menu)
        }
        menu?.findItem(R.id.action_change_sim)?.apply {
            try {
                // activeSim == 1 picks the second SIM's icons; any other value uses the first. A
                // value of 32 or less is red, 33 to 65 is yellow, and above 65 is green, so 50
                // shows yellow. A null value shows sims2 for the second SIM but sims1_gray for the
                // first.
                if (device.activeSim == 1) {
                    when {
                        sim2Value == null -> setIcon(R.mipmap.sims2)
                        sim2Value!! <= 32 -> setIcon(R.mipmap.sims2_red)
                        sim2Value!! <= 65 -> setIcon(R.mipmap.sims2_yellow)
                        else -> setIcon(R.mipmap.sims2_green)
                    }
                } else {
                    when {
                        sim1Value == null -> setIcon(R.mipmap.sims1_gray)
                        sim1Value!! <= 32 -> setIcon(R.mipmap.sims1_red)
                        sim1Value!! <= 65 -> setIcon(R.mipmap.sims1_yellow)
                        else -> setIcon(R.mipmap.sims1_green)
                    }
                }
            } catch (e: UninitializedPropertyAccessException) { e.printStackTrace() }
            // This returns from onCreateOptionsMenu itself, not only from apply; both paths return
            // true.
            return true
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar home button simply finishes this screen.
            android.R.id.home -> finish()
            R.id.action_change_sim -> {
                val intent = Intent(this, ActiveSimEditActivity::class.java)
                intent.putExtra(ActiveSimEditActivity.DEVICE_EXTRA, device)
                startActivityForResult(intent, REQUEST_CODE_ACTIVE_SIM)
            }
            // Clearing needs confirmation. clear(device) runs on an io thread only after the
            // positive button, and the screen gets no callback when it finishes.
            R.id.action_messages_clear -> {
                AlertDialog.Builder(this)
                    .setTitle(R.string.alert_clear_title)
                    .setMessage(R.string.alert_clear_message)
                    .setPositiveButton(R.string.alert_clear_accept, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, i: Int) {
                            // The subscription has no error callback, so a failing clear is not
                            // reported to the user here.
                            Single
                                .fromCallable { appRepository().clear(device) }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe()
                                .disposeBy(compositeDisposable)
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .show()
            }
            // Each import action passes its own request code, and onActivityResult sends the
            // returned Uri to the matching import method.
            R.id.action_messages_import -> {
                requestPermissionAndPickFile(REQUEST_CODE_IMPORT_REPLACES)
            }
            R.id.action_manage_import -> {
                requestPermissionAndPickFile(REQUEST_CODE_IMPORT_COMMANDS)
            }
            R.id.action_heating_import -> {
                requestPermissionAndPickFile(REQUEST_CODE_IMPORT_MODES)
            }
            // These screens are started with the device but return no result, so their edits do
            // not flow back into this object.
            R.id.action_manage_diagnostic -> {
                startActivity(DiagnosticsActivity::class.java, device)
            }
            R.id.action_heating_notifications_setup -> {
                startActivity(NotificationSettingsActivity::class.java, device)
            }
            R.id.action_manage_setup -> {
                startActivity(DeviceSettingsActivity::class.java, device)
            }
            // The three screens below are started for result, so onActivityResult copies back only
            // the field each one edits.
            R.id.action_messages_auto_clear_setup -> {
                val intent = Intent(this, AutoClearActivity::class.java)
                intent.putExtra(Keys.DEVICE, device)
                startActivityForResult(intent, REQUEST_CODE_AUTO_CLEAR)
            }
            R.id.action_messages_transform_setup -> {
                val intent = Intent(this, MessagesTransformActivity::class.java)
                intent.putExtra(Keys.DEVICE, device)
                startActivityForResult(intent, REQUEST_CODE_TRANSFORM)
            }
            R.id.action_heating_terms_setup -> {
                val intent = Intent(this, TermsSetupActivity::class.java)
                intent.putExtra(Keys.DEVICE, device)
                startActivityForResult(intent, REQUEST_CODE_TERMS)
            }
            // Started without the device.
            R.id.action_app_info -> {
                startActivity(InfoActivity::class.java)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // True for every handled id; unknown ids fall through to super in the else branch.
        return true
    }

}
