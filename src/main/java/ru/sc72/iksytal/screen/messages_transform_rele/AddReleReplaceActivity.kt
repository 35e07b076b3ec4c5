/*
 * Shows a screen for creating or editing a relay replace that belongs to one device. onCreate
 * reads the device from the intent, and finishes if it is absent. It also reads an optional
 * existing replace, binds that replace to the device as RELE, and gives the same object to
 * AddReleAdapter. The adapter reports back through the OnItemClick callback addReleReplace, which
 * validates the number fields and then saves or removes the replace on the io scheduler.
 * tryFindReplaceInDatabase loads the device's stored relay replaces and, when one matches the
 * given number, puts it into the adapter.
 */
package ru.sc72.iksytal.screen.messages_transform_rele

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_rele_replace.*

import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.NumberReplaceFields
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.showError
import ru.sc72.iksytal.utils.Keys

class AddReleReplaceActivity : BaseActivity(), AddReleAdapter.OnItemClick {

    lateinit var device: Device
    lateinit var adapter: AddReleAdapter
    /**
     * Only the latest lookup subscription is kept here, apart from compositeDisposable, so a new
     * search can cancel the previous one; onDestroy disposes it.
     */
    var searchDisposable: Disposable? = null
    var replace: Replace = Replace()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_rele_replace)

        val device = intent.getSerializableExtra(Keys.DEVICE) as? Device
        if (device == null) {
            finish()
            return
        }
        this.device = device

        // True only when a "replace" extra was passed; the adapter receives this flag.
        var isEdited = false
        if (intent.hasExtra("replace")) {
            this.replace = intent.getSerializableExtra("replace") as Replace
            isEdited = true
        }

        // Type and device id are overwritten even for a passed replace, so an edited entry is
        // always stored as RELE for this device.
        this.replace.type = ReplaceType.RELE
        this.replace.deviceId = this.device.id

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter gets the same replace instance and compositeDisposable as the activity.
        adapter = AddReleAdapter(this, isEdited, this, replace, compositeDisposable)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    override fun onDestroy() {
        searchDisposable?.dispose()

        super.onDestroy()
    }

    /**
     * Checks run in order and stop at the first failure, showing its message: empty number name,
     * invalid number, then, only for EXT_BLOCK, an empty or invalid block.
     */
    override fun addReleReplace(replace: Replace) {
        if (replace.number.numberName.isEmpty()) {
            showError(resources.getString(R.string.add_rele_replace_number_error))
            return
        }
        if (!replace.isNumberValid(replace.number.numberName)) {
            showError(resources.getString(R.string.add_rele_replace_number_format_error))
            return
        }
        if (replace.number.numberType == ReplaceDeviceType.EXT_BLOCK) {
            if (replace.number.block.isEmpty()) {
                showError(resources.getString(R.string.add_rele_replace_name_error))
                return
            }
            if (!replace.isNumberValid(replace.number.block)) {
                showError(resources.getString(R.string.add_rele_replace_block_number_format_error))
                return
            }
        }
        // With every relay field empty the replace is removed instead of saved
        if (replace.relayFields.relayName.isEmpty() &&
            replace.relayFields.enabledState.isEmpty() &&
            replace.relayFields.disableState.isEmpty()) {
            // Both branches finish the activity once the repository call returns, and tie the
            // subscription to compositeDisposable.
            Single.fromCallable {
                appRepository().removeReplace(replace)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> finish() }
                .disposeBy(compositeDisposable)
        } else {
            Single.fromCallable {
                appRepository().saveReplace(replace)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> finish() }
                .disposeBy(compositeDisposable)
        }
    }

    /**
     * Returns without querying while the number name is empty, or while the block is empty for
     * EXT_BLOCK.
     */
    fun tryFindReplaceInDatabase(replaceNumber: NumberReplaceFields) {
        if (replaceNumber.numberName.isEmpty()) return
        if (replaceNumber.numberType == ReplaceDeviceType.EXT_BLOCK) {
            if (replaceNumber.block.isEmpty()) return
        }

        // Disposing first means results from an older query can no longer reach the adapter.
        searchDisposable?.dispose()
        searchDisposable = appRepository().replaces(device.id, ReplaceType.RELE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { replaces ->
                val sameTypeReplaces = replaces.filter { it.number.numberType == replaceNumber.numberType && it.type == ReplaceType.RELE }
                // KSYTAL_GSM entries match on name alone, while other types also need an equal
                // block. When several entries match, each one replaces the adapter's replace in
                // turn, so the last match in the list wins.
                sameTypeReplaces.forEach {
                    if (it.number.numberType == ReplaceDeviceType.KSYTAL_GSM) {
                        if (it.number.numberName == replaceNumber.numberName) {
                            adapter.replace = it
                            // Only adapter row 4 is redrawn after a match.
                            adapter.notifyItemChanged(4)
                        }
                    } else {
                        if (it.number.numberName == replaceNumber.numberName &&
                            it.number.block == replaceNumber.block) {
                            adapter.replace = it
                            adapter.notifyItemChanged(4)
                        }
                    }
                }
            }
    }
}
