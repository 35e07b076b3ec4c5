package ru.sc72.iksytal.screens

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.telephony.SmsManager
import android.support.v7.widget.RecyclerView
import android.view.View

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.io.Serializable

import ru.sc72.iksytal.utils.Keys

/**
 * Starts [cls] as the app does: an Intent with the device under [key], the SMS permissions granted
 * and no SMS sent yet.
 */
fun <T : Activity> start(cls: Class<T>, device: Serializable, key: String = Keys.DEVICE): T {
    shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE)
    shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams()
    // A tall screen, so every row of these short lists is laid out.
    RuntimeEnvironment.setQualifiers("w400dp-h2000dp")
    val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, device)
    val activity = Robolectric.buildActivity(cls, intent).setup().get()
    idle()
    return activity
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The view of the list's row at [position], laid out. */
fun RecyclerView.row(position: Int): View {
    idle()
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Taps "Yes" in the send confirmation BaseActivity shows before every SMS. */
fun confirmSend() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
