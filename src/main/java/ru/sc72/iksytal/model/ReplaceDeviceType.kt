/*
 * Whether a number lives on the main unit or an external block.
 */
package ru.sc72.iksytal.model

enum class ReplaceDeviceType {
	KSYTAL_GSM,
	EXT_BLOCK
}
