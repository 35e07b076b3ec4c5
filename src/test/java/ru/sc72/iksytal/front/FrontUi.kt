package ru.sc72.iksytal.front

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import java.io.File
import java.time.Duration

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import ru.sc72.iksytal.screen.device_list.DeviceListActivity
import ru.sc72.iksytal.model.Device

/** Grants what the screens ask for, as a user who allowed everything. */
fun grantAll() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)

/** Starts [clazz] as the app does: with [device] under the "device" extra (none when null). */
fun <T : Activity> start(clazz: Class<T>, device: Device? = null, intent: Intent = Intent()): T {
    device?.let { intent.putExtra(DeviceListActivity.EXTRA_DEVICE, it) }
    return Robolectric.buildActivity(clazz, intent.setClass(RuntimeEnvironment.getApplication(), clazz)).setup().get()
}

/** Lets frames draw and posted work run (the fake clock moves on). */
fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** The message of the dialog on screen, or null while none shows. */
fun shownMessage(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.message()

fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AlertDialog.accept() {
    getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    frames()
}

/** Picks item [index] of a list dialog. */
fun AlertDialog.pick(index: Int) {
    val list: ListView = listView
    list.performItemClick(null, index, 0)
    frames()
}

fun RecyclerView.row(position: Int): View {
    frames()
    findViewHolderForAdapterPosition(position)?.let { return it.itemView }
    scrollToPosition(position)
    frames()
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun jsonFile(text: String): File = File.createTempFile("device", ".iksytal").apply { writeText(text) }

fun nextStarted(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

/** Picks item [index] of the popup menu that is open (long-press menus of the buttons). */
fun pickPopup(index: Int) {
    fun list(view: View): ListView? = view as? ListView
            ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { list(group.getChildAt(it)) } }
    val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
    list(popup.contentView)!!.performItemClick(null, index, 0)
    frames()
}
