package dev.landarex.core.hud

/**
 * Navigation guidance state, fed through [apply] and read through [tick] and
 * [peek].
 *
 * Each field is written independently, and an update that carries no guidance
 * signal leaves the state untouched. The manoeuvre, roundabout exit, speed limit
 * and hazard age out [MANOEUVRE_ALIVE_MS] after they were written; the other
 * fields are carried until the journey ends or the source changes.
 *
 * A journey ends when the source says so, after [EVENT_STREAK_END_MS] of
 * guidance-free windows, after [SILENCE_END_MS] without a refresh, or
 * [NOTIFICATION_REMOVED_END_MS] after the notification was removed with no
 * refresh since.
 *
 * Thread safety: every public method synchronises on one lock.
 */
class GuidanceStore {

    /**
     * One source's last value for one field, plus who wrote it and when.
     * [expiryMs] null = the value does not age out.
     */
    class Slot<T>(val expiryMs: Long?) {
        var value: T? = null
        var writer: GuidanceSourceKind? = null
        var writtenAtMillis: Long = 0L

        fun clear() {
            value = null
            writer = null
            writtenAtMillis = 0L
        }

        /** Reads are validated: an aged-out value is never returned. */
        fun read(nowMillis: Long): T? {
            val v = value ?: return null
            val ttl = expiryMs ?: return v
            // The boundary is exclusive. Written at 1_000 with a 30_000 ttl, the value reads until
            // 30_999 and is null from 31_000.
            return if (nowMillis - writtenAtMillis >= ttl) null else v
        }

        /** True when the slot HOLDS a value that [read] would no longer vend. */
        fun expired(nowMillis: Long): Boolean {
            // An empty slot is not expired, so nothing held means false here.
            if (value == null) return false
            return read(nowMillis) == null
        }

        /**
         * Writer-priority write: within [RICHNESS_HOLD_MS] of the last write, a
         * less rich source cannot overwrite a richer one's value.
         */
        fun offer(value: T?, source: GuidanceSourceKind, nowMillis: Long) {
            // A null offer leaves the value, writer and timestamp untouched, so it does not
            // restart the hold or the expiry.
            if (value == null) return // never overwrite a real value with "no reading"
            // Equal richness always overwrites. A richer write at 5_000 blocks a poorer source
            // until 14_999; at 15_000 the poorer one wins.
            val heldByRicher = this.writer?.let { it.richness > source.richness } == true &&
                nowMillis - writtenAtMillis < RICHNESS_HOLD_MS
            if (heldByRicher) return
            this.value = value
            this.writer = source
            writtenAtMillis = nowMillis
        }
    }

    private val lock = Any()

    // The manoeuvre, roundabout exit, speed limit and hazard age out after
    // MANOEUVRE_ALIVE_MS; everything else is carried until it is cleared.
    private val manoeuvre = Slot<Int>(expiryMs = MANOEUVRE_ALIVE_MS)
    private val roundaboutExit = Slot<Int>(expiryMs = MANOEUVRE_ALIVE_MS)
    private val speedLimit = Slot<Int>(expiryMs = MANOEUVRE_ALIVE_MS)
    private val hazard = Slot<HazardAlert>(expiryMs = MANOEUVRE_ALIVE_MS)
    private val distance = Slot<Int>(expiryMs = null)
    private val roadName = Slot<String>(expiryMs = null)
    private val remainingMetres = Slot<Int>(expiryMs = null)
    private val remainingSeconds = Slot<Int>(expiryMs = null)
    private val totalRouteMetres = Slot<Int>(expiryMs = null)

    /** All fields, so they can be cleared together. */
    private val slots = listOf(
        manoeuvre, roundaboutExit, speedLimit, hazard,
        distance, roadName, remainingMetres, remainingSeconds, totalRouteMetres
    )

    private var active = false
    private var generation = 0
    private var sourcePackage: String? = null
    private var lastRefreshMillis = 0L

    /** When the current run of guidance-free windows began, or null. */
    private var noGuidanceStreakStartMillis: Long? = null

    /** When the guidance notification was removed during a journey, or null. */
    private var notificationRemovedAtMillis: Long? = null

    /** Why the last journey ended; null while a journey is active or before
     *  any has ended. */
    private var lastEndReason: GuidanceEndReason? = null

    fun apply(update: GuidanceUpdate, nowMillis: Long): Boolean = synchronized(lock) {
        // A signal-free update changes nothing, not even the source package, and reports false.
        if (!update.carriesSignal) return false

        // ---- source change -------------------------------------------------------
        // Content from a different source package does not carry over.
        val pkg = update.sourcePackage
        // The first package seen is adopted without a change, and updates without a package keep
        // the current one.
        if (pkg != null && sourcePackage != null && pkg != sourcePackage) {
            clearContent()
            lastEndReason = GuidanceEndReason.SOURCE_CHANGED
            generation++ // a new source is a new journey
        }
        if (pkg != null) sourcePackage = pkg

        // ---- end signal ----------------------------------------------------------
        // The source says the route has ended.
        if (update.routeEnded) {
            // Route end still counts as a refresh and returns true; the content is cleared, but
            // the source package is kept.
            deactivateLocked(GuidanceEndReason.SOURCE_SAID_ENDED)
            lastRefreshMillis = nowMillis
            return true
        }

        // ---- any other signal refreshes the journey ------------------------------
        // It also disarms the streak and notification-removed watchdogs.
        lastRefreshMillis = nowMillis
        noGuidanceStreakStartMillis = null
        notificationRemovedAtMillis = null

        // The generation rises once per inactive-to-active transition, not per update.
        if (!active) {
            active = true
            generation++
            lastEndReason = null
        }
        manoeuvre.offer(update.manoeuvre, update.source, nowMillis)
        roundaboutExit.offer(update.roundaboutExit, update.source, nowMillis)
        distance.offer(update.distanceMetres, update.source, nowMillis)
        roadName.offer(update.roadName, update.source, nowMillis)
        remainingMetres.offer(update.remainingMetres, update.source, nowMillis)
        remainingSeconds.offer(update.remainingSeconds, update.source, nowMillis)
        totalRouteMetres.offer(update.totalRouteMetres, update.source, nowMillis)
        speedLimit.offer(update.speedLimitKmh, update.source, nowMillis)
        hazard.offer(update.hazard, update.source, nowMillis)

        // A non-roundabout manoeuvre that arrives without an exit drops any held
        // roundabout exit.
        if (update.manoeuvre != null &&
            update.roundaboutExit == null &&
            !Manoeuvre.isRoundabout(update.manoeuvre)
        ) {
            // This clears the exit whatever source wrote it; the richness hold does not apply
            // here.
            roundaboutExit.clear()
        }
        return true
    }

    /** Whether the held manoeuvre has aged past its expiry. */
    fun manoeuvreExpired(nowMillis: Long): Boolean = synchronized(lock) {
        manoeuvre.expired(nowMillis)
    }

    /** Disarms the guidance-free streak. */
    fun noteGuidanceWindow() = synchronized(lock) {
        noGuidanceStreakStartMillis = null
    }

    /** Starts the guidance-free streak unless one is already running. */
    fun noteNoGuidanceWindow(nowMillis: Long) = synchronized(lock) {
        // The earliest start of the run is kept, so repeated empty windows do not push the end
        // back.
        if (noGuidanceStreakStartMillis == null) {
            noGuidanceStreakStartMillis = nowMillis
        }
    }

    /** Records when the guidance notification was removed during a journey. */
    fun noteNotificationRemoved(nowMillis: Long) = synchronized(lock) {
        // A removal outside a journey is ignored, so it cannot end the next journey.
        if (active) {
            notificationRemovedAtMillis = nowMillis
        }
    }

    /**
     * Runs no watchdogs, so it can still report active after an end condition has been met.
     */
    fun peek(nowMillis: Long): GuidanceSnapshot = synchronized(lock) { snapshotLocked(nowMillis) }

    /** Runs the end watchdogs, then returns the current snapshot. */
    fun tick(nowMillis: Long): GuidanceSnapshot = synchronized(lock) {
        if (active) {
            val streak = noGuidanceStreakStartMillis
            when {
                // Order matters: the streak is checked before silence. With the streak begun at 0,
                // the last refresh at 0 and now at 90_000, the reason is NO_GUIDANCE_STREAK, not
                // SILENCE.
                streak != null && nowMillis - streak >= EVENT_STREAK_END_MS -> {
                    deactivateLocked(GuidanceEndReason.NO_GUIDANCE_STREAK)
                }
                nowMillis - lastRefreshMillis >= SILENCE_END_MS -> {
                    deactivateLocked(GuidanceEndReason.SILENCE)
                }
                else -> {
                    val removedAt = notificationRemovedAtMillis
                    // A refresh after the removal cancels this end; a refresh in the same
                    // millisecond as the removal does not.
                    if (removedAt != null && lastRefreshMillis <= removedAt &&
                        nowMillis - removedAt >= NOTIFICATION_REMOVED_END_MS
                    ) {
                        deactivateLocked(GuidanceEndReason.NOTIFICATION_REMOVED)
                    }
                }
            }
        }
        // The monitor is re-entrant, so this nested lock is fine; the snapshot reflects any
        // deactivation just made.
        peek(nowMillis)
    }

    fun deactivate(reason: GuidanceEndReason = GuidanceEndReason.REQUESTED) =
        synchronized(lock) { deactivateLocked(reason) }

    private fun deactivateLocked(reason: GuidanceEndReason) {
        // The first end reason wins: once inactive with a reason recorded, later ends neither
        // replace it nor clear content again. Before any journey has ended the reason is null, so
        // the first deactivation always records one.
        if (!active && lastEndReason != null) return // already ended; keep the first reason
        active = false
        lastEndReason = reason
        noGuidanceStreakStartMillis = null
        notificationRemovedAtMillis = null
        clearContent()
        // The source package deliberately survives deactivation.
    }

    private fun clearContent() {
        // Only field values are cleared; active, generation and the source package stay as they
        // are.
        slots.forEach { it.clear() }
    }

    private fun snapshotLocked(nowMillis: Long): GuidanceSnapshot {
        if (!active) {
            // An inactive snapshot carries no content, only the source, the generation and the end
            // reason.
            return GuidanceSnapshot(
                active = false,
                sourcePackage = sourcePackage,
                routeGeneration = generation,
                lastEndReason = lastEndReason
            )
        }
        // 0 stands for no manoeuvre held, whether none was written or it aged out.
        val currentManoeuvre = manoeuvre.read(nowMillis) ?: 0
        return GuidanceSnapshot(
            active = true,
            sourcePackage = sourcePackage,
            routeGeneration = generation,
            manoeuvre = currentManoeuvre,
            // An exit only means something while a manoeuvre is held.
            roundaboutExit = if (currentManoeuvre == 0) null else roundaboutExit.read(nowMillis),
            distanceMetres = distance.read(nowMillis),
            roadName = roadName.read(nowMillis),
            remainingMetres = remainingMetres.read(nowMillis),
            remainingSeconds = remainingSeconds.read(nowMillis),
            totalRouteMetres = totalRouteMetres.read(nowMillis),
            speedLimitKmh = speedLimit.read(nowMillis),
            hazard = hazard.read(nowMillis),
            lastEndReason = lastEndReason
        )
    }

    companion object {
        private const val MANOEUVRE_ALIVE_MS = 30_000L
        private const val RICHNESS_HOLD_MS = 10_000L
        private const val EVENT_STREAK_END_MS = 10_000L
        private const val SILENCE_END_MS = 90_000L
        private const val NOTIFICATION_REMOVED_END_MS = 15_000L
    }
}
