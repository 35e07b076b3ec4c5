/*
 * Provides a base activity that sets up the toolbar's up navigation and a shared progress dialog,
 * and puts runtime-permission checks in front of sending SMS, calling, exporting, sharing and
 * picking files. Subscriptions made from user actions go into compositeDisposable and stay alive
 * until onDestroy. The SMS-result listener is added in onStart to foregroundDisposable and removed
 * in onStop, so results are only reported while the activity is started. To send an SMS, the user
 * confirms in a dialog, permissions are requested, the progress dialog is shown and appSmsSender
 * is called. The outcome comes back through sendResultPublishSubject, whose handler hides the
 * progress dialog and reports success or error.
 */
package ru.sc72.iksytal.screen

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import com.google.gson.JsonObject
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileWriter

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.SmsCommand
import ru.sc72.iksytal.sms.sendResultPublishSubject
import ru.sc72.iksytal.sms.send.appSmsSender
import ru.sc72.iksytal.utils.disposeBy
import ru.sc72.iksytal.utils.showAlert
import ru.sc72.iksytal.utils.showError

open class BaseActivity : AppCompatActivity() {

    /**
     * Created in onCreate, so showProgress and hideProgress must not be called before onCreate has
     * run.
     */
    private lateinit var progressDialog: ProgressDialog
    lateinit var compositeDisposable: CompositeDisposable
    /**
     * Rebuilt on every onStart because a disposed CompositeDisposable disposes anything added to
     * it afterwards.
     */
    lateinit var foregroundDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressDialog = ProgressDialog(this).apply {
            this.setTitle(R.string.progress_title)
            this.setMessage(getString(R.string.progress_message))
        }
        compositeDisposable = CompositeDisposable()
    }

    override fun onStart() {
        super.onStart()
        foregroundDisposable = CompositeDisposable()
        // Denied permissions in requestPermissionAndSend also arrive here, as a result with
        // isSuccess set to false, so both paths share one error message.
        sendResultPublishSubject.subscribe {
            hideProgress()
            if (it.isSuccess) {
                Toast.makeText(this, R.string.send_message_success, Toast.LENGTH_LONG).show()
            } else {
                this.showError(R.string.sms_error_message)
            }
        }.disposeBy(foregroundDisposable)
    }

    override fun onStop() {
        super.onStop()
        foregroundDisposable.dispose()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        // Layouts without a view whose id is R.id.toolbar keep the default action bar and get no
        // up arrow from here.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            val actionBar = supportActionBar
            if (actionBar != null) {
                // Tapping the up arrow reaches onOptionsItemSelected as android.R.id.home, which
                // finishes the activity.
                actionBar.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    //permissions

    fun requestPermissionAndSend(device: Device, command: SmsCommand) {
        val alert = AlertDialog.Builder(this).apply {
            this.setTitle(R.string.send_message_question_title)
            // The recipient shown is sim1 when activeSim is 0 and sim2 for any other value,
            // followed by the device name in parentheses. For example, activeSim 1 gives "sim2
            // (name)".
            this.setMessage(String.format(getString(R.string.send_message_question_text),
                    command.smsText(device), "${if (device.activeSim == 0) device.sim1 else device.sim2} (${device.name})"))
            this.setCancelable(true)
            this.setPositiveButton(R.string.send_message_button_yes) { _, _ ->
                RxPermissions(this@BaseActivity)
                        .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS)
                        .subscribe {
                            if (it) {
                                showProgress()
                                appSmsSender().sendCommand(this@BaseActivity, device, command)
                            } else {
                                // Publishing a failed result lets the onStart subscriber hide the
                                // progress dialog and show the SMS error, exactly as after a
                                // failed send.
                                val result = command.sendResult()
                                result.isSuccess = false
                                sendResultPublishSubject.onNext(result)
                            }
                        }.disposeBy(compositeDisposable)
            }
            // The negative button and a cancel by back or outside tap both end at
            // progressDialog.dismiss(), which does nothing if the dialog is not showing.
            this.setNegativeButton(R.string.send_message_button_no) { dialog, _ ->
                progressDialog.dismiss()
                dialog.cancel()
            }
            this.setOnCancelListener {
                progressDialog.dismiss()
            }
        }

        val dialog = alert.create()
        dialog.show()
        // AlertDialog creates its buttons during show(), so this recolouring has to come after
        // dialog.show() to find them.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply {
            setTextColor(context.resources.getColor(R.color.colorAccent))
        }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).apply {
            setTextColor(context.resources.getColor(R.color.colorAccent))
        }
        dialog.findViewById<TextView>(android.R.id.message)?.apply {
            setTextColor(context.resources.getColor(R.color.colorPrimary))
        }
    }

    /**
     * If storage permission is denied, the user gets no message and nothing is written. The same
     * holds for the invoke, call and pick variants below.
     */
    fun requestPermissionAndSave(jsonObject: JsonObject, fileName: String, path: String? = null) {
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        saveFile(jsonObject, fileName, path)
                    }
                }.disposeBy(compositeDisposable)
    }

    fun requestPermissionAndInvoke(closure: () -> Unit) {
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        closure()
                    }
                }.disposeBy(compositeDisposable)
    }

    @SuppressLint("MissingPermission")
    fun requestPermissionAndCall(phoneNumber: String) {
        RxPermissions(this)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe {
                    if (it) {
                        // ACTION_CALL starts the call without a dialer confirmation, which is why
                        // CALL_PHONE must be granted first.
                        Intent(Intent.ACTION_CALL).apply {
                            this.data = Uri.parse("tel:$phoneNumber")
                        }.also {
                            this@BaseActivity.startActivity(it)
                        }
                    }
                }.disposeBy(compositeDisposable)
    }

    fun requestPermissionAndShare(jsonObject: JsonObject, fileName: String) {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        saveFile(jsonObject, fileName, share = true)
                    }
                }.disposeBy(compositeDisposable)
    }

    fun saveFile(jsonObject: JsonObject, fileName: String, path: String? = null, share: Boolean = false) {
        // The write runs on the io scheduler and the result is handled on the main thread. Any
        // exception, including one from the write, goes to the error callback.
        Single.fromCallable {
            val dir =
                    if (path != null) {
                        File(path)
                    } else {
                        // With no path given, the file goes into an iKsytal folder at the external
                        // storage root.
                        File(Environment.getExternalStorageDirectory().absolutePath + "/iKsytal")
                    }

            // The result of mkdirs is ignored because an existing directory is fine. A real
            // failure shows up when the FileWriter opens.
            dir.mkdirs()
            val file = File(dir, fileName)
            // FileWriter replaces any existing file with the same name, and use closes the writer
            // even if the write throws.
            FileWriter(file).use { f ->
                f.write(jsonObject.toString())
                f.flush()
            }

            file
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (share) {
                        // When sharing, the success alert is skipped and a chooser is shown that
                        // carries the file as EXTRA_STREAM.
                        Intent(Intent.ACTION_SEND).apply {
                            this.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(it))
                            this.type = "text/*"
                        }.also {
                            startActivity(Intent.createChooser(it, getString(R.string.share_chooser_title)))
                        }
                    } else {
                        this@BaseActivity.showAlert(getString(R.string.export_alert_success_title),
                                getString(R.string.export_alert_success_message, it.absolutePath))
                    }
                }) {
                    it.printStackTrace()
                    showError(R.string.export_alert_error_message)
                }.disposeBy(compositeDisposable)
    }

    fun requestPermissionAndPickFile(requestCode: Int) {
        RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        pickFile(requestCode)
                    }
                }.disposeBy(compositeDisposable)
    }

    private fun pickFile(requestCode: Int) {
        // A vendor-specific pick action is tried first. If no activity resolves it,
        // ACTION_GET_CONTENT for octet-stream is used instead. The selection comes back through
        // onActivityResult with the given requestCode.
        var intent = Intent("com.sec.android.app.myfiles.PICK_DATA")
        intent.putExtra("CONTENT_TYPE", "*/*")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        if (packageManager.resolveActivity(intent, 0) == null) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "application/octet-stream"
        }

        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            showError(R.string.no_file_manager)
        }
    }

    fun showProgress() {
        progressDialog.show()
    }

    fun hideProgress() {
        progressDialog.dismiss()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            this.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here drops pending permission requests and file writes, so their callbacks do
        // not reach a destroyed activity.
        compositeDisposable.dispose()
    }
}
