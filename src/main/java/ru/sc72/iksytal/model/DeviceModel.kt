/*
 * Lists device models with a lazily computed hyphenated display name; each new constant needs its
 * own desc branch.
 */
package ru.sc72.iksytal.model

enum class DeviceModel {

    GSM_4,
    GSM_4T,
    GSM_8,
    GSM_8T,
    GSM_12,
    GSM_12T;

    val desc: String by lazy {
        when (this) {
            GSM_4 -> "GSM-4"
            GSM_4T -> "GSM-4T"
            GSM_8 -> "GSM-8"
            GSM_8T -> "GSM-8T"
            GSM_12 -> "GSM-12"
            GSM_12T -> "GSM-12T"
        }
    }

}
