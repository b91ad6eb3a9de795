package dev.landarex.core.support

import dev.landarex.core.net.ServerUrls
import dev.landarex.core.probe.DeviceDescriptor
import java.time.Instant
import java.util.UUID

/** Builds and reads the pieces of a support bundle upload. */
object SupportBundle {

    /** One file of the archive: its name inside it and its text. */
    data class Entry(val name: String, val content: String)

    val ENDPOINT: String get() = ServerUrls.of("support-api", "https://api.example") + "/api/v1/support/bundles"

    const val NOTE_MAX = 2000

    /** The client's own ceiling on a bundle's size. */
    const val MAX_BYTES: Long = 20L * 1024 * 1024

    /** The server's upload budget per install id, per hour. */
    const val RATE_LIMIT_PER_HOUR = 20

    /**
     * HTTP 413 — the archive exceeded the server ceiling. Distinct from a server error so the user hears
     * "too large to upload whole" and not "try again later".
     */
    const val PAYLOAD_TOO_LARGE = 413

    /** HTTP 429 — this install id has submitted too many bundles this hour. */
    const val TOO_MANY_REQUESTS = 429

    /**
     * The pattern is anchored and lowercase-only, so an uppercase UUID is rejected. UUID.toString
     * in newInstallId always yields lowercase.
     */
    private val INSTALL_ID = Regex("^[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}$")

    /**
     * The code must be exactly three letters or digits, a dash, and three more. Only the first
     * match in the body is taken.
     */
    private val CODE = Regex("\"code\"\\s*:\\s*\"([A-Za-z0-9]{3}-[A-Za-z0-9]{3})\"")

    /**
     * The capture stops at the first quote character and is returned without unescaping.
     */
    private val EXPIRES_AT = Regex("\"expiresAt\"\\s*:\\s*\"([^\"]+)\"")

    /** Maps an HTTP status code to the outcome of an upload. */
    fun classify(code: Int): SupportOutcome = when (code) {
        in 200..299 -> SupportOutcome.SENT
        // Every status outside 2xx other than 413 and 429, including redirects and other 4xx,
        // falls through to SERVER_ERROR.
        PAYLOAD_TOO_LARGE -> SupportOutcome.TOO_LARGE
        TOO_MANY_REQUESTS -> SupportOutcome.RATE_LIMITED
        else -> SupportOutcome.SERVER_ERROR
    }

    /** The files inside an upload archive — the app and device header, then the diagnostics dump. */
    fun entries(diagnosticsDump: String, appBuildIdentity: String, device: DeviceDescriptor, createdMillis: Long): List<Entry> = listOf(
        Entry("bundle-info.txt", header(appBuildIdentity, device, createdMillis)),
        Entry("diagnostics.txt", diagnosticsDump)
    )

    /**
     * These must match the literal names used in entries().
     */
    const val HEADER_ENTRY = "bundle-info.txt"

    const val DIAGNOSTICS_ENTRY = "diagnostics.txt"

    /** Files written by the probe that a bundle carries along when they are present. */
    val HARVEST_FILES: List<String> = listOf("translation-strings.txt", "translation-resources.txt")

    /**
     * The files named above, as archive entries, skipping each that is missing or empty. [read]
     * reads by bare file name so this function decides no storage layout.
     */
    fun harvestEntries(read: (String) -> String?): List<Entry> = HARVEST_FILES.mapNotNull { name ->
        read(name)?.takeIf { it.isNotEmpty() }?.let { Entry("support/$name", it) }
    }

    fun header(appBuildIdentity: String, device: DeviceDescriptor, createdMillis: Long): String = buildString {
        append("DriveLab support bundle\n")
        append("app build: ").append(appBuildIdentity).append('\n')
        append("firmware: ").append(device.fingerprint).append('\n')
        append("model: ").append(device.model).append('\n')
        append("android sdk: ").append(device.androidSdk).append('\n')
        // Instant prints ISO-8601 in UTC.
        append("created: ").append(Instant.ofEpochMilli(createdMillis)).append('\n')
    }

    /** Whether [value] has the shape of an install id: a lowercase UUID. */
    fun isInstallId(value: String?): Boolean =
        value != null && INSTALL_ID.matches(value)

    /** The `meta` part of a bundle, as JSON. */
    fun meta(installId: String, appVersion: String, versionCode: Int, device: DeviceDescriptor, note: String?): String = buildString {
        append('{')
        append(quote("installId")).append(':').append(quote(installId)).append(',')
        append(quote("appVersion")).append(':').append(quote(appVersion)).append(',')
        // versionCode goes in unquoted, as a JSON number.
        append(quote("versionCode")).append(':').append(versionCode).append(',')
        append(quote("device")).append(":{")
        append(quote("fingerprint")).append(':').append(quote(device.fingerprint)).append(',')
        append(quote("model")).append(':').append(quote(device.model)).append(',')
        append(quote("androidSdk")).append(':').append(device.androidSdk)
        append('}')
        // With no usable note, the key is left out entirely.
        trimNote(note)?.let { append(',').append(quote("note")).append(':').append(quote(it)) }
        append('}')
    }

    fun newInstallId(): String = java.util.UUID.randomUUID().toString()

    /** Extract `{"code":"XXX-YYY"}` without taking a JSON dependency for one field. */
    fun parseCode(body: String?): String? {
        if (body.isNullOrBlank()) return null
        return CODE.find(body)?.groupValues?.getOrNull(1)
    }

    /** Extract `{"expiresAt":"..."}`. */
    fun parseExpiresAt(body: String?): String? {
        if (body.isNullOrBlank()) return null
        return EXPIRES_AT.find(body)?.groupValues?.getOrNull(1)
    }

    /**
     * Quote a value for JSON, escaping the characters that would otherwise end the string or the object.
     * The note is the one free-text field and the one a user writes into, so a quote in it must not make
     * the whole bundle invalid.
     */
    fun quote(value: String): String = buildString {
        append('"')
        for (c in value) when (c) {
            '"' -> append("\\\"")
            '\\' -> append("\\\\")
            '\n' -> append("\\n")
            '\r' -> append("\\r")
            '\t' -> append("\\t")
            '\b' -> append("\\b")
            '\u000C' -> append("\\f")
            else -> if (c.code < 0x20) append("\\u").append(c.code.toString(16).padStart(4, '0')) else append(c)
        }
        append('"')
    }

    /** `null` when there is nothing worth sending, so an empty note does not put `"note":""` in the index. */
    fun trimNote(note: String?): String? =
        note?.trim()?.takeIf { it.isNotEmpty() }?.take(NOTE_MAX)

}
