/*
 * Lists the eight kinds a ReplaceStub's replaceStubType can hold.
 */
package ru.sc72.iksytal.model

enum class ReplaceStubType {
    NAME, ENABLE, DISABLE, STATE_N, STATE_H, STATE_L, STATE_X, STATE_XX
}
