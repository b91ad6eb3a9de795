/*
 * Switches one climate key to the state that a wanted on/off maps to, reading it first, pressing
 * only when it differs, then polling until that state shows or the read-backs run out.
 */
package dev.landarex.core.safety

import java.util.concurrent.CancellationException

object ClimateKeyRun {
    /** With [READ_BACK_EVERY_MS], about 3 s in all. */
    const val READ_BACKS = 10

    const val READ_BACK_EVERY_MS = 300L

    suspend fun run(key: ClimateKey, wanted: Int, port: ClimateKeyPort): ClimateKeyResult {
        val before = port.state(key) ?: return ClimateKeyResult.NOT_READ

        if (before == ClimateKey.NOT_SUPPORTED) return ClimateKeyResult.NOT_SUPPORTED
        if (key.unavailable(before)) return ClimateKeyResult.NOT_AVAILABLE

        val target = key.target(wanted)
        if (before == target) return ClimateKeyResult.ALREADY_SET

        try {
            port.press(key, wanted)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still stops the run.
            throw e
        } catch (e: Exception) {
            // A failed press is still judged by the read-backs below
        }

        repeat(READ_BACKS) {
            port.pause(READ_BACK_EVERY_MS)
            // The first read comes one pause after the press; ten misses end in NOT_CHANGED.
            if (port.state(key) == target) return ClimateKeyResult.DONE
        }
        return ClimateKeyResult.NOT_CHANGED
    }
}
