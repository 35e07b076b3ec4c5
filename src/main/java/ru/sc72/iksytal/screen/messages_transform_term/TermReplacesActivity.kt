/*
 * Lists the term replacement rules of one device and lets the user add, edit or delete them. The
 * device comes from the intent. Rules are loaded from the repository on the IO scheduler and
 * handed to the adapter on the main thread each time the source emits. Taps and long taps on rows
 * come back through the adapter's listener interface. A tap or the popup's edit item opens the
 * editor with the rule and the device, while the popup's remove item asks for confirmation before
 * deleting the rule in the background.
 */
package ru.sc72.iksytal.screen.messages_transform_term

import android.annotation.SuppressLint
import android.content.DialogInterface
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
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.startActivity

class TermReplacesActivity : BaseActivity(), TermReplacesAdapter.OnItemClickListener {
    /**
     * Set in onCreate only after the intent check passes; clickReplace relies on it when launching
     * the editor.
     */
    lateinit var device: Device
    lateinit var adapter: TermReplacesAdapter

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_term_replaces)

        val deviceTemp = intent.getSerializableExtra(Keys.DEVICE) as? Device
        if (deviceTemp == null) {
            finish()
            return
        }
        device = deviceTemp

        // The activity serves as both the context and the click listener for the adapter.
        adapter = TermReplacesAdapter(this, this)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // Only rules of type TERM for this device are requested. Each result replaces the
        // adapter's whole array and triggers a full redraw, because no item-level changes are
        // computed.
        appRepository().replaces(device.id, ReplaceType.TERM)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    adapter.replaces = it
                    adapter.notifyDataSetChanged()
                }.disposeBy(compositeDisposable)

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            // Opens the editor with only the device, so it starts in create mode with a new rule.
            startActivity(AddTermReplaceActivity::class.java, device)
        }
    }

    override fun clickReplace(replace: Replace) {
        val intent = Intent(this, AddTermReplaceActivity::class.java)

        // These extra keys must match the ones AddTermReplaceActivity reads. The "replace" extra
        // switches it into edit mode with prefilled fields.
        intent.putExtra("replace", replace)
        intent.putExtra(Keys.DEVICE, device)

        startActivity(intent)
    }

    @SuppressLint("CheckResult")
    private fun removeReplace(replace: Replace) {
        // Removal runs on the IO scheduler and its result is ignored; the subscription is tied to
        // compositeDisposable.
        Single.fromCallable {
            appRepository().removeReplace(replace)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { _ ->
        }.disposeBy(compositeDisposable)
    }

    override fun showDialog(replace: Replace, view: View) {
        val popup = PopupMenu(this, view)
        popup.inflate(R.menu.menu_replace_popup)
        popup.setOnMenuItemClickListener {
            if (it.itemId == R.id.remove) {
                showRemoveDialog(replace)
            }
            if (it.itemId == R.id.edit) {
                clickReplace(replace)
            }
            // Returning true marks any menu click as handled, including one matched by neither
            // branch.
            true
        }
        popup.show()
    }

    fun showRemoveDialog(replace: Replace) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.replace_remove_dialog_title)
        alertDialog.setMessage(R.string.replace_remove_dialog_message)
        // Only the positive button deletes; the neutral one just dismisses and leaves the rule
        // untouched.
        alertDialog.setPositiveButton("Да") { _, _ ->
            removeReplace(replace)
        }
        alertDialog.setNeutralButton("Нет") { dialog: DialogInterface?, _: Int ->
            dialog?.dismiss()
        }
        alertDialog.show()
    }

    companion object {
        private val EDIT_TERM_REPLACE = "EDIT_TERM_REPLACE"
    }
}
