package dev.landarex.core.adbkeep

import dev.landarex.core.helper.CommandResult

/**
 * The classic ADB port kept in `persist.adb.tcp.port`, so that adbd listens on it after a reboot.
 *
 * Only an unset property is written. A port someone else chose is left alone, and nothing is
 * written when the property cannot be read.
 */
object AdbPersistPort {
    /** The port written, as `setprop` takes it. */
    const val VALUE: String = AdbActivationRecord.CLASSIC_PORT.toString()

    /** What to do about the property as it was read. */
    enum class Plan {
        /** Unset: write [VALUE]. */
        WRITE,

        /** It already holds [VALUE]. */
        ALREADY_SET,

        /** It holds some other port. */
        OTHER_PORT,

        /** It could not be read. */
        UNREADABLE,
    }

    /** The plan for [live], the property as read: empty when unset, null when the read was refused. */
    fun plan(live: String?): Plan {
        val value = live?.trim() ?: return Plan.UNREADABLE
        return when {
            value.isEmpty() -> Plan.WRITE
            value == VALUE -> Plan.ALREADY_SET
            else -> Plan.OTHER_PORT
        }
    }

    /** The answer for a [plan] that writes nothing. */
    fun withoutWrite(plan: Plan, live: String?): PersistPortAnswer = when (plan) {
        Plan.ALREADY_SET -> PersistPortAnswer(PersistPortResult.ALREADY_SET)
        Plan.OTHER_PORT -> PersistPortAnswer(PersistPortResult.OTHER_PORT, live?.trim())
        Plan.UNREADABLE -> PersistPortAnswer(PersistPortResult.UNREADABLE)
        Plan.WRITE -> throw IllegalArgumentException("WRITE writes")
    }

    /**
     * The answer after [written], judged by [reread], the property read again after it: it is set
     * only when the re-read holds [VALUE].
     */
    fun verdict(written: CommandResult, reread: String?): PersistPortAnswer = when {
        reread?.trim() == VALUE -> PersistPortAnswer(PersistPortResult.SET)
        !written.succeeded -> PersistPortAnswer(PersistPortResult.REFUSED, written.reportLine)
        else -> PersistPortAnswer(PersistPortResult.NOT_READ_BACK, reread?.trim()?.ifEmpty { "unset" } ?: "unreadable")
    }
}
