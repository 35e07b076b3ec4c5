/*
 * Lists a device's modes, commands and replacements for export. For the JSON of a tapped item, it
 * offers share, save, or save into a folder the user picks. onCreate loads the three lists on the
 * io thread and appends each to the adapter on the main thread; subscriptions are disposed through
 * compositeDisposable. For the folder route, the pending JSON waits in jsonObject and the chooser
 * in dialog until onSelectDirectory or onCancelChooser.
 */
package ru.sc72.iksytal.screen.export

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ArrayAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.rdrei.android.dirchooser.DirectoryChooserConfig
import net.rdrei.android.dirchooser.DirectoryChooserFragment
import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy

class ExportActivity : BaseActivity(), DirectoryChooserFragment.OnFragmentInteractionListener {


    lateinit var device: Device

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        // A missing or non-Device extra closes the screen before any view is set up, so every
        // later step can rely on device.
        device = intent.getSerializableExtra(Keys.DEVICE) as? Device ?: run {
            finish()
            return
        }
        // An export waiting in the folder chooser outlives a recreated activity.
        savedInstanceState?.getString("jsonObject")?.let { jsonObject = JsonParser.parseString(it).asJsonObject }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        val adapter = ExportAdapter(this, device)
        recyclerView.adapter = adapter

        // The closure gets the JSON for the tapped item, and the row index picks the action in the
        // order of export_action_items.
        adapter.exportActionClosure = {
            AlertDialog.Builder(this@ExportActivity)
                .setAdapter(ArrayAdapter<String>(this@ExportActivity,
                    android.R.layout.simple_list_item_1, resources.getStringArray(R.array.export_action_items))) { _, i ->
                    when (i) {
                        0 ->
                            requestPermissionAndShare(it, "${device.name}.iksytal")
                        1 ->
                            requestPermissionAndSave(it, "${device.name}.iksytal")
                        2 -> {
                            // It is kept here because onSelectDirectory writes this object once a
                            // folder is picked.
                            jsonObject = it

                            val config = DirectoryChooserConfig.builder()
                                .newDirectoryName("iKsytal")
                                .allowNewDirectoryNameModification(true)
                                .allowReadOnlyDirectory(false)
                                .build()


                            // The chooser is created before the permission request, and it is
                            // shown only once permission is granted.
                            dialog = DirectoryChooserFragment.newInstance(config)
                            requestPermissionAndInvoke {
                                dialog.show(fragmentManager, null)
                            }
                        }
                    }
                }
                .show()
        }

        // take(1) uses only the first list, so later emissions do not append the same items a
        // second time.
        appRepository().modes(device.id)
            .take(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { models ->
                adapter.modeItems += models.map {
                    ExportItem(it)
                }.toTypedArray()
                // The three loads can finish in any order, so each one rebuilds the rows from all
                // the lists gathered so far.
                adapter.setupItems()
                adapter.notifyDataSetChanged()
            }
            .disposeBy(compositeDisposable)


        appRepository().commands(device.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .take(1)
            .subscribe { models ->
                adapter.commandItems += models.map {
                    ExportItem(it)
                }.toTypedArray()
                adapter.setupItems()
                adapter.notifyDataSetChanged()
            }
            .disposeBy(compositeDisposable)


        // replacesSync runs synchronously, so fromCallable moves it onto the io thread like the
        // two streams above.
        Single.fromCallable {
            appRepository().replacesSync(device.id, false)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { models ->
                adapter.replaceItems += models.map {
                    ExportItem(it)
                }.toTypedArray()
                adapter.setupItems()
                adapter.notifyDataSetChanged()
            }
            .disposeBy(compositeDisposable)
    }

    /**
     * It is set when the folder action is chosen or when the system reattaches the chooser; the
     * chooser callbacks run only after that.
     */
    lateinit var dialog: DirectoryChooserFragment
    lateinit var jsonObject: JsonObject

    /**
     * The folder chooser that the system restores with a recreated activity is taken up again.
     */
    override fun onAttachFragment(fragment: android.app.Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is DirectoryChooserFragment) dialog = fragment
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // jsonObject is written only once an export is pending; onCreate parses it back.
        if (::jsonObject.isInitialized) outState.putString("jsonObject", jsonObject.toString())
    }

    override fun onSelectDirectory(path: String) {
        dialog.dismiss()
        // The file gets the same device-based name as the share and save actions, but it goes into
        // the chosen folder.
        requestPermissionAndSave(jsonObject, "${device.name}.iksytal", path)
    }

    override fun onCancelChooser() {
        dialog.dismiss()
    }
}
