package dev.landarex.core.helper

import dev.landarex.core.shell.CommandDelivery

/**
 * What is known about a helper launch once its command has run or expired:
 * whether it may still be coming up, and what to tell the owner when no
 * binder arrives.
 *
 * Pure Kotlin: it decides from a [CommandDelivery] alone and touches no
 * Android API.
 */
object HelperLaunch {

    /**
     * Markers in the launch output that say the helper came up, by its
     * service or by its log.
     */
    private const val READY_BY_SERVICE = "HELPER_UP_SERVICE"
    /**
     * A launch counts as up when either marker appears in its output; one is enough.
     */
    private const val READY_BY_LOG = "HELPER_UP_LOG"

    /**
     * Whether the launch output, finished or partial, carries a readiness
     * marker.
     */
    fun cameUp(output: String): Boolean =
        output.contains(READY_BY_SERVICE) || output.contains(READY_BY_LOG)

    /**
     * Whether the launch may still complete. Everything but "never
     * dispatched" may still land; "never dispatched" has nothing left to land.
     */
    fun mayBeComingUp(reading: LaunchReading): Boolean =
        reading != LaunchReading.NOT_DISPATCHED

    /**
     * One English sentence of what the attempt amounts to when no binder
     * reached this app within [settleMillis].
     */
    fun neverAnsweredDetail(
        reading: LaunchReading,
        delivery: CommandDelivery,
        settleMillis: Long,
    ): String = when (reading) {
        // The launch answered with a readiness marker, but no binder followed.
        LaunchReading.CAME_UP ->
            "ready by its launch, but its binder did not reach this app within " +
            "$settleMillis ms"
        // Comes only from an answered launch whose output carried no marker.
        LaunchReading.NO_READINESS_SIGNAL ->
            "no readiness signal within the launch deadline, and no binder " +
            "within $settleMillis ms after it"
        LaunchReading.ANSWER_LATE -> {
            // read() gives ANSWER_LATE only for a Late delivery, so passing the same delivery used
            // for the reading yields its real bound; any other delivery is shown as 0 ms.
            val d = delivery as? CommandDelivery.Late
            "the launch was delivered and its answer did not come back within " +
            "${d?.boundMillis ?: 0} ms; no binder reached this app within " +
            "$settleMillis ms after that"
        }
        // Nothing was sent, so there was no settle wait and settleMillis is left out.
        LaunchReading.NOT_DISPATCHED -> "the launch was not delivered"
    }

    /**
     * The reading of one attempt: whether it was delivered, and whether the
     * readiness marker was seen in what it printed.
     */
    fun read(delivery: CommandDelivery): LaunchReading = when (delivery) {
        is CommandDelivery.NotDelivered -> LaunchReading.NOT_DISPATCHED
        is CommandDelivery.Answered ->
            if (cameUp(delivery.output)) LaunchReading.CAME_UP
            else LaunchReading.NO_READINESS_SIGNAL
        is CommandDelivery.Late ->
            if (cameUp(delivery.partialOutput)) LaunchReading.CAME_UP
            else LaunchReading.ANSWER_LATE
    }
}
