/*
 * Screen for creating or editing one device's zone replacement. onCreate reads the device and an
 * optional existing Replace from the intent, marks it as ZONE for that device, then passes it to a
 * list adapter. The adapter calls back into addZoneReplace, which checks the number and block. It
 * then deletes or saves the rule on an IO thread and closes the screen on the main thread.
 */
package ru.sc72.iksytal.screen.messages_transform_zone

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_zone_replace.*
import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.showError

class AddZoneReplaceActivity : BaseActivity(), AddZoneReplaceAdapter.OnItemClick {
    /**
     * Default empty rule, kept only when the intent has no "replace" extra.
     */
    var replace = Replace()
    lateinit var adapter: AddZoneReplaceAdapter
    lateinit var device: Device
    var searchDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_zone_replace)
        // Without a Device extra the activity finishes at once, and the return ends onCreate so no
        // view setup runs.
        device = intent.getSerializableExtra(Keys.DEVICE) as? Device ?: return finish()
        // Tells the adapter whether it is editing an existing rule or creating one.
        var has_replace = false

        if (intent.hasExtra("replace")) {
            has_replace = true
            replace = intent.getSerializableExtra("replace") as Replace
        }
        // Set after the optional load, so an edited rule is also marked as ZONE and tied to this
        // device.
        replace.type = ReplaceType.ZONE
        replace.deviceId = device.id

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter gets this Replace object, this activity as its click callback, and
        // compositeDisposable for its own work.
        adapter = AddZoneReplaceAdapter(this, has_replace, this, replace, compositeDisposable)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    override fun onDestroy() {
        searchDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Called by the adapter. The parameter shadows the replace field, so the checks and the
     * repository call use the adapter's object.
     */
    override fun addZoneReplace(replace: Replace) {
        // Checks run in order and return at the first failure, so only one error is shown and
        // nothing is written.
        if (replace.number.numberName.isEmpty()) {
            showError(resources.getString(R.string.add_rele_replace_number_error))
            return
        }
        if (!replace.isNumberValid(replace.number.numberName)){
            showError(R.string.add_zone_replace_number_format_error)
            return
        }

        // The block is required only for EXT_BLOCK numbers, and a bad block format stops the save.
        if (replace.number.numberType == ReplaceDeviceType.EXT_BLOCK) {
            if(replace.number.block.isEmpty()){
                showError(resources.getString(R.string.add_rele_replace_name_error))
                return
            }

            if(!replace.isNumberValid(replace.number.block)){
                showError(resources.getString(R.string.add_zone_replace_block_number_format_error))
                return
            }

        }

        // With all zone fields empty the replacement is removed, otherwise it is saved
        if (replace.zoneFields.zoneName
                .isEmpty() &&
            replace.zoneFields.nState
                .isEmpty() &&
            replace.zoneFields.hState
                .isEmpty() &&
            replace.zoneFields.lState
                .isEmpty() &&
            replace.zoneFields.xState
                .isEmpty() &&
            replace.zoneFields.xxState
                .isEmpty()
        ) {
            // The repository call runs off the main thread, and finish runs on the main thread
            // once it completes. The subscription is added to compositeDisposable.
            Single.fromCallable { appRepository().removeReplace(replace) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    finish()
                }
                .disposeBy(compositeDisposable)

        } else {
            // Same flow as the removal branch, but the rule is stored instead of deleted.
            Single.fromCallable { appRepository().saveReplace(replace) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    finish()
                }
                .disposeBy(compositeDisposable)
        }
    }
}
