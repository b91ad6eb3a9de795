package dev.landarex.core.safety

/**
 * The speed gate: which actions are refused while the car is too fast, and
 * which are refused while it moves at all.
 */
object SpeedGate {

    /** Above this the car is moving. */
    const val STANDSTILL_LIMIT_KMH: Double = 0.0

    /** Side windows may open up to this speed. */
    const val SIDE_WINDOW_LIMIT_KMH: Double = 120.0

    /** The sunroof may open up to this speed. */
    const val SUNROOF_LIMIT_KMH: Double = 80.0

    /** Doors may unlock up to this speed. */
    const val UNLOCK_LIMIT_KMH: Double = 30.0

    /**
     * The speed [subject] is barred above, or null where no speed limit applies.
     */
    fun limitFor(subject: GateSubject): Double? = when (subject) {
        GateSubject.CLOSE_OR_STOP -> null
        GateSubject.OPEN_SIDE_WINDOW -> SIDE_WINDOW_LIMIT_KMH
        GateSubject.OPEN_SUNROOF -> SUNROOF_LIMIT_KMH
        GateSubject.OPEN_SUNSHADE -> null
        // With a 0.0 limit, any speed above zero blocks the subject. Only a standing car passes.
        GateSubject.FOLD_MIRRORS -> STANDSTILL_LIMIT_KMH
        GateSubject.UNLOCK_DOORS -> UNLOCK_LIMIT_KMH
        GateSubject.LOCK_DOORS -> null
        GateSubject.OPEN_FRONT_TRUNK -> STANDSTILL_LIMIT_KMH
        GateSubject.OPEN_TAILGATE -> STANDSTILL_LIMIT_KMH
        GateSubject.UNGATED -> null
    }

    /**
     * The subject a push of [value] in [family] is gated as.
     */
    fun subjectOf(family: CommandFamily, value: Int): GateSubject = when (family) {

        CommandFamily.WINDOW_COMMAND -> when (value) {
            // Only 2 and 3 close or stop. Every other value, unknown ones included, gets the
            // stricter opening gate.
            2, 3 ->
                GateSubject.CLOSE_OR_STOP
            else -> GateSubject.OPEN_SIDE_WINDOW
        }

        CommandFamily.WINDOW_POSITION -> when {
            // Any positive position counts as opening.
            value <= 0 -> GateSubject.CLOSE_OR_STOP
            else ->
                GateSubject.OPEN_SIDE_WINDOW
        }

        CommandFamily.SUNROOF -> when (value) {
            2, 4 ->
                GateSubject.CLOSE_OR_STOP
            else -> GateSubject.OPEN_SUNROOF
        }

        CommandFamily.SUNSHADE ->
            GateSubject.OPEN_SUNSHADE
        CommandFamily.MIRRORS -> when (value) {
            // Only 2 is ungated. Every other value is gated as a fold.
            2 -> GateSubject.UNGATED
            else -> GateSubject.FOLD_MIRRORS
        }
        CommandFamily.CLIMATE,
        CommandFamily.SEAT,
        CommandFamily.CABIN_LIGHT,
        CommandFamily.AMBIENT_LIGHT,
        CommandFamily.EXTERIOR_LIGHT -> GateSubject.UNGATED
        // Only 2 locks. Any other value is gated as an unlock.
        CommandFamily.DOOR_LOCK -> when (value) {
            2 -> GateSubject.LOCK_DOORS
            else -> GateSubject.UNLOCK_DOORS
        }
        // Only 3 closes. Any other value is gated as opening.
        CommandFamily.FRONT_TRUNK -> when (value) {
            3 -> GateSubject.CLOSE_OR_STOP
            else -> GateSubject.OPEN_FRONT_TRUNK
        }
        CommandFamily.TAILGATE -> when (value) {
            3 -> GateSubject.CLOSE_OR_STOP
            else -> GateSubject.OPEN_TAILGATE
        }
    }

    /**
     * Whether [subject] needs the user's confirmation: opening the tailgate
     * always, unlocking the doors when the command is autonomous.
     */
    fun needsConfirmation(subject: GateSubject, origin: CommandOrigin): Boolean =
        when (subject) {
            GateSubject.UNLOCK_DOORS -> origin == CommandOrigin.AUTONOMOUS
            GateSubject.OPEN_TAILGATE -> true
            else -> false
        }

    /**
     * Whether [subject] is allowed at [speed] km/h. An unknown speed blocks
     * every subject that has a limit.
     */
    fun evaluate(
        subject: GateSubject,
        speed: Double?,
        origin: CommandOrigin = CommandOrigin.USER,
        userConfirmed: Boolean = false
    ): GateVerdict {
        val limit = limitFor(subject)
        if (limit != null) {
            // NaN must be caught here: NaN > limit is false, so a NaN speed would otherwise pass
            // every limit.
            if (speed == null || speed.isNaN()) {
                return GateVerdict.Blocked(BlockReason.SPEED_UNKNOWN, limit, null)
            }
            // The limit itself is still allowed. With the 120.0 side window limit, 120.0 passes
            // and 120.1 is blocked.
            if (speed > limit) {
                return GateVerdict.Blocked(BlockReason.TOO_FAST, limit, speed)
            }
        }
        // Checked after speed, so an opening tailgate on a moving car reports TOO_FAST rather than
        // NEEDS_CONFIRMATION.
        if (needsConfirmation(subject, origin) && !userConfirmed) {
            return GateVerdict.Blocked(BlockReason.NEEDS_CONFIRMATION, limit, speed)
        }
        return GateVerdict.Allowed
    }

    /** [evaluate] for a push, through its [subjectOf]. */
    fun evaluate(
        family: CommandFamily,
        value: Int,
        speed: Double?,
        origin: CommandOrigin = CommandOrigin.USER,
        userConfirmed: Boolean = false
    ): GateVerdict =
        evaluate(subjectOf(family, value), speed, origin, userConfirmed)
}
