/*
 * Turns the text of a device's reply SMS into typed values. commandFromText splits the text on
 * '='. With exactly one '=', a title suffix or a trailing index pattern picks a cell number, and
 * the text after '=' becomes the value. Otherwise, whole-message patterns pick a command type and
 * the full text is carried as content. modelFromText and versionFromText read the leading
 * space-separated tokens of a message. All three return null on text they do not recognise, and
 * none keeps state between calls.
 */
package ru.sc72.iksytal.sms

import java.util.regex.Pattern

import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.DeviceModel
import ru.sc72.iksytal.model.Response

object SmsParser {
    /**
     * Suffixes are tested in the order written and the first match returns, so the fixed titles
     * win over the numbered patterns below them. For example, a title ending in 'T-datchik SMS' is
     * claimed by its own branch before the generic ' SMS' branch sees it.
     */
    fun commandFromText(text: String): Response? {
        val mapItem = text.split("=")
        // Exactly one '=' is needed for the cell branch. A value that itself contains '=' makes
        // the split longer than two and sends the text to the whole-message branch instead.
        if (mapItem.size == 2) {
            val title = mapItem[0]
            val value = mapItem[1]
            when {
                title.endsWith("T-datchik rele") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 37, value)
                title.endsWith("Parol") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 32, value)
                title.endsWith("ACTIVE ZONE") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 50, value)
                title.endsWith("RADIO ZONE") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 52, value)
                title.endsWith("T-datchik SMS") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 38, value)
                title.endsWith("Syrena") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 36, value)
                title.endsWith("Rele N1") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 39, value)
                title.endsWith("Upravlenie") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 51, value)
                title.endsWith("Otchet") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 33, value)
                title.endsWith("systema KSYTAL") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 30, value)
                title.endsWith("SMS postanovka") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 34, value)
                title.endsWith("SMS snjatie") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 35, value)
                title.endsWith("Zaderjka") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 31, value)
                title.endsWith("Balans") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 48, value)
                title.endsWith("Mikrofon") ->
                    return Response(CommandType.REQUEST_CELL_VALUE, 49, value)
                // the two-digit slot number stands right before the suffix
                title.endsWith(" SMS") && title.length >= 6 -> {
                    // For a title ending in "05 SMS", the slice from length minus 6 to length
                    // minus 4 picks "05", giving slot 5 and cell 15. A non-numeric pair leaves
                    // index null; the when then ends without returning, and the Kluch, E and B
                    // checks below still run.
                    val index = title.substring(title.length-6, title.length-4).toIntOrNull()
                    if (index != null) {
                        return Response(CommandType.REQUEST_CELL_VALUE, index+10, value)
                    }
                }
                // Same scheme for ' DOZVON', which is seven characters long, so the two digits sit
                // from length minus 9 to length minus 7. A title ending in "05 DOZVON" also maps
                // to cell 15, the same cell number as the SMS slot with that index.
                title.endsWith(" DOZVON") && title.length >= 9 -> {
                    val index = title.substring(title.length-9, title.length-7).toIntOrNull()
                    if (index != null) {
                        return Response(CommandType.REQUEST_CELL_VALUE, index+10, value)
                    }
                }
            }
            if (title.contains("Kluch")) {
                // One trailing digit after 'Kluch' is offset by 39, so 'Kluch3' gives cell 42. A
                // digit that is not at the very end does not match.
                val regexpKluch = Pattern.compile("^.*Kluch(\\d)$")
                val matcherKluch = regexpKluch.matcher(title)
                if (matcherKluch.matches()) {
                    val index = matcherKluch.group(1).toIntOrNull()
                    if (index != null) {
                        return Response(CommandType.REQUEST_CELL_VALUE, index+39, value)
                    }
                }
            }
            if (title.contains("E")) {
                // Three uppercase hex digits at the end are read in base 16, so a title ending in
                // 'E0A1' gives E cell 0x0A1 = 161. Lowercase hex fails the pattern.
                val regexpE = Pattern.compile("^.*E([0-9A-F]{3})$")
                val matcherE = regexpE.matcher(title)
                if (matcherE.matches()) {
                    val index = matcherE.group(1).toIntOrNull(16)
                    if (index != null) {
                        return Response(CommandType.E_CELL_VALUE, index, value)
                    }
                }
            }
            if (title.contains("B")) {
                // One or two decimal digits at the end are taken as they are: a title ending in
                // 'B12' gives B cell 12.
                val regexpB = Pattern.compile("^.*B([0-9]{1,2})$")
                val matcherB = regexpB.matcher(title)
                if (matcherB.matches()) {
                    val index = matcherB.group(1).toIntOrNull()
                    if (index != null) {
                        return Response(CommandType.B_CELL_VALUE, index, value)
                    }
                }
            }
        } else {
            // Branches are tried in order. Texts matching none, or starting with 'U' but failing
            // its pattern, fall through to the null return.
            when {
                text.startsWith("Z1=") -> {
                    return Response(CommandType.REQUEST_BORDER_VALUES, content = text)
                }
                text.endsWith("Termodatchiki udaleny") -> {
                    return Response(CommandType.DEL_SENSORS)
                }
                text.endsWith("Bloki udaleny") -> {
                    return Response(CommandType.DEL_BLOCKS)
                }
                // Both markers must appear with H before L, each followed by an optional number,
                // '=' and a signed one- or two-digit value, such as Temp.H1=+25 … Temp.L1=-05. The
                // [\s\S] gaps may span line breaks. Only the shape is checked here; the whole text
                // goes out as content.
                text.contains("Temp.H") && text.contains("Temp.L")
                        && Pattern.compile("^[\\s\\S]*Temp\\.H(\\d*)=([+-]\\d{1,2})[\\s\\S]*Temp\\.L(\\d*)=([+-]\\d{1,2})[\\s\\S]*$")
                        .matcher(text).matches() -> {
                    return Response(CommandType.TEMP_LIMIT_VALUES, content = text)
                }
                text.startsWith("U") -> {
                    // The text must open with 'U', one or two digits and '=', as in 'U12='.
                    // Anything may follow, including further lines.
                    val regexpU = Pattern.compile("^U\\d{1,2}=[\\s\\S]*$")
                    val matcherU = regexpU.matcher(text)
                    if (matcherU.matches()) {
                        return Response(CommandType.VOLTAGE, content = text)
                    }
                }
            }
        }
        return null
    }

    fun modelFromText(message: String): DeviceModel? {
        // Texts under five characters are rejected before splitting.
        if (message.length < 5) return null
        val tokens = message.split(" ")
        if (tokens.size < 2) {
            return null
        }
        // The first token picks the family and the second the variant, so '08 02 …' yields GSM_8T.
        // An unknown pair in either position yields null.
        when (tokens[0]) {
            "04" -> return when (tokens[1]) {
                    "01" -> DeviceModel.GSM_4
                    "02" -> DeviceModel.GSM_4T
                    else -> null
                }
            "08" -> return when (tokens[1]) {
                    "01" -> DeviceModel.GSM_8
                    "02" -> DeviceModel.GSM_8T
                    else -> null
                }
            "12" -> return when (tokens[1]) {
                    "01" -> DeviceModel.GSM_12
                    "02" -> DeviceModel.GSM_12T
                    else -> null
                }
            else -> return null
        }
    }

    fun versionFromText(message: String): Double? {
        // At least eight characters and three space-separated tokens of two or more characters
        // each are required. Any tokens after the third are ignored.
        if (message.length < 8) return null
        val tokens = message.split(" ")
        if (tokens.size < 3) return null
        val isTokenTooShort = fun(i: Int): Boolean {
            if (tokens[i].length < 2) {
                return true
            }
            return false
        }
        for (i in 0..2) {
            if (isTokenTooShort(i)) {
                return null
            }
        }
        // The version joins token 0, the first character of token 1, a point, the second character
        // of token 1 and token 2. So '04 01 23' becomes "040.123", i.e. 40.123. Characters of
        // token 1 past the second are dropped, and a non-numeric result gives null.
        return ("${tokens[0]}${tokens[1][0]}.${tokens[1][1]}${tokens[2]}").toDoubleOrNull()
    }
}
