/*
 * Writes app events to the Bugfender log as debug lines, with each event's key as the tag and the
 * given value as the message text.
 */
package ru.sc72.iksytal.utils

import android.content.Context

import com.bugfender.sdk.Bugfender

object MetricsService {

    enum class Event(val key: String) {
        DEVICES_LIST("devices_list"),
        DEVICES_NAMES("devices_names"),
        SMS_RECEIVED("sms_received"),
        SMS_SELECT_DEVICES("sms_select_devices"),
        MESSAGE_TO_SAVE("message_to_save"),
        MESSAGE_TO_DENY("message_to_deny"),
        MESSAGE_SAVE_SUCCESS("message_save_success"),
        MESSAGE_SAVE_ERROR("message_save_error"),
        ON_RECEIVE("on_receive"),
    }

    /**
     * Each call logs at once through Bugfender.d; nothing is batched or counted here.
     */
    fun logEvent(context: Context, event: Event, value: String) {
        Bugfender.d(event.key, value)
    }

}
