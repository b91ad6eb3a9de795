package dev.landarex.core.probe

/**
 * Redaction of survey text: sensitive keys have their values replaced, and identifying values
 * (VIN, MAC, UUID, long ids, e-mail addresses, coordinates) are replaced wherever they appear.
 *
 * [audit] reports what the patterns still find in a text.
 */
object SurveyRedactor {

    const val REDACTED = "[redacted]"

    /**
     * True when [key] names a sensitive property: either its separator-free form contains one of
     * [SENSITIVE_SUBSTRINGS], or one of its '.'/'_'-separated segments is in [SENSITIVE_SEGMENTS].
     */
    fun isSensitiveKey(key: String): Boolean {
        val normalized = key.lowercase().replace('-', '_')             // kebab -> underscores
        // Separators are dropped so spelling variants match one entry: "serial_no", "serial.no"
        // and "serial-no" all become "serialno".
        val k = normalized.replace(Regex("[._]"), "")             // drop all separators
        if (SENSITIVE_SUBSTRINGS.any { k.contains(it) }) return true  // "phonenum", "guid", ...
        // Segments must match whole, so "ro.boot.mac" is sensitive but a key like "machine" is not
        // caught by "mac".
        return normalized.split('.', '_').any { it in SENSITIVE_SEGMENTS }      // ".mac", ".vin", "_uuid"
    }

    private val SENSITIVE_SUBSTRINGS = listOf(
        // device / service identifiers
        "serialno", "imei", "meid", "iccid", "imsi",
        // phone numbers and subscriber / MSISDN
        "subscriber", "msisdn", "phonenum", "phone_number",
        // network identifiers
        "btmac", "bdaddr", "wifimac", "macaddr",
        // account / device tokens
        "androidid", "ssaid", "deviceid", "devicetoken", "guid",
        "username",
        // explicit location fields
        "latitude", "longitude",
        "apikey", "privatekey",
    )
    private val SENSITIVE_SEGMENTS = setOf(
        "mac", "vin",
        "serial", "ssid", "psk",
        "password", "passwd", "token", "secret",
        "account", "owner", "email",
        "gps", "location", "uuid",
        "cert", "private",
    )

    // Value patterns that are identifying regardless of the key they appear under.
    private val PATTERNS: List<Pair<Regex, String>> = listOf(
        // VIN: 17 characters without I, O and Q, containing at least one digit.
        Regex("""\b(?=[A-HJ-NPR-Z0-9]{17}\b)(?=[^\s]*\d)[A-HJ-NPR-Z0-9]{17}\b""") to "VIN",
        Regex("""\b[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}\b""")                       to "MAC",
        Regex("""\b[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\b""") to "UUID",
        Regex("""\b\d{14,}\b""")                                               to "long numeric id",
        Regex("""\b[0-9a-fA-F]{16,}\b""")                                      to "long hex id",
        Regex("""[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\.[A-Za-z]{2,}""")             to "email",
        // A bare lat/lon pair: -?ddd.dddd , -?ddd.dddd
        Regex("""-?\d{1,3}\.\d{4,}\s*,\s*-?\d{1,3}\.\d{4,}""")                 to "coordinates",
    )

    /** What the patterns find in [text]: a label and offset per identifying kind. Empty == looks clean. */
    fun audit(text: String): List<String> = PATTERNS.mapNotNull { (re, label) ->
        // A match that is exactly the redaction marker is not reported.
        val m = re.find(text)
        // Only the first match per pattern is reported, so one label appears at most once.
        if (m != null && m.value != REDACTED) "$label at offset ${m.range.first}" else null
    }

    /**
     * Redact every line of a dump block. Lines of the form "[key]: [value]" or "key=value" are
     * redacted by key and value, other lines by value only; leading spaces and tabs are kept.
     */
    fun redactBlock(text: String): String = text.lineSequence().joinToString("\n") { rawLine ->
        val indent = rawLine.takeWhile { it == ' ' || it == '\t' }
        val line = rawLine.substring(indent.length)
        val eq = line.indexOf('=')
        val closeBracket = line.indexOf("]: [")
        // The bracket form is tested first so an '=' inside "[key]: [a=b]" does not split the line
        // there.
        val redacted = if (line.startsWith("[") && closeBracket > 0) {
            val key = line.substring(1, closeBracket)
            // Example: "[ro.serialno]: [ABC]" gives key "ro.serialno" and value "ABC". Only one
            // trailing ']' is removed.
            val value = line.substring(closeBracket + 4).removeSuffix("]")
            "[$key]: [${redactProperty(key, value)}]"
        } else if (eq > 0) {
            val key = line.substring(0, eq)
            "$key=${redactProperty(key, line.substring(eq + 1))}"
        } else redactValue(line)
        indent + redacted
    }

    fun redactProperty(key: String, value: String): String =
        if (isSensitiveKey(key)) REDACTED else redactValue(value)

    /** Apply every value-pattern to [value]. */
    fun redactValue(value: String): String {
        var out = value
        // Each pattern runs on the previous pattern's output. The marker has no digit, no '@' and
        // no long hex run, so later patterns leave it alone.
        PATTERNS.forEach { (re, _) -> out = out.replace(re, REDACTED) }
        return out
    }
}
