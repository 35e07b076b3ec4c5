/*
 * Screen that lists one device's random replaces and lets the user add, edit or remove them. After
 * onCreate checks the device, it sets up the adapter, loads the replaces of type RANDOM from the
 * repository on an IO thread and hands the resulting array to the adapter. The activity acts as
 * the adapter's click listener. A tap or the popup's edit item opens AddRandomReplaceActivity with
 * that replace. A long press opens a popup whose remove item leads to a confirmation dialog.
 */
package ru.sc72.iksytal.screen.messages_transform_replace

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

import kotlinx.android.synthetic.main.activity_random_replaces.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.startActivity

class RandomReplacesActivity : BaseActivity(), RandomReplacesAdapter.OnItemClickListener {
    lateinit var device: Device
    lateinit var adapter: RandomReplacesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_random_replaces)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The device is required because the query and the add or edit screens all depend on its
        // id; without it the activity finishes.
        val device = intent.getSerializableExtra(Keys.DEVICE) as? Device
        if (device == null) {
            finish()
            return
        }

        this.device = device

        adapter = RandomReplacesAdapter(this, this)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // Each emitted array replaces the adapter's whole list, and the full list is redrawn on
        // the main thread.
        appRepository().replaces(this.device.id, ReplaceType.RANDOM)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    adapter.replaces = it
                    adapter.notifyDataSetChanged()
                })
                .disposeBy(compositeDisposable)

        fab.setOnClickListener {
            // Opens the add screen with only the device, so AddRandomReplaceActivity starts a new
            // replace.
            startActivity(AddRandomReplaceActivity::class.java, this.device)
        }
    }

    /**
     * Uses the same "replace" and Keys.DEVICE extras that AddRandomReplaceActivity reads, so that
     * screen opens in edit mode.
     */
    override fun clickReplace(replace: Replace) {
        val intent = Intent(this, AddRandomReplaceActivity::class.java)
        intent.putExtra("replace", replace)
        intent.putExtra(Keys.DEVICE, device)
        startActivity(intent)
    }

    /**
     * The popup is anchored to the long-pressed row, and returning true marks any menu item as
     * handled.
     */
    override fun showDialog(replace: Replace, view: View) {
        val menu = PopupMenu(this, view)
        menu.inflate(R.menu.menu_replace_popup)
        menu.setOnMenuItemClickListener {
            if (it.itemId == R.id.remove)
            {
                showRemoveDialog(replace)
            }
            if (it.itemId == R.id.edit)
            {
                clickReplace(replace)
            }
            true
        }
        menu.show()
    }

    /**
     * Removal runs on an IO thread; the empty success handler does nothing, so this method itself
     * does not change the list.
     */
    private fun removeReplace(replace: Replace) {
        Single.fromCallable { appRepository().removeReplace(replace) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ _ -> }).disposeBy(compositeDisposable)
    }

    /**
     * Only the positive button removes the replace; the neutral button just closes the dialog.
     */
    fun showRemoveDialog(replace: Replace) {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.replace_remove_dialog_title)
            setMessage(R.string.replace_remove_dialog_message)
            setPositiveButton("Да") { dialog, pos ->
                removeReplace(replace)
            }
            setNeutralButton("Нет") { dialog, pos ->
                dialog.dismiss()
            }
        }.show()
    }
}
