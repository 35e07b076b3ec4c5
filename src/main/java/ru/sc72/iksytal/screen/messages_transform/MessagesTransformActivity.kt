/*
 * A settings screen for how a device's messages are transformed. It reads the Device from the
 * intent, gives it to MessagesTransformAdapter and handles that adapter's callbacks. The checkbox
 * callback saves showMessageWithoutRules, and the other four callbacks each open a replacement
 * screen with the same device. Closing returns the possibly changed device to the caller as an OK
 * result.
 */
package ru.sc72.iksytal.screen.messages_transform

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.screen.messages_transform_rele.ReleReplacesActivity
import ru.sc72.iksytal.screen.messages_transform_replace.RandomReplacesActivity
import ru.sc72.iksytal.screen.messages_transform_term.TermReplacesActivity
import ru.sc72.iksytal.screen.messages_transform_zone.ZoneReplacesActivity
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.startActivity

class MessagesTransformActivity : BaseActivity(), MessagesTransformAdapter.onItemClick {
	/**
	 * This is set only when the intent carries a device, and finish() reads it.
	 */
	lateinit var device: Device

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_messages_transform)

		val device = intent.getSerializableExtra(Keys.DEVICE) as? Device
		if (device != null) {
			this.device = device

			findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
			// The activity is passed twice because it is both the screen and the adapter's
			// onItemClick implementation.
			findViewById<RecyclerView>(R.id.recyclerView).adapter = MessagesTransformAdapter(this, this, this.device)
			return
		}
		// Without a device there is no result to return, so the override below is passed by.
		super.finish()
	}

	override fun onCheckboxChanged(checked: Boolean) {
		// The in-memory device changes at once, so finish() returns the new value even if the save
		// has not completed.
		device.showMessageWithoutRules = checked
		// The save runs on an io thread, and the list is redrawn on the main thread afterwards.
		// The subscription is tied to the inherited compositeDisposable.
		Single.fromCallable { appRepository().updateDevice(device) }
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe { _ ->
					findViewById<RecyclerView>(R.id.recyclerView).adapter.notifyDataSetChanged()
				}.disposeBy(compositeDisposable)
	}

	override fun onReleClicked() {
		// Each replacement screen receives the current device through the startActivity helper.
		startActivity(ReleReplacesActivity::class.java, device)
	}

	override fun onTermClicked() {
		startActivity(TermReplacesActivity::class.java, device)
	}

	override fun onZoneClicked() {
		startActivity(ZoneReplacesActivity::class.java, device)
	}

	override fun onReplacesClicked() {
		startActivity(RandomReplacesActivity::class.java, device)
	}

	override fun finish() {
		// The result carries the device with every change made on this screen, such as the
		// checkbox state.
		val data = Intent()
		data.putExtra(Keys.DEVICE, device)
		setResult(Activity.RESULT_OK, data)
		super.finish()
	}
}
