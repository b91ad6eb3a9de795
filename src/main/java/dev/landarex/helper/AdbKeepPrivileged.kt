package dev.landarex.helper

import dev.landarex.core.adbkeep.AdbPersistPort
import dev.landarex.core.adbkeep.PersistPortAnswer
import dev.landarex.core.helper.HelperCommands

/**
 * Persists the classic-adb port in `persist.adb.tcp.port`.
 *
 * The decision is `AdbPersistPort.plan`'s; this class is only the
 * readings, the write, and the re-read that judges what setprop
 * actually wrote.
 */
internal class AdbKeepPrivileged(private val commands: CommandRunner) {

    /** Live `persist.adb.tcp.port`, empty when unset, null on refusal. */
    private fun property(): String? {
        val result = commands.run(
            HelperCommands.getProp("persist.adb.tcp.port"),
            BOUND_MS, CHARS,
        )
        // A successful read with no line is "" (unset). Null means only that getprop was refused.
        return if (result.succeeded) result.firstLine ?: "" else null
    }

    /** The whole `persist.adb.tcp.port` transaction: read, decide,
     *  write, RE-READ - the last read, `getprop`, is what the verdict
     *  turns on. */
    fun persistClassicPort(): PersistPortAnswer {
        // The plan and withoutWrite see this one reading. Nothing re-reads between them.
        val live = property()
        val port = AdbPersistPort
        return when (val plan = port.plan(live)) {
            AdbPersistPort.Plan.WRITE -> {
                val written = commands.run(
                    HelperCommands.persistAdbTcpPort(), BOUND_MS, CHARS,
                )
                // The verdict gets a fresh read taken after setprop, not `live`. It judges what
                // was stored, not what was there before.
                port.verdict(written, property())
            }
            else -> port.withoutWrite(plan, live)
        }
    }

    private companion object {
        /** setprop and getprop complete in milliseconds; anything longer
         *  is a hang the caller must not wait out. */
        const val BOUND_MS = 2000L

        /** A port is a few bytes; lines answer bounded, always. */
        const val CHARS = 1024
    }
}
