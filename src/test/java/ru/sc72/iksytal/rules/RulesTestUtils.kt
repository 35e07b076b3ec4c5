package ru.sc72.iksytal.rules

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ListView

import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

import java.io.Serializable
import java.time.Duration

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.settle
import ru.sc72.iksytal.utils.Keys

/** Starts [cls] as its callers do: an Intent with the device under Keys.DEVICE, plus [extras]. */
fun <T : Activity> start(cls: Class<T>, device: Device?, vararg extras: Pair<String, Serializable>): T =
        startController(cls, device, *extras).get()

/** Like [start], but returns the controller, so a test can recreate or destroy the activity. */
fun <T : Activity> startController(cls: Class<T>, device: Device?, vararg extras: Pair<String, Serializable>): ActivityController<T> {
    val intent = Intent(RuntimeEnvironment.getApplication(), cls)
    device?.let { intent.putExtra(Keys.DEVICE, it) }
    extras.forEach { intent.putExtra(it.first, it.second) }
    return Robolectric.buildActivity(cls, intent).setup()
}

/** Starts the activity that [from] last started, with the Intent it used. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> startNext(from: Activity): T {
    val intent = shadowOf(from).nextStartedActivity
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

/** Lays the list out tall enough for all its rows and returns the row at [position]. */
fun RecyclerView.row(position: Int): View {
    settle(100)
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 720, 6000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/**
 * Removes the rule at [position] of a rule list: a long press by touch, which opens no editor
 * when the finger lifts, "remove" in its menu, then "yes".
 */
fun removeRow(rows: RecyclerView, position: Int) {
    val row = rows.row(position)
    val down = SystemClock.uptimeMillis()
    row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
    row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
    shadowOf(Looper.getMainLooper()).idle()
    assertNull(shadowOf(rows.context as Activity).nextStartedActivity)
    val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
    val item = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == R.id.remove }
    menu.performItemClick(null, item, item.toLong())
    (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}
