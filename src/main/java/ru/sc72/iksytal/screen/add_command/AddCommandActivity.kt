/*
 * Screen for composing a new SMS command for the one device passed in the launching intent, shown
 * as a vertical list by AddCommandAdapter. The adapter reports user actions through three closures
 * set here: save, version error and scroll-to-bottom. On save the name is checked, then the
 * entry's own validation runs. The built command is then stored on the io scheduler with an order
 * index one below the repository's current minimum, and the screen closes on the main thread once
 * the write completes.
 */
package ru.sc72.iksytal.screen.add_command

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.utils.showAlert
import ru.sc72.iksytal.utils.showError
import ru.sc72.iksytal.widget.IKToolbar

class AddCommandActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_command)
        setSupportActionBar(findViewById<IKToolbar>(R.id.toolbar))

        // Without a Device extra the screen finishes and returns at once, so no adapter or
        // closures are set up.
        val device = intent.getSerializableExtra(Keys.DEVICE) as? Device ?: run {
            finish()
            return
        }

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        val adapter = AddCommandAdapter(this, device)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        adapter.saveClickClosure = {
            if(it.name.isEmpty()) {
                showError(getString(R.string.add_command_error_name))
            } else {
                val validationResult = it.isValid()
                if(validationResult.isValid) {
                    Single.fromCallable {
                        val newCommand = it.command(device)
                        // Example: if minOrderIndex returns 3 for this device, the new command
                        // gets 2, one lower than the returned minimum.
                        newCommand.orderIndex = appRepository().minOrderIndex(device.id) - 1
                        appRepository().saveCommand(newCommand)
                    }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { _ ->
                                finish()
                            }
                } else {
                    // An invalid result is expected to carry a message id; if it is null, fail()
                    // is called instead of showing an error.
                    showError(getString(validationResult.errorTextId ?: fail()))
                }
            }
        }
        adapter.versionErrorClosure = {
            showAlert(R.string.version_error_title, R.string.version_error)
        }
        val expandOffset = resources.getDimensionPixelOffset(R.dimen.expand_offset)
        adapter.scrollToBottomClosure = { adapterPosition, closeKeyboard ->
            if(layoutManager.findLastVisibleItemPosition() <= adapterPosition) {
                if(closeKeyboard) {
                    Handler().postDelayed({ findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(0, expandOffset) }, 200)
                } else {
                    findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(0, expandOffset)
                }
            }
        }
    }

}
