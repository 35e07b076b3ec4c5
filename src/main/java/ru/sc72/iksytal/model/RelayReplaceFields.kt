/*
 * Serializable relay name with its enabled and disabled state labels.
 */
package ru.sc72.iksytal.model

import java.io.Serializable

data class RelayReplaceFields(
	var relayName: String = "",
	var enabledState: String = "",
	var disableState: String = ""
): Serializable
