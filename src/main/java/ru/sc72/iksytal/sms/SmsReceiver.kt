/*
 * Receives incoming SMS broadcasts and sends each message down two independent paths. The first
 * runs on the io scheduler: for every stored device whose SIM numbers match the sender, it records
 * a SIM switch, saves any signal level, rewrites the text through that device's replace rules and
 * stores the message. The second parses the raw text with SmsParser on the computation scheduler
 * and publishes the result on the main thread through a private subject, which smsObservable
 * filters per device and command type. The module-level subjects are shared process-wide and,
 * being PublishSubjects, reach only the subscribers present at emission.
 */
package ru.sc72.iksytal.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsMessage
import android.util.Log
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.regex.Pattern
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.CommandSendResult
import ru.sc72.iksytal.model.CommandType
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.Message
import ru.sc72.iksytal.model.Replace
import ru.sc72.iksytal.model.ReplaceDeviceType
import ru.sc72.iksytal.model.ReplaceType
import ru.sc72.iksytal.model.ResponseWithPhone
import ru.sc72.iksytal.model.signalLevelFromMessage
import ru.sc72.iksytal.utils.MetricsService

class SmsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        MetricsService.logEvent(context, MetricsService.Event.ON_RECEIVE, "on_receive")
        // A broadcast without extras is ignored. With no 'pdus' array, the loop gets an empty
        // array and does nothing.
        val bundle = intent.extras ?: return
        val messages = bundle.get("pdus") as? Array<*> ?: arrayOf<Any?>()

        // Each PDU is parsed and handled on its own, so a message split over several PDUs reaches
        // handleIncomingMessage as separate parts, each with its own text.
        for (pdu in messages) {
            val message = SmsMessage.createFromPdu(pdu as ByteArray)
            val phoneNumber = message.displayOriginatingAddress
            val text = message.displayMessageBody
            Log.d("SmsReceiver", "phone: $phoneNumber")
            Log.d("SmsReceiver", "text: $text")

            MetricsService.logEvent(context, MetricsService.Event.SMS_RECEIVED, phoneNumber)
            handleIncomingMessage(context, phoneNumber, text, message.timestampMillis)
        }
    }
}

/**
 * Only this file emits parsed responses. Readers get them through smsObservable, which drops the
 * sender phone after filtering.
 */
private val responsePublishSubject = PublishSubject.create<ResponseWithPhone>()
val sendResultPublishSubject = PublishSubject.create<CommandSendResult>()
val messageAddedSubject = PublishSubject.create<Unit>()
val activeSimChangedSubject = PublishSubject.create<Device>()

/**
 * The cast hands callers an Observable type, so onNext is not part of the API they see.
 */
fun getMessageAddedSubject() = messageAddedSubject as Observable<Unit>

/**
 * A response passes when the sender equals either SIM of the device and its type matches. The
 * array overload below accepts any of several types.
 */
fun smsObservable(device: Device, commandType: CommandType) = responsePublishSubject
    .filter { (it.phoneNumber == device.sim1 || it.phoneNumber == device.sim2) && it.response.type == commandType }
    .map { it.response }

fun smsObservable(device: Device, commandTypes: Array<CommandType>) = responsePublishSubject
    .filter { (it.phoneNumber == device.sim1 || it.phoneNumber == device.sim2) && commandTypes.contains(it.response.type) }
    .map { it.response }

fun sendResultObservable() = sendResultPublishSubject as Observable<CommandSendResult>

/**
 * The two Singles below are subscribed without waiting for each other, so saving and dispatching
 * finish in no fixed order. The saving path, and the subject emissions inside it, run on an io
 * thread.
 */
fun handleIncomingMessage(context: Context, phoneNumber: String, messageBody: String, timestamp: Long) {
    // Save the message
    Single.fromCallable {
        val devices = appRepository().devicesWithPhone(phoneNumber)
        MetricsService.logEvent(context, MetricsService.Event.SMS_SELECT_DEVICES, "count=${devices.size}," +
                "device_ids=${devices.joinToString(",") { it.id.toString() }}," +
                "phone=$phoneNumber"
        )

        for (device in devices) {
            // Check for another sim
            val activeSim = if (phoneNumber == device.sim2) 1 else 0
            // activeSim becomes 1 when the sender is sim2 and 0 otherwise, including a match on
            // sim1. Only a change is written back and announced on activeSimChangedSubject.
            if (activeSim != device.activeSim) {
                device.activeSim = activeSim
                appRepository().updateDevice(device)
                activeSimChangedSubject.onNext(device)
            }

            // If it is SMS with signal level, save it
            signalLevelFromMessage(phoneNumber, messageBody, device)?.let {
                appRepository().save(it)
            }

            var replacedMessage = messageBody
            // Rules are read per device, so devices sharing a number can store differently
            // transformed copies of the same text. In the sort below, true ranks first, and rules
            // keep their stored order within each group because Kotlin's sort is stable.
            val replaces = appRepository().replacesSync(device.id)

            // General rules run first, so the RELE and zone patterns below match text that they
            // have already rewritten. A sensor's own TERM rule runs before the '#' template.
            replaces.filter { !(it.type == ReplaceType.RELE || it.type == ReplaceType.ZONE) }
                .sortedByDescending { it.type == ReplaceType.TERM && !it.key.contains("#") }
                .forEach { replacedMessage = it.apply(replacedMessage) }

            // Main-unit relay rules are used unless a 'Blok N<digit>' line is found. In that case
            // the extension block's rules replace them, and the digit is passed on, switching
            // applyReleReplaces to its 4–8 bit pattern and per-block lookup.
            var releReplaces = replaces.filter { it.type == ReplaceType.RELE && it.number.numberType == ReplaceDeviceType.KSYTAL_GSM }
            var blockNum = ""
            // (?>\n|$) requires the single digit to end its line or the text, so 'Blok N12' does
            // not match.
            val p = Pattern.compile("\\bBlok N([0-9]{1})(?>\\n|\$)")
            val matcher = p.matcher(replacedMessage)
            if (matcher.find()) {
                blockNum = matcher.group(1)
                releReplaces = replaces.filter { it.type == ReplaceType.RELE && it.number.numberType == ReplaceDeviceType.EXT_BLOCK }
            }
            if (releReplaces.isNotEmpty())
                replacedMessage = applyReleReplaces(replacedMessage, releReplaces.toTypedArray(), blockNum)
            // Zone rules are always the main unit's, whether or not a block line was found.
            val zoneReplaces = replaces.filter { it.type == ReplaceType.ZONE && it.number.numberType == ReplaceDeviceType.KSYTAL_GSM }
            if (zoneReplaces.isNotEmpty())
                replacedMessage = applyZoneReplaces(replacedMessage, zoneReplaces.toTypedArray())
            // A device that hides unmatched messages stores one only when some rule changed the
            // text. The stored record keeps both the original body and the rewritten text.
            if (device.showMessageWithoutRules || replacedMessage != messageBody) {
                val message = Message(body = messageBody, date = Date(timestamp), deviceId = device.id, transformed = replacedMessage)
                appRepository().saveMessage(message)
                messageAddedSubject.onNext(Unit)

                MetricsService.logEvent(context, MetricsService.Event.MESSAGE_TO_SAVE, messageBody)
            } else {
                MetricsService.logEvent(context, MetricsService.Event.MESSAGE_TO_DENY, "is_showing_without=${device.showMessageWithoutRules},body=$messageBody")
            }
        }
    }.subscribeOn(Schedulers.io())
    .subscribe({MetricsService.logEvent(context, MetricsService.Event.MESSAGE_SAVE_SUCCESS, "success")}, {
                    // Any exception from the repository or a rule ends the whole device loop for
                    // this message, so devices after the failing one are skipped. The exception is
                    // only logged.
                    MetricsService.logEvent(context, MetricsService.Event.MESSAGE_SAVE_ERROR, it.toString()) })

    // Dispatch SMS Response
    Single.fromCallable {
        // Unrecognised text is turned into an error, so the success branch never sees null. The
        // error handler only prints it, and nothing is published.
        SmsParser.commandFromText(messageBody) ?: throw Throwable("sms not recognized")
    }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            // This is emitted on the main thread, so smsObservable subscribers receive responses
            // there unless they switch schedulers.
            responsePublishSubject.onNext(ResponseWithPhone(it, phoneNumber))
        }, {
            it.printStackTrace()
        })
}

/**
 * Rewrites only the first RELE= line: three binary digits for the main unit, or four to eight when
 * a block number is given. Each digit at position i takes the rule named i+1, else the '#' rule.
 * Example: 'RELE=101' with only a '#' rule named 'Rele #', enabled state 'on' and an empty
 * disabled state gives 'Rele 1: on', 'Rele 2: 0' and 'Rele 3: on', one per line, because an empty
 * state falls back to the digit.
 */
private fun applyReleReplaces(text: String, replaces: Array<Replace>, blockNum: String): String {
    val p = if (blockNum == "") Pattern.compile("\\bRELE=([0-1]{3})(?>\\n|\$)") else Pattern.compile("\\bRELE=([0-1]{4,8})(?>\\n|\$)")
    val matcher = p.matcher(text)
    if (matcher.find()) {
        val releText = matcher.group(1)
        val defaultReleReplace = replaces.find { it.number.numberName == "#" }
        var descriptions = ""
        var hasRuleForRele = true
        releText.forEachIndexed { index, c ->
            var releReplace = replaces.find { it.number.numberName == "" + (index+1) }

            // The block-filtered lookup overrides the plain one, so a rule with the right number
            // but for another block is not used.
            if (blockNum != "") {
                releReplace = replaces.find { it.number.numberName == "" + (index+1) && it.number.block == blockNum }
            }
            if(releReplace == null) {
                // A digit with neither its own rule nor a '#' rule gets no line and marks the
                // result as incomplete.
                if(defaultReleReplace == null) hasRuleForRele = false
                else releReplace = defaultReleReplace
            }
            releReplace?.let {
                var replacedName = it.relayFields.relayName.replace("#", "${index+1}") + ": "
                if (blockNum != "") {
                    // In block mode, the first '#' takes the block number and the rest take the
                    // position. For example, 'Blok # rele #' for block 2, digit 1 reads 'Blok 2
                    // rele 1: '.
                    replacedName = it.relayFields.relayName.replaceFirst("#", blockNum) + ": "
                    replacedName = replacedName.replace("#", "${index+1}")
                }
                val replacement = if (c == '0') it.relayFields.disableState else it.relayFields.enabledState
                descriptions += "$replacedName${replacement.ifEmpty { c }}\n"
            }
        }
        // If every digit is covered, the matched text, trailing newline included, is replaced by
        // the descriptions. Otherwise the descriptions are appended after it, so the raw bits stay
        // visible. String.replace hits every copy of the matched text, not only the one found.
        if (hasRuleForRele) {
            return text.replace(matcher.group(0), descriptions)
        }
        else {
            return text.replace(matcher.group(0), matcher.group(0) + descriptions)
        }
    }
    return text
}

/**
 * Applies the same scheme to the first run of 4 to 12 zone-state letters (n, H, L, x, X) that ends
 * a line or the text. Letter i uses the rule named i+1, or else the '#' rule, and each letter maps
 * to its own state field; an empty state shows the letter itself.
 */
private fun applyZoneReplaces(text: String, replaces: Array<Replace>): String {
    // The \b before the run means it must start at a word boundary, so the letters cannot be the
    // tail of a longer word. For example, 'nnLH' on its own line matches.
    val p = Pattern.compile("\\b([nHLxX]{4,12})(?>\\n|\$)")
    val matcher = p.matcher(text)
    if (matcher.find()) {
        val zoneText = matcher.group(1)
        val defaultZoneReplace = replaces.find { it.number.numberName == "#" }
        var descriptions = ""
        var hasRuleForZone = true
        zoneText.forEachIndexed { index, c ->
            val zoneReplace = replaces.find { it.number.numberName == "" + (index+1) } ?: defaultZoneReplace
            zoneReplace?.let {
                val replacedName = it.zoneFields.zoneName.replace("#", "${index + 1}") + ": "
                val replacement = when(c) {
                    'n' -> it.zoneFields.nState
                    'L' -> it.zoneFields.lState
                    'H' -> it.zoneFields.hState
                    'x' -> it.zoneFields.xState
                    'X' -> it.zoneFields.xxState
                    else -> ""
                }
                descriptions += "$replacedName${replacement.ifEmpty { c }}\n"
            } ?: run{ hasRuleForZone = false}
        }
        // As with relays, full coverage replaces the match. If any letter has no rule, the
        // original run stays and the descriptions are appended after it.
        if (hasRuleForZone) {
            return text.replace(matcher.group(0), descriptions)
        }
        else {
            return text.replace(matcher.group(0), matcher.group(0) + descriptions)
        }
    }
    return text
}
