/*
 * Plain enumeration of four constants that carry no fields or behaviour of their own.
 */
package ru.sc72.iksytal.widget

enum class ButtonState {
	DEFAULT,
	WAIT,
	SUCCESS,
	ERROR
}
