/*
 * Room entity for one text substitution rule tied to a device, with number, relay and zone fields
 * embedded as columns of the same row. apply rewrites a message according to the rule type, and
 * displayName builds its label.
 */
package ru.sc72.iksytal.model

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

import java.io.Serializable
import java.util.regex.Pattern

@Entity(
	foreignKeys = [ForeignKey(
		childColumns = ["deviceId"],
		entity = Device::class,
		parentColumns = ["id"]
	)],
	indices = [Index("deviceId")]
)
data class Replace(
	@PrimaryKey(autoGenerate = true)
	var id: Int = 0,
	var type: ReplaceType = ReplaceType.TERM,
	var key: String = "",
	var deviceId: Int = 0,
	var value: String = "",
	@Embedded
	var number: NumberReplaceFields = NumberReplaceFields(),
	@Embedded
	var relayFields: RelayReplaceFields = RelayReplaceFields(),
	@Embedded
	var zoneFields: ZoneReplaceFields = ZoneReplaceFields()
): Serializable {
	/**
	 * RELE and ZONE rules reach the else branch and leave the message unchanged.
	 */
	fun apply(message: String): String {
		return when (type) {
			ReplaceType.RANDOM -> message.replace(key, value)

			ReplaceType.TERM -> {
				// A # in the key becomes a one- or two-digit number captured as group 1, so key
				// "#" matches both "T12=" and "RT3=".
				val pattern = Pattern.compile("\\bR?T(${key.replace("#", "[0-9]{1,2}")})=")
				val matcher = pattern.matcher(message)
				var msg = message
				while (matcher.find()) {
					// Matching runs over the original message while edits go into msg; with value
					// "Temp#", "T12=" becomes "Temp12=".
					msg = msg.replace(matcher.group(0), value.replace("#", matcher.group(1)) + "=")
				}
				msg
			}

			else -> message
		}
	}

	/**
	 * Accepts "#" or digits only; an empty string also passes because the loop never runs.
	 */
	fun isNumberValid(number: String): Boolean {
		if (number == "#")
			return true
		number.forEach {
			if (it > '9' || it < '0')
				return false
		}
		return true
	}

	fun displayName(): String {
		return when (type) {
			ReplaceType.TERM -> "$key = $value"

			ReplaceType.RELE -> {
				val numberLocation = if (number.numberType == ReplaceDeviceType.KSYTAL_GSM) {
					number.numberName
				} else {
					"${number.block}.${number.numberName}"
				}
				"$numberLocation = ${relayFields.relayName}"
			}

			ReplaceType.ZONE -> {
				val numberLocation = if (number.numberType == ReplaceDeviceType.KSYTAL_GSM) {
					number.numberName
				} else {
					"${number.block}.${number.numberName}"
				}
				"$numberLocation = ${zoneFields.zoneName}"
			}

			ReplaceType.RANDOM -> "$key = $value"
		}
	}
}
