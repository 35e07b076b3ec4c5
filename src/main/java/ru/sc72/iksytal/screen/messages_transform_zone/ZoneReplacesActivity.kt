/*
 * Shows a device's zone replaces in a list and lets the user add, edit or remove them. On creation
 * it reads the device from the intent and queries the repository on an IO thread, then hands the
 * results to the adapter on the main thread. Long-pressing a row opens a popup menu: edit opens
 * AddZoneReplaceActivity with the replace and device, and remove asks for confirmation. On
 * confirmation, one field of the replace is blanked, and the replace is then deleted or saved
 * depending on whether any field still holds text.
 */
package ru.sc72.iksytal.screen.messages_transform_zone

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.view.View
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_zone_replaces.*
import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceStub
import ru.sc72.iksytal.model.ReplaceStubType
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.startActivity

class ZoneReplacesActivity : BaseActivity(), ZoneReplacesAdapter.OnItemClick {

    lateinit var adapter: ZoneReplacesAdapter
    lateinit var device: Device

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zone_replaces)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The activity implements ZoneReplacesAdapter.OnItemClick, so it is passed to the adapter
        // to receive row clicks and long clicks.
        adapter = ZoneReplacesAdapter(this, this)
        // Starts the adapter with an empty array so the list has data to bind before the
        // repository query returns.
        adapter.newData(arrayOf())
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // If the extra is missing or is not a Device, the screen finishes and returns before any
        // query, so the lateinit device is always set when later code uses it.
        device = intent.getSerializableExtra(Keys.DEVICE) as? Device
                ?: run { finish(); return }

        appRepository().replaces(device.id, ReplaceType.ZONE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({ replaces ->
                adapter.newData(replaces)

                // Redraws the whole list after the adapter's data has been replaced.
                adapter.notifyDataSetChanged()
            }).disposeBy(compositeDisposable)

        // The floating button opens the add screen for the same device.
        fab.setOnClickListener { startActivity(AddZoneReplaceActivity::class.java, device) }
    }

    override fun replaceClick(replace: Replace) {
    }

    override fun replaceLongClick(replaceStub: ReplaceStub, view: View) {
        showDialog(replaceStub, view)
    }

    private fun showDialog(replace: ReplaceStub, view: View) {
        val menu = PopupMenu(this, view)
        menu.inflate(R.menu.menu_replace_popup)
        // Returning true marks the menu item as handled, whichever item was chosen.
        menu.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.remove)
                showRemoveDialog(replace)

            if (item.itemId == R.id.edit)
                clickReplace(replace)

            true
        }

        menu.show()
    }

    fun showRemoveDialog(replace: ReplaceStub) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.replace_remove_dialog_title)
        builder.setMessage(R.string.replace_remove_dialog_message)

        // Only the positive button changes data; the neutral button just closes the dialog.
        builder.setPositiveButton("Да") { _, _ -> removeReplace(replace) }

        builder.setNeutralButton("Нет") { dialog, _ -> dialog.dismiss() }

        builder.show()
    }

    private fun removeReplace(replace: ReplaceStub) {
        // Clears only the field that the long-pressed row stands for; for example, STATE_H blanks
        // hState and leaves the other five fields as they were.
        when (replace.replaceStubType) {
            ReplaceStubType.NAME -> replace.replace.zoneFields.zoneName = ""
            ReplaceStubType.STATE_N -> replace.replace.zoneFields.nState = ""
            ReplaceStubType.STATE_H -> replace.replace.zoneFields.hState = ""
            ReplaceStubType.STATE_L -> replace.replace.zoneFields.lState = ""
            ReplaceStubType.STATE_X -> replace.replace.zoneFields.xState = ""
            ReplaceStubType.STATE_XX -> replace.replace.zoneFields.xxState = ""
        }

        // Once every field is cleared the whole replace is removed, otherwise it is saved
        if (replace.replace.zoneFields.zoneName.isEmpty() &&
            replace.replace.zoneFields.nState.isEmpty() &&
            replace.replace.zoneFields.hState.isEmpty() &&
            replace.replace.zoneFields.lState.isEmpty() &&
            replace.replace.zoneFields.xState.isEmpty() &&
            replace.replace.zoneFields.xxState.isEmpty())
            // For example, if zoneName was the only filled field and its row is removed, all six
            // fields are now empty and the record is deleted; if nState still holds text, the
            // edited record is saved instead.
            Single.fromCallable {
                appRepository().removeReplace(replace.replace)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe { _ ->
                }.disposeBy(compositeDisposable)
        else
            Single.fromCallable {
                appRepository().saveReplace(replace.replace)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe { _ ->
                }.disposeBy(compositeDisposable)
    }

    fun clickReplace(replace: ReplaceStub) {
        val intent = Intent(this, AddZoneReplaceActivity::class.java)
        // The edit screen receives the underlying Replace under the literal key "replace",
        // together with the device under Keys.DEVICE.
        intent.putExtra("replace", replace.replace)
        intent.putExtra(Keys.DEVICE, device)
        startActivity(intent)
    }
}
