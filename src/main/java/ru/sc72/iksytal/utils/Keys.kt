/*
 * Holds the intent extra key under which a Device is passed to an activity.
 */
package ru.sc72.iksytal.utils

interface Keys {
    companion object {
        val DEVICE = "device"
    }
}
