/*
 * Hosts the message list of one device taken from the fragment arguments. onViewCreated attaches a
 * MessagesAdapter to the RecyclerView and subscribes to the repository's message stream. Each
 * emission first runs the auto-clear check on an io thread and is then handed to the adapter on
 * the main thread. The subscription is kept in compositeDisposable, which onDestroyView disposes.
 */
package ru.sc72.iksytal.screen.messages

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ru.sc72.iksytal.R
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Message
import ru.sc72.iksytal.utils.Keys

class MessagesFragment : Fragment() {
	var compositeDisposable: CompositeDisposable? = null

	override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater?.inflate(R.layout.fragment_messages, container, false)
	}

	override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val device = arguments.getSerializable(Keys.DEVICE) as? Device
		// Without a device the whole host activity closes, not just this fragment.
		if (device == null) {
			activity.finish()
			return
		}

		// A new container is made for each view, so a recreated view does not reuse one that was
		// already disposed.
		compositeDisposable = CompositeDisposable()

		getView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
		val adapter = MessagesAdapter(activity)
		getView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

		val disposable: Disposable = appRepository().messages(device.id)
				.subscribeOn(Schedulers.io())
				.doOnNext {
					// This runs on the io scheduler, before observeOn, so deletes stay off the
					// main thread.
					clearMessagesIfNeeded(device, it)
				}
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe {
					android.util.Log.d("Messages", "updated")
					android.util.Log.d("Messages", it.size.toString())
					// The adapter's setter may prepend the hint row before the full refresh.
					adapter.messages = it
					adapter.notifyDataSetChanged()
				}
		compositeDisposable?.add(disposable)
	}

	private fun clearMessagesIfNeeded(device: Device, messages: Array<Message>) {
		if (!device.autoLogClear) return
		if (messages.size <= device.logMaxCount) return
		// For example, 120 messages with logMaxCount 100 delete the last 20 elements of the array.
		// The adapter still receives all 120 in this same emission.
		appRepository().delete(*messages.takeLast(messages.size - device.logMaxCount).toTypedArray())
	}

	override fun onDestroyView() {
		super.onDestroyView()
		compositeDisposable?.dispose()
	}
}
