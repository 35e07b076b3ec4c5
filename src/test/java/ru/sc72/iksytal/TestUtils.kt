package ru.sc72.iksytal

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.telephony.SmsManager
import android.telephony.SmsMessage
import android.view.View
import android.widget.TextView

import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Callable
import java.util.concurrent.Executors

import ru.sc72.iksytal.data.RepositoryType
import ru.sc72.iksytal.data.appRepository
import ru.sc72.iksytal.model.Device
import ru.sc72.iksytal.model.DeviceModel

const val PHONE1 = "+79991234567"
const val PHONE2 = "+79997654321"

/** Runs [block] on the app's repository off the main thread, as Room requires, and returns its result. */
fun <T> db(block: RepositoryType.() -> T): T = Executors.newSingleThreadExecutor().submit(Callable { appRepository().block() }).get()

/** Saves a valid device (GSM-4, version 315) and returns it with its id. */
fun savedDevice(name: String = "Дача", sim2: String = "+7", version: Double = 315.0,
                model: DeviceModel = DeviceModel.GSM_4): Device {
    val device = Device(name = name, sim1 = PHONE1, sim2 = sim2, version = version, model = model)
    device.id = db { saveDevice(device) }.toInt()
    return device
}

/**
 * Runs the main looper until [condition] holds, giving the app's background threads (Rx io and
 * computation schedulers, Room) time to finish; fails after five seconds.
 */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    assertTrue("condition not met in time", condition())
}

/** The text of the TextView [id] inside this view. */
fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The message of the dialog shown last. */
fun dialogMessage(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

/** Runs the main looper for a moment, so pending background work and UI updates settle. */
fun settle(millis: Long = 300) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * Delivers [text] from [phone] to the app as the system does: an SMS_RECEIVED broadcast with a
 * GSM SMS-DELIVER PDU (7-bit for plain Latin text up to 160 characters, otherwise UCS-2 up to 70).
 */
fun receiveSms(phone: String, text: String) {
    val intent = Intent("android.provider.Telephony.SMS_RECEIVED")
    intent.putExtra("pdus", arrayOf<Any>(smsPdu(phone, text)))
    intent.putExtra("format", "3gpp")
    RuntimeEnvironment.getApplication().sendBroadcast(intent)
    shadowOf(Looper.getMainLooper()).idle()
}

private const val GSM7 = "@£\$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞ\u001bÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?" +
        "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà"

private val TIMESTAMP = byteArrayOf(0x62, 0x21, 0x81.toByte(), 0x01, 0x00, 0x00, 0x00) // 2026-12-18 10:00:00

fun smsPdu(phone: String, text: String): ByteArray {
    val digits = phone.removePrefix("+")
    val out = java.io.ByteArrayOutputStream()
    out.write(0x00) // no SMSC
    out.write(0x04) // SMS-DELIVER
    out.write(digits.length)
    out.write(0x91) // international number
    (if (digits.length % 2 == 1) digits + "F" else digits).chunked(2)
            .forEach { out.write(Integer.parseInt(it.reversed(), 16)) }
    out.write(0x00) // protocol id
    val septets = text.map { GSM7.indexOf(it) }
    if (septets.all { it >= 0 } && septets.size <= 160) {
        out.write(0x00) // GSM 7-bit alphabet
        out.write(TIMESTAMP)
        out.write(septets.size)
        var acc = 0
        var bits = 0
        for (s in septets) {
            acc = acc or (s shl bits)
            bits += 7
            while (bits >= 8) {
                out.write(acc and 0xFF)
                acc = acc shr 8
                bits -= 8
            }
        }
        if (bits > 0) out.write(acc and 0xFF)
    } else {
        val data = text.toByteArray(Charsets.UTF_16BE)
        require(data.size <= 140) { "UCS-2 text longer than one SMS" }
        out.write(0x08) // UCS-2
        out.write(TIMESTAMP)
        out.write(data.size)
        out.write(data)
    }
    return out.toByteArray()
}

/** The text and number of the last SMS the app sent through SmsManager, or null. */
fun lastSentSms(): Pair<String, String>? =
        shadowOf(SmsManager.getDefault()).lastSentTextMessageParams?.let { it.destinationAddress to it.text }

/**
 * Reports the last sent SMS's result to the app as the system does: the sent PendingIntent's
 * broadcast, ordered, with RESULT_OK on success or a failure code.
 */
fun reportLastSmsSent(success: Boolean) {
    val params = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams!!
    val intent = shadowOf(params.sentIntent).savedIntent
    RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null, null, null,
            if (success) Activity.RESULT_OK else SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null)
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Serves [files] (path to content; null answers 404) on a free local port and points the app's
 * fetches at it through the iksytal.server setting, as stubs/web/serve.py does for a start.
 */
fun serveFiles(vararg files: Pair<String, String?>): HttpServer {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
        val body = files.toMap()[exchange.requestURI.path]?.toByteArray()
        exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }
    server.start()
    System.setProperty("iksytal.server", "http://127.0.0.1:${server.address.port}")
    return server
}
