/*
 * Activity helpers that show one-button alert dialogs, start activities with an optional Device
 * extra, track disposables, fail with an AssertionError and rewrite server addresses. Every dialog
 * uses R.string.error_button as its only button with no click listener, so pressing it just closes
 * the dialog.
 */
package ru.sc72.iksytal.utils

import android.app.Activity
import android.content.Intent
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device

/**
 * The dialog text is throwable.message, which may be null.
 */
fun Activity.showError(throwable: Throwable) {

    AlertDialog.Builder(this)
            .setTitle(R.string.error_title)
            .setMessage(throwable.message)
            .setPositiveButton(R.string.error_button, null)
            .show()

}

fun Activity.showError(message: String) {

    AlertDialog.Builder(this)
            .setTitle(R.string.error_title)
            .setMessage(message)
            .setPositiveButton(R.string.error_button, null)
            .show()

}

fun Activity.showError(@StringRes message: Int) {

    AlertDialog.Builder(this)
            .setTitle(R.string.error_title)
            .setMessage(message)
            .setPositiveButton(R.string.error_button, null)
            .show()

}

fun Activity.showAlert(@StringRes title: Int, @StringRes message: Int) {

    AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.error_button, null)
            .show()

}

fun Activity.showAlert(title: String, message: String) {

    AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.error_button, null)
            .show()

}

/**
 * Shows a fixed busy title and message from string resources.
 */
fun Activity.showBusyAlert() {

    showAlert(R.string.busy_title, R.string.busy_message)

}

/**
 * With a null container the safe call yields null, so the elvis throws IllegalStateException
 * instead of leaving the disposable untracked; a container that is already disposed makes add
 * return false, which is not null, so nothing is thrown.
 */
fun Disposable.disposeBy(compositeDisposable: CompositeDisposable?) {
    compositeDisposable?.add(this) ?: throw IllegalStateException("CompositeDisposable null")
}

fun Activity.startActivity(clazz: Class<*>, device: Device) {

    val intent = Intent(this, clazz)
    // The receiving activity reads the device back under the same Keys.DEVICE key.
    intent.putExtra(Keys.DEVICE, device)
    startActivity(intent)

}

fun Activity.startActivity(clazz: Class<*>) {

    val intent = Intent(this, clazz)
    startActivity(intent)

}

/**
 * Because it returns Nothing, it can stand on the right of ?: and give a non-null type, as
 * SmsSentReceiver does.
 */
fun fail(reason: String = ""): Nothing {
    throw AssertionError(reason)
}

/**
 * The address of a file on the maker's web servers. The system property iksytal.server (e.g.
 * http://127.0.0.1:8080, see stubs/web) points the fetches at another server; by default the
 * address stays as given.
 */
fun serverUrl(url: String): String =
        System.getProperty("iksytal.server")?.let { url.replace(Regex("^https?://[^/]+"), it) } ?: url
