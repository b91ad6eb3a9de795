package dev.landarex.core.contribute

import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim

/**
 * Privacy review of a [CatalogueContribution] the user is about to send.
 *
 * A few free-text fields (firmware fingerprint, model, build strings) or a symbol name could
 * accidentally hold something that identifies one car or person: a VIN, a serial number, an
 * account, or a precise location.
 *
 * This scans the payload and returns findings. It is ADVISORY: it surfaces *likely* red flags
 * (a 17-char VIN-shaped string, an email, a long numeric serial, a device/account-shaped symbol
 * name) and does not edit anything. An empty result means "nothing obviously identifying", not a
 * guarantee of anonymity.
 */
object PayloadReview {

    // A 17-character uppercase VIN. The char class excludes I, O and Q, which a VIN never contains.
    private val VIN = Regex("\\b[A-HJ-NPR-Z0-9]{17}\\b")

    // A bare 16-hex-char string or a UUID — candidate stable device identifiers.
    private val HEX16 = Regex("\\b[0-9a-fA-F]{16}\\b")
    /**
     * A UUID's hex groups are at most 12 long, so HEX16 does not also fire on a bare UUID; the
     * UUID is reported under its own wording.
     */
    private val UUID = Regex("\\b[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\b")

    // A word-bounded run of 14 or more digits (serials, IMEI-length numbers, account ids).
    private val LONG_DIGITS = Regex("\\b\\d{14,}\\b")

    // An e-mail address.
    private val EMAIL = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")

    // Decimal lat,lon pairs with at least four decimals each, enough precision to localise.
    private val COORDINATES =
        Regex("-?\\d{1,3}\\.\\d{4,}\\s*,\\s*-?\\d{1,3}\\.\\d{4,}")

    // Matched as bare substrings against a symbol name with every non-[a-z] character stripped, so
    // separated, concatenated and nested/path names are all caught.
    private val SUSPICIOUS_WORDS =
        listOf(
            "vin", "serial", "serialno", "imei", "iccid", "meid",
            "androidid", "android_id", "ssaid", "account", "owner", "user", "email", "phone",
            "latitude", "longitude", "installid", "install_id", "deviceid", "device_id",
        )

    /**
     * Each pattern is tested on its own, so one value can raise several findings but at most one
     * per pattern. A 17-digit number matches both VIN and LONG_DIGITS, and a 16-digit one matches
     * both HEX16 and LONG_DIGITS.
     */
    private fun scan(out: MutableList<PayloadFinding>, fieldName: String, value: String) {
        // The field label is built once and shared by every finding for this value.
        val field = say(Wording.PAYLOAD_FIELD, verbatim(fieldName))
        if (VIN.containsMatchIn(value)) out.add(
            PayloadFinding(
                field,
                say(Wording.PAYLOAD_LOOKS_LIKE_VIN),
            ),
        )
        if (UUID.containsMatchIn(value)) out.add(
            PayloadFinding(
                field,
                say(Wording.PAYLOAD_HAS_UUID),
            ),
        )
        if (HEX16.containsMatchIn(value)) out.add(
            PayloadFinding(
                field,
                say(Wording.PAYLOAD_HAS_HEX_ID),
            ),
        )
        if (LONG_DIGITS.containsMatchIn(value)) {
            out.add(
                PayloadFinding(
                    field,
                    say(
                        Wording.PAYLOAD_HAS_LONG_NUMBER,
                    ),
                ),
            )
        }
        // Unlike the other patterns, this has no word boundaries, so an address embedded in a
        // longer token still matches.
        if (EMAIL.containsMatchIn(value)) out.add(
            PayloadFinding(
                field,
                say(Wording.PAYLOAD_HAS_EMAIL),
            ),
        )
        // "52.5200, 13.4050" matches; "52.52,13.40" does not, because it has only two decimals.
        if (COORDINATES.containsMatchIn(value)) out.add(
            PayloadFinding(
                field,
                say(Wording.PAYLOAD_HAS_COORDINATES),
            ),
        )
    }

    /**
     * Scan a built [contribution] and return the privacy findings. Empty = nothing obviously
     * identifying.
     */
    fun review(contribution: CatalogueContribution): List<PayloadFinding> {
        // Findings come out in scan order: the identity fields first, then symbol and device
        // names.
        val out = mutableListOf<PayloadFinding>()

        // The free-text identity fields most likely to carry an accidental identifier.
        scan(out, "firmwareFingerprint", contribution.firmwareFingerprint)
        scan(out, "model", contribution.model)
        scan(out, "buildProduct", contribution.buildProduct)
        scan(out, "androidRelease", contribution.androidRelease)

        // A symbol or device NAME that looks account/device-shaped is a red flag. At most one
        // finding per name, naming the first suspicious word found.
        fun reviewSymbolName(name: String) {
            // For example, "Owner-Phone_2" becomes "ownerphone", which contains both "owner" and
            // "phone".
            val stripped = name.lowercase().replace(Regex("[^a-z]"), "")
            // When several words occur, the one reported is the earliest in SUSPICIOUS_WORDS, not
            // the earliest in the name. A name containing "serialno" reports "serial".
            if (SUSPICIOUS_WORDS.any { stripped.contains(it) }) {
                out.add(
                    PayloadFinding(
                        say(Wording.PAYLOAD_FIELD_SYMBOL, verbatim(name)),
                        say(Wording.PAYLOAD_NAME_SUGGESTS, verbatim(SUSPICIOUS_WORDS.first { stripped.contains(it) })),
                    ),
                )
            }
        }
        // Both key sets are Sets, so `+` is a set union, and a name used as both a symbol and a
        // device is reviewed once.
        for (name in contribution.symbols.keys + contribution.devices.keys) reviewSymbolName(name)

        return out
    }

    /** True only when [review] finds nothing. */
    fun isSendable(contribution: CatalogueContribution): Boolean = review(contribution).isEmpty()
}
