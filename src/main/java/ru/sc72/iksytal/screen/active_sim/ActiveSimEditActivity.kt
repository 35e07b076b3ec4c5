/*
 * Edits which SIM a Device uses: the app-side slot and the phone subscription, shown as rows of
 * ActiveSimEditAdapter. The Device arrives as a serializable intent extra. The adapter's listeners
 * change that same object, and it goes back to the caller under the same key when the screen
 * finishes. On API 22 and later the screen asks for READ_PHONE_STATE and, if granted, passes the
 * active subscriptions to the adapter.
 */
package ru.sc72.iksytal.screen.active_sim

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.SubscriptionManager
import android.util.Log

import com.tbruyelle.rxpermissions2.RxPermissions


import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.fail
import ru.sc72.iksytal.utils.showAlert

class ActiveSimEditActivity : BaseActivity() {

    companion object {
        /**
         * The same key is used to read the Device in onCreate and to write it back in finish().
         */
        val DEVICE_EXTRA = "device"
    }

    lateinit var device: Device

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active_sim)

        // Валидация переданных данных
        device = intent.getSerializableExtra(DEVICE_EXTRA) as? Device ?: fail()

        // Адаптер для RecyclerView
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)

        val adapter = ActiveSimEditAdapter(this, device)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // Called from the change-button row; the command is sent only when the Device reports a
        // valid active SIM, otherwise an error dialog is shown.
        adapter.changeActiveSimClosure = {
            if (device.isActiveSimValid()) {
                requestPermissionAndSend(device, SwapSimCommand())
            } else {
                AlertDialog.Builder(this)
                        .setTitle(R.string.error_title)
                        .setMessage(R.string.password_setup_active_phone_error)
                        .setPositiveButton(R.string.error_button, null)
                        .show()
            }
        }

        adapter.dualSimAnavailableClosure = {
            // API 21 and less
            showAlert(R.string.busy_title, R.string.active_sim_dual_error)
        }

        // SubscriptionManager needs API 22, so older devices keep the adapter's empty simInfoArr.
        if (Build.VERSION.SDK_INT >= 22) {
            RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE).subscribe { isGranted ->
                if (isGranted) {
                    val manager = SubscriptionManager.from(this)
                    // The list is null when no SIM is active
                    val simInfoList = manager.activeSubscriptionInfoList ?: emptyList()

                    Log.d("Sim count", simInfoList.size.toString())
                    for (simInfo in simInfoList) {
                        Log.d("Sim carrier", simInfo.carrierName.toString())
                        Log.d("Sim display", simInfo.displayName.toString())
                    }

                    // Stored untyped; the adapter casts each element back to SubscriptionInfo for
                    // the spinner labels, and notifyDataSetChanged rebinds the phone row with the
                    // new list.
                    adapter.simInfoArr = simInfoList.toTypedArray<Any>()
                    adapter.notifyDataSetChanged()
                }
            }.disposeBy(compositeDisposable)
        }
    }

    /**
     * Each finish, including the default back handling, returns RESULT_OK with the current,
     * possibly edited Device.
     */
    override fun finish() {
        val intent = Intent()

        intent.putExtra(DEVICE_EXTRA, device)
        setResult(RESULT_OK, intent)
        super.finish()
    }
}
