/*
 * Shows the relay-type replaces stored for one device in a list and lets the user add, edit or
 * remove them. The device arrives as a serializable intent extra, and the list starts empty until
 * the repository query delivers results on the main thread. A long press opens a popup: edit opens
 * AddReleReplaceActivity with the replace and the device, and remove asks for confirmation before
 * clearing one relay field. Subscriptions are disposed through compositeDisposable.
 */
package ru.sc72.iksytal.screen.messages_transform_rele

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.View

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceStub
import ru.sc72.iksytal.model.ReplaceStubType
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.startActivity
import ru.sc72.iksytal.utils.Keys

class ReleReplacesActivity : BaseActivity(), ReleReplacesAdapter.OnItemClick {
    lateinit var adapter: ReleReplacesAdapter
    lateinit var device: Device

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rele_replaces)

        val bundle = intent.getSerializableExtra(Keys.DEVICE)

        // Without a Device extra the activity closes before touching any views, so the lateinit
        // device field is never read uninitialized.
        if (bundle !is Device) {
            finish()
            return
        } else {
            device = bundle
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = ReleReplacesAdapter(this, this)
        // Seeds the adapter with an empty array so the RecyclerView has data before the
        // asynchronous query returns.
        adapter.newData(arrayOf())
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The query runs on the io scheduler, and each delivered array replaces the adapter data
        // on the main thread.
        appRepository().replaces(device.id, ReplaceType.RELE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    adapter.newData(it)
                    adapter.notifyDataSetChanged()
                }).disposeBy(compositeDisposable)

        // The button passes only the device and no "replace" extra, unlike clickReplace.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { startActivity(AddReleReplaceActivity::class.java, device) }
    }

    /**
     * A short tap does nothing, so editing is reached only through the long-press popup.
     */
    override fun replaceClick(replace: Replace) {

    }

    override fun replaceLongClick(replaceStub: ReplaceStub, view: View) {
        showDialog(replaceStub, view)
    }

    fun showDialog(replace: ReplaceStub, view: View) {
        val popUp = PopupMenu(this, view)
        popUp.inflate(R.menu.menu_replace_popup)
        // Returning true marks any menu click as handled, even for ids other than remove and edit.
        popUp.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.remove) showRemoveDialog(replace)
            if (item.itemId == R.id.edit) clickReplace(replace)

            true
        }
        popUp.show()
    }

    fun showRemoveDialog(replace: ReplaceStub) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.replace_remove_dialog_title)
        builder.setMessage(R.string.replace_remove_dialog_message)
        // Only the positive button triggers removal, while the neutral button just dismisses the
        // dialog.
        builder.setPositiveButton("Да") { _, _ -> removeReplace(replace) }
        builder.setNeutralButton("Нет") { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Clears only the field named by the stub type, then saves or deletes the whole replace. For
     * example, with relayName "A", enabledState "" and disableState "X", removing the NAME stub
     * leaves disableState set, so the replace is saved. If disableState were also empty, it would
     * be removed.
     */
    private fun removeReplace(replace: ReplaceStub) {
        when (replace.replaceStubType) {
            ReplaceStubType.NAME -> replace.replace.relayFields.relayName = ""
            ReplaceStubType.ENABLE -> replace.replace.relayFields.enabledState = ""
            ReplaceStubType.DISABLE -> replace.replace.relayFields.disableState = ""
        }

        // Keep the replace while any relay field is still set, otherwise delete it entirely
        if (replace.replace.relayFields.relayName.isNotEmpty() ||
                replace.replace.relayFields.disableState.isNotEmpty() ||
                replace.replace.relayFields.enabledState.isNotEmpty())
            // Both the save and the delete run off the main thread, and their results are ignored.
            Single.fromCallable { appRepository().saveReplace(replace.replace) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ -> }.disposeBy(compositeDisposable)
        else
            Single.fromCallable { appRepository().removeReplace(replace.replace) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ -> }.disposeBy(compositeDisposable)
    }

    /**
     * The replace travels under the literal key "replace" while the device uses Keys.DEVICE, so
     * the receiving activity must read these same keys.
     */
    fun clickReplace(replace: ReplaceStub){
        val intent = Intent(this, AddReleReplaceActivity::class.java)
        intent.putExtra("replace", replace.replace)
        intent.putExtra(Keys.DEVICE, device)
        startActivity(intent)
    }
}
