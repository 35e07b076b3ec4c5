/*
 * Defines the four device detail tabs. Each entry builds a new fragment for its screen, with the
 * device attached as a serializable argument. Each entry also names the string resource for its
 * tab title.
 */
package ru.sc72.iksytal.screen.device_detail

import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment

import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.screen.device_detail_main.DeviceDetailMainFragment
import ru.sc72.iksytal.screen.device_list.DeviceListActivity
import ru.sc72.iksytal.screen.heating.HeatingFragment
import ru.sc72.iksytal.screen.manage.ManageFragment
import ru.sc72.iksytal.screen.messages.MessagesFragment

internal enum class Page {
    MAIN, MESSAGES, HEATING, MANAGE;

    /**
     * The when covers every entry, so adding a Page without a branch will not compile. Each call
     * returns a new, unattached fragment instance.
     */
    fun fragment(device: Device): Fragment {
        val fragment: Fragment = when (this) {
            MAIN -> DeviceDetailMainFragment()
            MESSAGES -> MessagesFragment()
            HEATING -> HeatingFragment()
            MANAGE -> ManageFragment()
        }
        fragment.arguments = Bundle().apply {
            // The device travels in the fragment arguments under the key each screen reads.
            putSerializable(DeviceListActivity.EXTRA_DEVICE, device)
        }
        return fragment
    }

    /**
     * Returns a string resource id rather than text, and callers resolve it through a Context.
     */
    @StringRes fun title() = when (this) {
        MAIN -> R.string.device_tab_main
        MESSAGES -> R.string.device_tab_messages
        HEATING -> R.string.device_tab_heating
        MANAGE -> R.string.device_tab_manage
    }
}
