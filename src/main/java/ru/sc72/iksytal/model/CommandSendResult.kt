package ru.sc72.iksytal.model

/**
 * commandIndex is 0 when a caller gives none.
 */
class CommandSendResult(

        var isSuccess: Boolean = true,
        val commandType: SmsCommandType,
        val commandIndex: Int = 0

)
