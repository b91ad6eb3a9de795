package dev.landarex.core.energy

/**
 * How the app knows the battery's physical capacity. Everything that converts a state-of-charge change into an
 * energy change, and every range projection built on that energy, goes wrong by the same proportion if this
 * number is wrong. The car reports the percentage reliably; it does not report the size of what it is a
 * percentage of. So the capacity comes from the driver.
 */
object PackCapacity {

    /** Capacities outside this band are treated as a typo or a unit error. */
    const val MIN_PLAUSIBLE_KWH = 1.0
    /**
     * Both bounds are inclusive, so exactly 1.0 and 1000.0 are accepted.
     */
    const val MAX_PLAUSIBLE_KWH = 1000.0

    // A state-of-health reading below half, or past 110 of nameplate, is treated as a decoding or transcription
    // error and ignored.
    const val SOH_FLOOR_PERCENT = 50.0
    /**
     * Both bounds are inclusive, so exactly 50 and 110 still scale the capacity.
     */
    const val SOH_CEILING_PERCENT = 110.0

    /**
     * Accepts [kwh] only if it is finite and inside the plausibility band; otherwise null.
     */
    fun accept(kwh: Double?): Double? =
        kwh?.takeIf { it.isFinite() && it in MIN_PLAUSIBLE_KWH..MAX_PLAUSIBLE_KWH }

    /**
     * Usable capacity: nominal damped by state of health.
     *
     * Null when the nominal capacity is not plausible. When the state of health is missing, non-finite or
     * outside [SOH_FLOOR_PERCENT]..[SOH_CEILING_PERCENT], the nominal capacity is returned unchanged.
     */
    fun effective(nominalKwh: Double?, sohPercent: Double?): Double? {
        // An implausible nominal capacity gives null even when the state of health is valid.
        val nominal = accept(nominalKwh) ?: return null
        val soh = sohPercent?.takeIf { it.isFinite() && it in SOH_FLOOR_PERCENT..SOH_CEILING_PERCENT }
            ?: return nominal
        // For example, 60 kWh at 90 gives 54 kWh. A reading above 100, up to 110, raises the
        // capacity above nominal.
        return soh * nominal / 100.0
    }

    /**
     * Resolves the capacity the app should use, from whatever knowledge of it exists.
     *
     * [userKwh] always wins. Next comes [defaultKwh] when it is passed in, and the pack model named by
     * [modelName] is only a third tier. Without any of these the caller gets [PackCapacityChoice.UNSET], and
     * the figures built on the capacity render as a placeholder instead.
     *
     * Every input is filtered through [accept], not only the user override.
     */
    fun resolve(userKwh: Double?, modelName: String?, defaultKwh: Double? = null): PackCapacityChoice {
        // The order of these returns sets the precedence. A default keeps the caller's modelName
        // even if no PackModel has that name.
        accept(userKwh)?.let { return PackCapacityChoice(it, CapacitySource.CONFIRMED_BY_USER, modelName) }
        accept(defaultKwh)?.let { return PackCapacityChoice(it, CapacitySource.MODEL_DEFAULT, modelName) }

        // A null or unrecognised name ends in UNSET.
        val model = PackModels.byName(modelName) ?: return PackCapacityChoice.UNSET
        return accept(model.nominalKwh).let {
            // The name stored is the model's own name, not the string passed in.
            if (it == null) PackCapacityChoice.UNSET
            else PackCapacityChoice(it, CapacitySource.MODEL_DEFAULT, model.name)
        }
    }

    /**
     * Converts a state-of-charge change to an energy change against an effective capacity.
     *
     * Null when either input is missing or non-finite: without a known percentage and a known pack size
     * there is no energy to report, and the honest answer is nothing rather than a number built on a guess.
     */
    fun socDeltaToKwh(socPercent: Double?, packKwh: Double?): Double? {
        if (socPercent == null || packKwh == null) return null
        if (!socPercent.isFinite() || !packKwh.isFinite()) return null
        // For example, 25 percent of 60 kWh is 15 kWh. The sign is kept, and neither input is
        // range-checked here.
        return socPercent / 100.0 * packKwh
    }
}
