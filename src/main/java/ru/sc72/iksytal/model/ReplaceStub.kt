/*
 * Bundles a display string with its Replace and the ReplaceStubType it represents.
 */
package ru.sc72.iksytal.model

data class ReplaceStub(
        var displayString: String,
        var replace: Replace,
        var replaceStubType: ReplaceStubType)
