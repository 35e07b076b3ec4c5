/*
 * Relay command input as text plus spinner positions, with a range check.
 */
package ru.sc72.iksytal.model

data class RelayCommandFields(
	var relayNumber: String = "",
	var spinner1Index: Int = 0,
	var blockNumber: String = "",
	var spinner2Index: Int = 0,
	var time: String = ""
) {
	/**
	 * Relay must be 1..99 always; block and time need 1..99 only when their spinner is at index 1.
	 */
	fun isValid() =
		relayNumber.toIntOrNull()?.let { it in 1..99 } == true
		&& (if (spinner1Index == 1) blockNumber.toIntOrNull()?.let { it in 1..99 } == true else true)
		&& (if (spinner2Index == 1) time.toIntOrNull()?.let { it in 1..99 } == true else true)
}
