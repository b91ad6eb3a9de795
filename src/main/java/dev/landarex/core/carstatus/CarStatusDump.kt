package dev.landarex.core.carstatus

import dev.landarex.core.health.AdbPortScope
import dev.landarex.core.health.AdbWireless

import java.time.Instant
import java.util.Locale

/**
 * On-screen dump rendering (spec 16).
 *
 * Pure: this function is what the seller reads when the two ends disagree,
 * and it joins queue state, sender state and switch state in one text block.
 */
data class CarStatusDump(
    val switchOn: Boolean,
    val queueLength: Int,
    val nextSeq: Long,
    val state: CarStatusSendState,
    /** Human reason why records are not being sent, or null. */
    val blockedBy: String? = null,
    /**
     * Display-only projection of the latest health report (spec 20). Passing
     * it in keeps rendering pure. Diagnostic only: the dump says what the
     * helper reported, never alters anything.
     */
    val health: HealthReport? = null,
    /** Did this session hand [health] up to the server? */
    val healthSent: Boolean = false,
) {
    fun render(): String = buildString {
        append("== Car status to server (spec 16) ==\n")
        append("share car status with the seller: ").append(if (switchOn) "on" else "off").append('\n')
        if (blockedBy != null) {
            append("not sending: ").append(blockedBy).append('\n')
        }
        append("queue: ").append(queueLength).append(" record(s); next seq ")
            .append(nextSeq).append('\n')
        append("last accepted: ")
        val at = state.lastAcceptedAtMillis
        if (at == null) {
            append("never")
        } else {
            // Instant.toString gives ISO-8601 in UTC, e.g. 1970-01-01T00:00:00Z, whatever the
            // device zone.
            append(Instant.ofEpochMilli(at))
            // The counts may be null even when the time is set. "-" shows them as unknown rather
            // than zero.
            append(" (accepted ").append(state.lastAccepted ?: "-")
            append(", duplicates ").append(state.lastDuplicates ?: "-")
            append(')')
        }
        append('\n')
        append("server receivedAt: ")
            .append(state.lastReceivedAtSeconds?.let { Instant.ofEpochSecond(it).toString() } ?: "-")
            .append('\n')
        append("last error: ")
        val failure = state.lastFailure
        if (failure == null) {
            append("none")
        } else {
            // kind.name is a fixed enum, safe to render
            append(failure.kind.name.lowercase(Locale.ROOT).replace('_', ' '))
            failure.status?.let { append(" (").append(it.toInt()).append(')') }
            failure.word?.let { append(' ').append(it) }
            append(" at ").append(Instant.ofEpochMilli(failure.atWallMillis))
        }
        append('\n')
        if (state.paused) {
            append("uploads wait for the next successful licence check\n")
        }
        // The health section is always written. With no report it says so on one line.
        renderHealth(this)
    }

    private fun renderHealth(out: StringBuilder) {
        out.append("-- helper/ADB health (spec 20) --\n")
        val h = health
        if (h == null) {
            out.append("health: none yet\n")
            return
        }
        // The badge is derived from the report on each render, not stored.
        out.append("badge: ").append(h.badge().name.lowercase(Locale.ROOT).replace('_', ' ')).append('\n')
        out.append("health sent this session: ").append(if (healthSent) "yes" else "no").append('\n')
        // Throughout this section "-" means the helper did not report the field.
        out.append("helperUp: ").append(h.helperUp ?: "-").append('\n')
        out.append("helperLastUpMs: ")
            .append(h.helperLastUpMs?.let { Instant.ofEpochMilli(it).toString() } ?: "-").append('\n')
        out.append("adbWireless: ").append(h.adbWireless?.name?.lowercase(Locale.ROOT) ?: "-").append('\n')
        out.append("adbPersistent: ").append(h.adbPersistent ?: "-").append('\n')
        out.append("adbPort: ").append(h.adbPort ?: "-").append('\n')
        out.append("adbPortScope: ").append(h.adbPortScope?.name?.lowercase(Locale.ROOT) ?: "-").append('\n')
        out.append("projectionOk: ").append(h.projectionOk ?: "-").append('\n')

        // helper/ADB split-state
        out.append("adbEnabled: ").append(h.adbEnabled ?: "-").append('\n')
        // Quoting makes an empty or blank string visible and keeps it distinct from "-" for
        // absent.
        out.append("adbWiressEnable: ").append(h.adbWiressEnable?.let { "'$it'" } ?: "-").append('\n')
        out.append("adbWiressConnect: ").append(h.adbWiressConnect?.let { "'$it'" } ?: "-").append('\n')
        out.append("adbPersistPort: ").append(h.adbPersistPort ?: "-").append('\n')
        out.append("writeSecureSettings: ").append(h.writeSecureSettings ?: "-").append('\n')
        out.append("writeSecureSettingsLost: ").append(h.writeSecureSettingsLost ?: "-").append('\n')
        // recovery breadcrumbs: when ADB was last activated, and how the restore went
        out.append("adbActivated: ").append(h.adbActivated ?: "-").append('\n')
        out.append("adbActivatedMs: ")
            .append(h.adbActivatedMs?.let { Instant.ofEpochMilli(it).toString() } ?: "-").append('\n')
        out.append("adbRestoreAtMs: ")
            .append(h.adbRestoreAtMs?.let { Instant.ofEpochMilli(it).toString() } ?: "-").append('\n')
        out.append("adbRestoreResult: ").append(h.adbRestoreResult ?: "-").append('\n')
        out.append("adbPersistPortResult: ").append(h.adbPersistPortResult ?: "-").append('\n')
        out.append("adbRecovery: ").append(h.adbRecovery ?: "-").append('\n')
        out.append("adbKeepNotes: ")
            .append(h.adbKeepNotes?.joinToString(", ")?.ifEmpty { "none" } ?: "-").append('\n')
    }
}
