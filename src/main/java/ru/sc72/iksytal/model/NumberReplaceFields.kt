/*
 * Holds numberName, numberType and block, defaulting to KSYTAL_GSM and empty strings;
 * Serializable.
 */
package ru.sc72.iksytal.model

import java.io.Serializable

data class NumberReplaceFields(var numberName: String = "",
                               var numberType: ReplaceDeviceType = ReplaceDeviceType.KSYTAL_GSM,
                               var block: String = ""): Serializable
