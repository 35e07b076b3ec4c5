package ru.sc72.iksytal.model

/**
 * commandIndex is 0 when a caller gives none.
 */
class CommandSendResult(

        var isSuccess: Boolean = true,
        val commandType: SmsCommandType,
        val commandIndex: Int = 0,
        // Settings, sensors, terms and diagnostics commands pass two more values that nothing reads.
        @Suppress("UNUSED_PARAMETER") attempts: Int = 1,
        @Suppress("UNUSED_PARAMETER") error: String? = null

)
