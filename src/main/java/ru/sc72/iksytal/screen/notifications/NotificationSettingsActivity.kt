/*
 * Opens a screen for the Device passed in the intent, or closes at once without one. It also sends
 * clicks on the adapter's two rows to the sensor list or the sensor limit screen, passing the
 * device along.
 */
package ru.sc72.iksytal.screen.notifications

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.BaseActivity
import ru.sc72.iksytal.screen.sensor_limit.SensorLimitActivity
import ru.sc72.iksytal.screen.sensors.SensorListActivity
import ru.sc72.iksytal.utils.Keys
import ru.sc72.iksytal.utils.startActivity

class NotificationSettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_settings)

        // The safe cast gives null both when the extra is absent and when it holds another type.
        // Returning after finish() stops the setup, so the closure below always has a non-null
        // device.
        val device = intent.getSerializableExtra(Keys.DEVICE) as? Device
        if (device == null) {
            finish()
            return
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        val adapter = NotificationSettingsAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The adapter reports position minus one, so row 1 arrives as 0 and opens the sensor list.
        // Any other index, in practice 1 from row 2, opens the limit screen.
        adapter.itemClickClosure = {
            if (it == 0) {
                startActivity(SensorListActivity::class.java, device)
            } else {
                startActivity(SensorLimitActivity::class.java, device)
            }
        }
    }
}
