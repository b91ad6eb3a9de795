package dev.landarex.core.health

/**
 * Reads already-read `/proc/net/tcp` and `/proc/net/tcp6` text for a listening TCP socket on a
 * given port, to judge whether it is reachable beyond this device or bound to loopback only.
 * Malformed lines are skipped, and a caller with no port to check ([port] null or <= 0) is
 * answered UNKNOWN by [of]'s own guard.
 *
 * Each line is split on whitespace; the local address sits in column [LOCAL_FIELD] as
 * `address:port` in hex, the socket state in column [STATE_FIELD]. Only [LISTEN_STATE] counts.
 *
 * Address words are printed per 32-bit group in host (little-endian) byte order, e.g.
 * `0801A8C0` → `C0 A8 01 08` → 192.168.1.8. IPv4-mapped IPv6 addresses (`::ffff:127.0.0.1`) are
 * not treated as loopback and so count as NETWORK.
 */
internal object AdbSocketScope {
    /** Decides [AdbPortScope] from already-read `tcp` and optional `tcp6` text, for [port]. */
    fun of(tcpText: String?, tcp6Text: String?, port: Int?): AdbPortScope {
        if (port == null || port <= 0) return AdbPortScope.UNKNOWN
        val listeners = listenAddresses(tcpText, port) + listenAddresses(tcp6Text, port)
        // With no LISTEN socket on the port, nothing is known about its scope, so the answer is
        // UNKNOWN rather than LOCALHOST.
        if (listeners.isEmpty()) return AdbPortScope.UNKNOWN
        // Every matching listener must be loopback. One wildcard or LAN listener, such as
        // 00000000, makes the result NETWORK.
        return if (listeners.all(::isLoopback)) AdbPortScope.LOCALHOST else AdbPortScope.NETWORK
    }

    /** Local-address hex groups for sockets whose state is [LISTEN_STATE] and whose local port is [port]. */
    private fun listenAddresses(text: String?, port: Int): List<String> {
        if (text == null) return emptyList()
        return text.lineSequence()
            .drop(1) // header row
            .mapNotNull { line ->
                val fields = line.trim().split(WHITESPACE).filter(String::isNotEmpty)
                // Four fields guarantee that STATE_FIELD (index 3) and LOCAL_FIELD exist. Shorter
                // lines are skipped.
                if (fields.size < MIN_FIELDS) return@mapNotNull null
                if (fields[STATE_FIELD] != LISTEN_STATE) return@mapNotNull null
                val local = fields[LOCAL_FIELD]
                val colon = local.lastIndexOf(':')
                // This rejects a field with no colon and one with an empty address part.
                if (colon <= 0) return@mapNotNull null
                // The port is hex, for example 15B3 → 5555. Unparsable ports never match.
                if (local.substring(colon + 1).toIntOrNull(HEX) != port) return@mapNotNull null
                local.substring(0, colon)
            }
            .toList()
    }

    /**
     * Loopback shapes only: `127.x.y.z` (the IPv4 loopback block), or STRICTLY `::1`. `::ffff:7f..`
     * (IPv4-mapped loopback) is DELIBERATELY not matched — see the class kdoc.
     */
    private fun isLoopback(local: String): Boolean = when (local.length) {
        // Characters 6..7 are the last printed byte, which is the first octet in host byte order.
        // For example 0100007F → 127.0.0.1.
        V4_HEX -> local.substring(6, 8).equals("7F", ignoreCase = true)
        V6_HEX -> local.equals(V6_LOOPBACK, ignoreCase = true)
        else -> false
    }

    private val WHITESPACE = Regex("\\s+")

    private const val HEX = 16
    private const val LOCAL_FIELD = 1
    private const val STATE_FIELD = 3
    private const val MIN_FIELDS = 4
    private const val V4_HEX = 8
    private const val V6_HEX = 32

    /** state 0A = LISTEN. */
    const val LISTEN_STATE = "0A"

    /** `::1` as /proc/net/tcp6 prints it, each 32-bit group in host byte order. */
    private const val V6_LOOPBACK = "00000000000000000000000001000000"
}
